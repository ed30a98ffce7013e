/*
 * Gives SDKActivityNoDisplay the same progress handling as SDKActivity. Each progress update goes
 * to the activity's window progress and to its progress view, and at 100 the view is hidden and
 * the WebView shown. File-chooser requests are passed to the activity.
 */
package com.zy.phone.sdk;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class NoDisplayChromeClient extends WebChromeClient {
    final SDKActivityNoDisplay activity;

    private NoDisplayChromeClient(SDKActivityNoDisplay sdkactivitynodisplay) {
        activity = sdkactivitynodisplay;
    }

    NoDisplayChromeClient(SDKActivityNoDisplay sdkactivitynodisplay, byte ignored) {
        this(sdkactivitynodisplay);
    }

    @Override
    public final void onProgressChanged(WebView webview, int progress) {
        // Scales WebView progress of 0 to 100 to the Activity range of 0 to 10000, so 60 becomes
        // 6000.
        activity.setProgress(progress * 100);
        SDKActivityNoDisplay.getProgressView(activity).updateProgress(progress);
        if (progress == 100) {
            SDKActivityNoDisplay.getProgressView(activity).setVisibility(View.GONE);
            SDKActivityNoDisplay.getWebView(activity).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The acceptType and capture arguments of these overloads are ignored; only the callback
     * reaches chooseFile.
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
