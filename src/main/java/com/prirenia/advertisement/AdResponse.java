/*
 * A Runnable wrapper that calls the manager's requestAd when it is posted or executed.
 */
package com.prirenia.advertisement;

/** 全屏广告：请求广告，结果以 1002 回到 ScreenAdHandler。 */
class AdResponse implements Runnable {
	final AdScreenManager manager;

	AdResponse(AdScreenManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.requestAd();
	}
}
