/*
 * Steers navigation in the SDKActivity WebView. It records on the activity whether the current
 * page is an intro page or the list page, keeps the last intro URL, and loads each http or https
 * link in the same WebView. On the list page it may show a single long toast about the app that
 * AppManager reports as current.
 */
package com.zy.phone.sdk;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zy.phone.service.AppInfo;
import com.zy.phone.service.AppManager;

final class ActivityWebViewClient extends WebViewClient {
    final SDKActivity activity;

    private ActivityWebViewClient(SDKActivity sdkactivity) {
        super();
        activity = sdkactivity;
    }

    ActivityWebViewClient(SDKActivity sdkactivity, byte ignored) {
        this(sdkactivity);
    }

    @Override
    public final void onPageStarted(WebView webview, String url,
                                    Bitmap bitmap) {
        // Setting the flag here as well covers loads that never pass through
        // shouldOverrideUrlLoading, such as a direct loadUrl call.
        SDKActivity.setOnListPage(this.activity, url.lastIndexOf("AdsIntro") < 0);
        super.onPageStarted(webview, url, bitmap);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Any other scheme returns true without loading, so the WebView drops the link.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // A URL counts as an intro page if "AdsIntro" appears anywhere in it.
            if (url.lastIndexOf("AdsIntro") >= 0) {
                SDKActivity.setIntroUrl(this.activity, url);
                SDKActivity.setOnListPage(this.activity, false);
            } else {
                SDKActivity.setOnListPage(this.activity, true);
                if (Build.VERSION.SDK_INT >= 22) {
                    String packageName = AppManager.getInstance().getCurrentPackage();
                    AppInfo app = AppManager.getInstance().getApp(packageName);
                    // A toast needs a known app with a start time above zero whose notice is still
                    // pending. Clearing the flag first stops the toast from repeating on later
                    // list-page navigations. The 1 passed to makeText equals Toast.LENGTH_LONG.
                    if (app != null && app.getStartTime() > 0L && app.isNotifyPending()) {
                        // the hint is shown only once per app
                        app.setNotifyPending(false);
                        if (app.needsRegister()) {
                            Toast.makeText(this.activity, "该应用《"
                                    + app.getName()
                                    + "》需先注册，注册后试用2分钟  即可获得奖励", 1).show();
                        } else {
                            Toast.makeText(this.activity, "真可惜,《"
                                    + app.getName() + "》的奖励还未得到，请再多用会吧", 1).show();
                        }

                    }
                }
            }
        } else {
            return true;
        }
        webview.loadUrl(url);
        return true;
    }

}
