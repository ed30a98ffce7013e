// Stand-in for the Tencent XG push SDK: there is no push service, so registration fails and no message arrives.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
    private static XGPushNotifactionCallback notifactionCallback;

    public static void registerPush(Context context) {
        registerPush(context, null, null);
    }

    /**
     * Never registers: a callback gets onFail, code -1, on the main thread; a null one, nothing.
     */
    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(null, -1, "推送服务不可用");
            }
        });
    }

    public static void unregisterPush(Context context) {
    }

    public static void setTag(Context context, String tagName) {
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }
}
