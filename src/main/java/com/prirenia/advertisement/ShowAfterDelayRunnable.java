/*
 * When run after a delay, reveals the ad screen if its web view already exists, or starts a
 * background fetch when none does.
 */
package com.prirenia.advertisement;

import android.view.View;

/** 缓存有效：显示已载入的缓存广告；没有缓存时向服务器要。 */
class ShowAfterDelayRunnable implements Runnable {
	final AdScreenManager manager;

	ShowAfterDelayRunnable(AdScreenManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.webView == null) {
			manager.fetchAdInBackground();
			return;
		}
		manager.rootLayout.setVisibility(View.VISIBLE);
		// The close container is shown only in full-screen mode and is otherwise removed from
		// layout.
		manager.closeContainer.setVisibility(manager.fullScreenMode ? View.VISIBLE : View.GONE);
	}
}
