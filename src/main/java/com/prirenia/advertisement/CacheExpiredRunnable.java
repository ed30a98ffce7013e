/*
 * A Runnable wrapper that starts the manager's background ad fetch; it does the same as
 * FirstRunRunnable.
 */
package com.prirenia.advertisement;

/** 缓存过期：向服务器要新的广告。 */
class CacheExpiredRunnable implements Runnable {
	final AdScreenManager manager;

	CacheExpiredRunnable(AdScreenManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.fetchAdInBackground();
	}
}
