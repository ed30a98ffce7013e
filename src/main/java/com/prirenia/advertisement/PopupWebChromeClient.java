/*
 * Handles a close request from the popup page by detaching that WebView from its parent view.
 */
package com.prirenia.advertisement;

import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** 页面要求关闭窗口时移除弹出的 WebView。 */
class PopupWebChromeClient extends WebChromeClient {
	final AdJsBridge owner;

	PopupWebChromeClient(AdJsBridge owner) {
		this.owner = owner;
	}

	@Override
	public void onCloseWindow(WebView window) {
		// A WebView with no parent, or one whose parent is not a ViewGroup, is left alone.
		if (window.getParent() instanceof ViewGroup) {
			((ViewGroup) window.getParent()).removeView(window);
		}
	}
}
