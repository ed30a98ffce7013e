/*
 * Shares the address of the page currently shown in the activity's web view as plain text, through
 * the system's app chooser.
 */
package com.prirenia.advertisement;

import android.content.Intent;
import android.view.View;

/** 分享当前网页地址。 */
class ShareClickListener implements View.OnClickListener {
	final AdWebViewActivity activity;

	ShareClickListener(AdWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The URL is read at click time, so it is whatever page the user has navigated to.
		intent.putExtra(Intent.EXTRA_TEXT, activity.webView.getUrl());
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
