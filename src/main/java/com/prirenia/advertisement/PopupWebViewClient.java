/*
 * Loads every link in the same popup WebView and returns true, so the system does not hand the URL
 * to another app.
 */
package com.prirenia.advertisement;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 弹出窗口里的链接仍在弹出窗口里打开。 */
class PopupWebViewClient extends WebViewClient {
	final AdJsBridge owner;

	PopupWebViewClient(AdJsBridge owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
