/*
 * Stops the banner's refresh timer before hiding the banner with GONE, so no new ad loads while it
 * is hidden.
 */
package com.prirenia.advertisement;

import android.view.View;

/** 关闭横幅：停止刷新并隐藏。 */
class CloseClickListener implements View.OnClickListener {
	final AdBannerView bannerView;

	CloseClickListener(AdBannerView bannerView) {
		this.bannerView = bannerView;
	}

	@Override
	public void onClick(View v) {
		bannerView.stopTimer();
		bannerView.setVisibility(View.GONE);
	}
}
