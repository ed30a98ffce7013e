/*
 * Runs on the Timer's background thread; it sets the banner's refreshing flag before asking for a
 * new ad.
 */
package com.prirenia.advertisement;

import java.util.TimerTask;

/** 横幅按 refreshIntervalMs 定时换广告。 */
class RefreshTask extends TimerTask {
	final AdBannerView bannerView;

	RefreshTask(AdBannerView bannerView) {
		this.bannerView = bannerView;
	}

	@Override
	public void run() {
		bannerView.refreshing = true;
		bannerView.requestAd();
	}
}
