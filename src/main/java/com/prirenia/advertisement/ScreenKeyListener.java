/*
 * Handles keys on the screen ad's web view: back goes back in the history or, at the start of it,
 * dismisses the manager's popup.
 */
package com.prirenia.advertisement;

import android.view.KeyEvent;
import android.view.View;

class ScreenKeyListener implements View.OnKeyListener {

	final AdScreenManager manager;
	
	ScreenKeyListener(AdScreenManager manager) {
		this.manager = manager;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

		} else {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (manager.webView.canGoBack()) {
				manager.webView.goBack();
			} else {
				if (manager.popupWindow != null) {
					manager.popupWindow.dismiss();
					// Clearing the field makes a later back press skip dismissing the same popup
					// again.
					manager.popupWindow = null;
				}
			}
			return true;
		}
		return false;
	}

}
