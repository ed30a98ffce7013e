/*
 * Close button on the full-screen ad; it leaves all the closing work to the manager's close
 * method.
 */
package com.prirenia.advertisement;

import android.view.View;

class ScreenCloseListener implements View.OnClickListener {
	final AdScreenManager manager;

	ScreenCloseListener(AdScreenManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		manager.close();
	}
}
