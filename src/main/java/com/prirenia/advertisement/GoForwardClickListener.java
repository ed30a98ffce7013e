/*
 * Browser forward button; it does nothing when the WebView has no later page in its history to
 * return to.
 */
package com.prirenia.advertisement;

import android.view.View;

class GoForwardClickListener implements View.OnClickListener {
	final AdWebViewActivity activity;

	GoForwardClickListener(AdWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.webView.canGoForward()) {
			activity.webView.goForward();
		}
	}
}
