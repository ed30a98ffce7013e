// Stand-in for the Sina Weibo SDK (share and sign-in): no Weibo client here, so every request fails and is called back.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String token = "";

    public String getToken() {
        return token;
    }

    /** Reads the token out of an authorization result; null when the bundle holds none. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null || bundle.getString("access_token") == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.token = bundle.getString("access_token");
        return accessToken;
    }
}
