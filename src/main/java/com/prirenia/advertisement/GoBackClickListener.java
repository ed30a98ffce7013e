/*
 * Browser back button; it does nothing when the WebView has no earlier page in its history.
 */
package com.prirenia.advertisement;

import android.view.View;

class GoBackClickListener implements View.OnClickListener {
	final AdWebViewActivity activity;

	GoBackClickListener(AdWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.webView.canGoBack()) {
			activity.webView.goBack();
		}
	}
}
