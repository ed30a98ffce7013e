/*
 * Links an SDKActivity's WebView to its progress display: each progress update drives both the
 * activity's window progress and its progress view, and at 100 the progress view is hidden and the
 * WebView shown. File-chooser requests go to the activity.
 */
package com.zy.phone.sdk;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ActivityChromeClient extends WebChromeClient {
    final SDKActivity activity;

    private ActivityChromeClient(SDKActivity sdkactivity) {
        super();
        activity = sdkactivity;
    }

    ActivityChromeClient(SDKActivity sdkactivity, byte ignored) {
        this(sdkactivity);
    }

    @Override
    public final void onProgressChanged(WebView webview, int progress) {
        // WebView progress runs from 0 to 100 while the Activity progress scale runs to 10000, so
        // a report of 45 becomes 4500.
        activity.setProgress(progress * 100);
        SDKActivity.getProgressView(activity).updateProgress(progress);
        if (progress == 100) {
            SDKActivity.getProgressView(activity).setVisibility(View.GONE);
            SDKActivity.getWebView(activity).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each overload ignores its extra arguments and passes only the callback to chooseFile.
     */
    public final void openFileChooser(ValueCallback valuecallback) {
        activity.chooseFile(valuecallback);
    }

    public final void openFileChooser(ValueCallback valuecallback,
                                      String acceptType) {
        activity.chooseFile(valuecallback);
    }

    public final void openFileChooser(ValueCallback valuecallback,
                                      String acceptType, String capture) {
        activity.chooseFile(valuecallback);
    }
}
