// Stand-in for the CM game SDK's event reporting ("infoc") module: it was never set up here, so it holds no reporter and nothing to send.
package com.cm.base.infoc.e;

import android.util.Log;

public class h {
    private static final String TAG = "infoc";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void b(String msg) {
        Log.e(TAG, msg);
    }
}
