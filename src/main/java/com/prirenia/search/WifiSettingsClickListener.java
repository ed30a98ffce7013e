/*
 * Opens the system Wi-Fi settings screen from the search activity when the view is tapped.
 */
package com.prirenia.search;

import android.content.Intent;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {

	final SearchResult result;

	WifiSettingsClickListener(SearchResult result) {
		this.result = result;

	}

	@Override
	public void onClick(View v) {
		result.startActivity(new Intent(
				android.provider.Settings.ACTION_WIFI_SETTINGS));
	}
}
