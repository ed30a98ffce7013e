package com.prirenia.view;

import com.prirenia.advertisement.AdBannerView;

/** 横幅广告的监听 */
public interface AdViewListener {
	void onReceivedAdFinished(AdBannerView adView);

	void onSwitchAd(AdBannerView adView);

	void onFailedReceivedAd(AdBannerView adView);
}
