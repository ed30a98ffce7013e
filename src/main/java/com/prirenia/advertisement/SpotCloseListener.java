/*
 * Closes the spot ad by handing any click on its view to the manager's close method.
 */
package com.prirenia.advertisement;

import android.view.View;

class SpotCloseListener implements View.OnClickListener {
	final AdSpotManager manager;

	SpotCloseListener(AdSpotManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		manager.close();
	}
}
