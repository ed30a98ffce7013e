/*
 * Opens the system wireless settings screen when the view is clicked, starting it from the held
 * activity.
 */
package com.prirenia.wall;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/** 打开系统的网络设置。 */
class NetworkSettingsClickListener implements View.OnClickListener {
	final MainActivity mainActivity;

	NetworkSettingsClickListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mainActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
