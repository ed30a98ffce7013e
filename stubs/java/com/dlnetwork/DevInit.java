// Stand-in for the DianLe offer wall SDK: no wall to show; it keeps its settings and shows nothing.
package com.dlnetwork;

import android.app.Activity;
import android.content.Context;

public class DevInit {
    private static String appKey;
    private static String userId;

    public static void initGoogleContext(Activity activity, String key) {
        appKey = key;
    }

    public static void setCurrentUserID(Context context, String id) {
        userId = id;
    }

    public static void showOffers(Activity activity) {
    }
}
