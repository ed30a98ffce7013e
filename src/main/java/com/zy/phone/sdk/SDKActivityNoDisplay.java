/*
 * The list page version of the offerwall screen. Instead of reading a url extra, setupWebView
 * loads the preferences saved by SDKInit, installs the list-specific web, chrome and download
 * clients, and sends message 0 to a NoDisplayUrlHandler. The static accessors expose the
 * preferences, the list address and the query-key prefixes to those classes. Files the page offers
 * for download go to the system DownloadManager.
 */
package com.zy.phone.sdk;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.zy.phone.SDKInit;

/**
 * 积分墙列表页：地址由 SDKInit.initAd 存下的参数拼成，页面里的应用用系统下载器下载。
 */
public class SDKActivityNoDisplay extends SDKActivity {
    /**
     * Static, so every instance shares it and each setupWebView sets it again. It stays null until
     * the first instance has been set up.
     */
    private static SharedPreferences preferences;
    private String listUrl;

    @Override
    protected void setupWebView(WebView webView) {
        preferences = getSharedPreferences(SDKInit.PREFS, Context.MODE_PRIVATE);
        webView.setWebViewClient(new NoDisplayWebViewClient(this, (byte) 0));
        webView.setWebChromeClient(new NoDisplayChromeClient(this, (byte) 0));
        webView.setDownloadListener(new NoDisplayDownloadListener(this, (byte) 0));
        // super.setupWebView is not called, so any url extra is ignored and nothing loads from
        // this method directly.
        new NoDisplayUrlHandler(this).sendEmptyMessage(0);
    }

    static SharedPreferences getPreferences() {
        return preferences;
    }

    static void setListUrl(SDKActivityNoDisplay activity, String url) {
        activity.listUrl = url;
    }

    static String getListUrl(SDKActivityNoDisplay activity) {
        return activity.listUrl;
    }

    /**
     * Appended in order to an address, the three prefixes give a query such as
     * ?Token=t&AppCode=c&Version=v.
     */
    static String getTokenPrefix(SDKActivityNoDisplay activity) {
        return "?Token=";
    }

    static String getAppCodePrefix(SDKActivityNoDisplay activity) {
        return "&AppCode=";
    }

    static String getVersionPrefix(SDKActivityNoDisplay activity) {
        return "&Version=";
    }

    static void startDownload(SDKActivityNoDisplay activity, String url) {
        try {
            // With no Content-Disposition and the APK MIME type, the name comes from the URL path;
            // for example, .../game.apk gives game.apk.
            String name = URLUtil.guessFileName(url, null, "application/vnd.android.package-archive");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(name);
            // The notification shows during and after the download, and the file is saved under
            // that name in the public Downloads folder.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            Toast.makeText(activity, "开始下载" + name, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception, such as a URL that DownloadManager rejects, only shows a toast.
            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
