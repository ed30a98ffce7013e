/*
 * On any message, rebuilds the app-list URL from stored preferences, saves it on the activity and
 * loads it into the activity's WebView.
 */
package com.zy.phone.sdk;

import android.os.Handler;
import android.os.Message;

final class NoDisplayUrlHandler extends Handler {
    final SDKActivityNoDisplay activity;

    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread, so this must
     * be created on a thread that has one.
     */
    NoDisplayUrlHandler(SDKActivityNoDisplay sdkactivitynodisplay) {
        super();
        activity = sdkactivitynodisplay;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // The message content is ignored. The URL is applist_url followed by token, app-code and
        // version segments, each made of an activity prefix and a value. A missing preference
        // becomes an empty string, and the version is fixed at 1.2.1.
        SDKActivityNoDisplay.setListUrl(activity,
                SDKActivityNoDisplay.getPreferences().getString("applist_url", "")
                + SDKActivityNoDisplay.getTokenPrefix(activity)
                + SDKActivityNoDisplay.getPreferences().getString("Token", "")
                + SDKActivityNoDisplay.getAppCodePrefix(activity)
                + SDKActivityNoDisplay.getPreferences().getString("AppCode", "")
                + SDKActivityNoDisplay.getVersionPrefix(activity)
                + "1.2.1");
        SDKActivityNoDisplay.getWebView(activity).loadUrl(SDKActivityNoDisplay.getListUrl(activity));
    }
}
