// Stand-in for the DianCai offer wall SDK: no wall to show; it keeps its settings and shows nothing.
package com.dc.wall;

import android.app.Activity;

public class DianCai {
    private static String appId;
    private static String appSecret;
    private static String userId;

    public static void initApp(Activity activity, String id, String secret) {
        appId = id;
        appSecret = secret;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void showOfferWall() {
    }
}
