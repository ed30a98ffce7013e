/*
 * Handles keys on the spot ad's web view: back goes back in the history or, at the start of it,
 * dismisses spotPopup and clears the field.
 */
package com.prirenia.advertisement;

import android.view.KeyEvent;
import android.view.View;

class SpotKeyListener implements View.OnKeyListener {

	final AdSpotManager spotManager;
	
	SpotKeyListener(AdSpotManager manager) {
		spotManager = manager;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Events that are not a key-down, key-up included, are consumed without action.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

		} else {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (spotManager.webView.canGoBack()) {
				spotManager.webView.goBack();
			} else {
				if (spotManager.spotPopup != null) {
					spotManager.spotPopup.dismiss();
					spotManager.spotPopup = null;
				}
			}
			return true;
		}
		return false;
	}

}
