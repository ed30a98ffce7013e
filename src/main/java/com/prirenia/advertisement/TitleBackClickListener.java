/*
 * Finishes the ad web view activity when its view is clicked, which closes the page.
 */
package com.prirenia.advertisement;

import android.view.View;

class TitleBackClickListener implements View.OnClickListener {
	final AdWebViewActivity activity;

	TitleBackClickListener(AdWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
