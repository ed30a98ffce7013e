/*
 * Sends each download that the SDKActivityNoDisplay WebView starts to the activity's
 * startDownload.
 */
package com.zy.phone.sdk;

import android.webkit.DownloadListener;

final class NoDisplayDownloadListener implements DownloadListener {
    final SDKActivityNoDisplay activity;

    private NoDisplayDownloadListener(SDKActivityNoDisplay sdkactivitynodisplay) {
        activity = sdkactivitynodisplay;
    }

    NoDisplayDownloadListener(SDKActivityNoDisplay sdkactivitynodisplay, byte ignored) {
        this(sdkactivitynodisplay);
    }

    @Override
    public final void onDownloadStart(String url,
                                      String userAgent, String contentDisposition, String mimetype,
                                      long contentLength) {
        // User agent, content disposition, MIME type and length are dropped; startDownload
        // receives only the URL.
        SDKActivityNoDisplay.startDownload(activity, url);
    }
}
