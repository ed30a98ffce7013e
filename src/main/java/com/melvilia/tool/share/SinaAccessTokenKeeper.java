/*
 * Saves the Weibo access token in private SharedPreferences and rebuilds an Oauth2AccessToken from
 * it. Only the token string is written and read back, so other token fields don't survive a write
 * and read.
 */
package com.melvilia.tool.share;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存和读取新浪微博的授权token
 */
public class SinaAccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // Null context or token is ignored and nothing is written.
        if (context == null || token == null) return;
        // commit writes synchronously and blocks until the change is stored.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
    }

    /**
     * 没有保存过时返回null
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) return null;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ACCESS_TOKEN, context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(KEY_ACCESS_TOKEN, null));
        // The token is rebuilt from a bundle holding only the access_token entry read above.
        return Oauth2AccessToken.parseAccessToken(bundle);
    }
}
