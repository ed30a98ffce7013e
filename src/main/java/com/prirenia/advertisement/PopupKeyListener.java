/*
 * Handles keys in a popup WebView: back steps through the page's history and, at the start of the
 * history, dismisses the popup.
 */
package com.prirenia.advertisement;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

class PopupKeyListener implements View.OnKeyListener {

	final WebView webView;
	final PopupWindow popup;
	final AdJsBridge owner;
	
	PopupKeyListener(AdJsBridge owner, WebView webView, PopupWindow popup) {
		this.owner = owner;
		this.webView = webView;
		this.popup = popup;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every event that is not a key-down, key-up included, is consumed and goes no further.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

		} else {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// With a null popup, back at the start of the history is just consumed.
				if (popup != null) {
					popup.dismiss();
				}
			}
			return true;
		}
		return false;
	}

}
