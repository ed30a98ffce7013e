// Stand-in for the QuYing offer wall SDK: no wall to show; it keeps its settings and shows nothing.
package com.android.main.qy;

import android.app.Activity;

public class DataInit {
    public static void showList(Activity activity, String appId, String userId) {
    }
}
