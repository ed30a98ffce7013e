/*
 * Exposes callbacks to ad-page JavaScript that open a browser activity, the dialer, an SMS
 * composer, a download, a popup web view or a link in place, and each of them reports a click to
 * the ad server. reportClick posts the stored DId in a JSON body through AdClickTask, whose result
 * comes back on handler. Popups get their own WebView with this same bridge registered, so pages
 * inside them reach the same callbacks. Calls that touch views are posted to the UI thread because
 * JavaScript interface methods run on a WebView background thread.
 */
package com.prirenia.advertisement;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdInfo;
import com.prirenia.util.Logger;
import com.prirenia.util.network.DownloadManagerHelper;

public final class AdJsBridge {
    private WebView webView;
    private Context context;
    private ViewGroup container;
    private String dId;
    /**
     * Initial scale for popup web views, set once in the constructor: 39 in landscape, 57 in
     * portrait, and 1 for any other orientation value.
     */
    private int initialScale = 1;

    public AdJsBridge(Context context, WebView webView, ViewGroup view) {
        this.context = context;
        this.webView = webView;
        this.container = view;
        if (context.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.initialScale = 39;
        } else if (context.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.initialScale = 57;
        }
    }

    private void reportClick() {
        RestApiTask task = new AdClickTask(this, com.prirenia.beans.AdInfo.class,
                "POST");
        Logger.log("随便：{\"DId\":\"" + dId + "\"}");
        // The body is the DId written into a JSON string; if setDId was never called it reads
        // {"DId":"null"}. The ts query value makes each request URL distinct.
        task.execute("{\"DId\":\"" + dId + "\"}", ApiUrlProvider.base("http://api.adplatform.example/") + "api/v2/adclick?ts="
                + System.currentTimeMillis());
    }

    private void openPopup(PopupWindow popup, String link) {
        WebView popupWebView = new WebView(this.context);
        WebSettings settings = popupWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setSupportMultipleWindows(false);
        // Registers this bridge on the popup under the same name, so the popup's pages can call
        // every bridge method, and each such call reports another click.
        popupWebView.addJavascriptInterface(this, "interfaceName");
        popupWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        popupWebView.setInitialScale(this.initialScale);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (popup != null) {
            popup.setContentView(popupWebView);
        } else {
            this.container.addView(popupWebView);
        }

        popupWebView.setWebViewClient(new PopupWebViewClient(this));
        popupWebView.setWebChromeClient(new PopupWebChromeClient(this));
        popupWebView.setFocusable(true);
        popupWebView.setFocusableInTouchMode(true);
        popupWebView.setOnKeyListener(new PopupKeyListener(this, popupWebView, popup));
        // Loading starts before the popup is shown; with a null popup the view has already been
        // added to the container instead.
        popupWebView.loadUrl(link);
        if (popup != null) {
            popup.showAtLocation(this.container, 0, 0, 0);
        }
    }

    public void setDId(String dId) {
        this.dId = dId;
    }

    @JavascriptInterface
    public void onCallBrowser(String url) {
        // Starting an activity without FLAG_ACTIVITY_NEW_TASK needs context to be an Activity.
        Intent intent = new Intent(this.context, AdWebViewActivity.class);
        intent.putExtra("URL", url);
        this.context.startActivity(intent);
        reportClick();
    }

    @JavascriptInterface
    public void onCallPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        this.context.startActivity(intent);
        reportClick();
    }

    @JavascriptInterface
    public void onCreateNewWindow(final String url) {
        if (this.container == null) {
            return;
        }
        this.container.post(new Runnable() {
            @Override
            public void run() {
                // -1 is MATCH_PARENT for both sizes, so the popup covers the window; openPopup
                // then replaces the container given here as content with the new WebView.
                PopupWindow popup = new PopupWindow(container, -1, -1);
                popup.setFocusable(true);
                popup.setOutsideTouchable(true);
                openPopup(popup, url);
            }
        });
        // The click is reported right away, before the posted popup has been created.
        reportClick();
    }

    @JavascriptInterface
    public void onDownloadApp(String url, String name) {
        DownloadManagerHelper.getInstance(this.context).download(url, name);
        reportClick();
    }

    @JavascriptInterface
    public void onLoadLink(final String url) {
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
        reportClick();
    }

    @JavascriptInterface
    public void onSendMsm(String phone, String message) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent("android.intent.action.SENDTO", smsToUri);
        intent.putExtra("sms_body", message);
        this.context.startActivity(intent);
        reportClick();
    }

    /**
     * Created while the bridge is constructed, so it binds to that thread's Looper; AdClickTask
     * results are delivered there to DownloadResultHandler.
     */
    Handler handler = new Handler(new DownloadResultHandler(this));
}
