/*
 * Does the same as CacheExpiredRunnable and starts the manager's background fetch; it is a
 * separate class for the first-run case.
 */
package com.prirenia.advertisement;

/** 初次运行：没有缓存，向服务器要广告。 */
class FirstRunRunnable implements Runnable {
	final AdScreenManager manager;

	FirstRunRunnable(AdScreenManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.fetchAdInBackground();
	}
}
