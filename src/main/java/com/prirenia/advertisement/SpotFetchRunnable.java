/*
 * Wraps the spot manager's ad request as a Runnable, so it can be run on a thread or a handler.
 */
package com.prirenia.advertisement;

/** 插屏：请求广告，结果以 1002 回到 SpotAdHandler。 */
class SpotFetchRunnable implements Runnable {
	final AdSpotManager manager;

	SpotFetchRunnable(AdSpotManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.requestAd();
	}
}
