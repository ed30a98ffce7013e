/*
 * Keeps link navigation inside the ad browser's WebView and copies each loaded page's title into
 * the activity's title view.
 */
package com.prirenia.advertisement;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 浏览器页：链接在本页打开，标题栏显示网页标题。 */
class AdPageWebViewClient extends WebViewClient {
	final AdWebViewActivity activity;

	AdPageWebViewClient(AdWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loadUrl stops the system from also handling the URL, for example by
		// opening another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.titleView.setText(view.getTitle());
		super.onPageFinished(view, url);
	}
}
