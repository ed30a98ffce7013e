/*
 * Keeps AdWebViewActivity's loading row, web view and button images in step with page loads.
 * onPageStarted shows the loading row, hides the page and changes the reload image. onPageFinished
 * reverses that and picks the back and forward images from the web view's history. Each override
 * does its own work first and then calls the AdPageWebViewClient version.
 */
package com.prirenia.advertisement;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.prirenia.util.view.AssetDrawables;

class ButtonStateWebViewClient extends AdPageWebViewClient {
    final AdWebViewActivity activity;

    ButtonStateWebViewClient(AdWebViewActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Shows the page and hides the loading row that buildLayout left over it.
        this.activity.loadingLayout.setVisibility(View.GONE);
        this.activity.webView.setVisibility(View.VISIBLE);
        //返回键
        if (this.activity.webView.canGoBack()) {
            this.activity.backButton.setImageDrawable(AssetDrawables
                    .loadDrawable(this.activity.getApplicationContext(),
                            "btn_GoBack1.png"));
        } else {
            this.activity.backButton.setImageDrawable(AssetDrawables
                    .loadDrawable(this.activity.getApplicationContext(),
                            "btn_GoBack2.png"));
        }
        //前进按钮
        if (this.activity.webView.canGoForward()) {
            this.activity.forwardButton.setImageDrawable(AssetDrawables
                    .loadDrawable(this.activity.getApplicationContext(),
                            "btn_Forward1.png"));
        } else {
            this.activity.forwardButton.setImageDrawable(AssetDrawables
                    .loadDrawable(this.activity.getApplicationContext(),
                            "btn_Forward2.png"));
        }
        //重新加载
        this.activity.reloadButton.setImageDrawable(AssetDrawables
                .loadDrawable(this.activity.getApplicationContext(),
                        "btn_Reload1.png"));
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.activity.reloadButton.setImageDrawable(AssetDrawables
                .loadDrawable(this.activity.getApplicationContext(),
                        "btn_reload2.png"));
        // Runs on every page start, so links followed inside the page also bring back the loading
        // row.
        this.activity.webView.setVisibility(View.GONE);
        this.activity.loadingLayout.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

}
