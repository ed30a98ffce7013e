/*
 * Runs on AdBannerView's handler and drives the banner cycle. Message 1001 starts a new request
 * when a refresh is pending, and 1002 stores the fetched AdInfo, shows it and notifies the
 * listener. Message 0 starts a location lookup and registers the download-complete receiver. Every
 * branch returns false.
 */
package com.prirenia.advertisement;

import android.os.Handler;
import android.os.Message;

import com.prirenia.beans.AdInfo;
import com.prirenia.util.LocationResolver;
import com.prirenia.util.Logger;

class BannerHandler implements Handler.Callback {
    final AdBannerView bannerView;

    BannerHandler(AdBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1001) {
            // The flag is cleared before the request, so a repeated 1001 does not start a second
            // request until refreshing is set again.
            if (this.bannerView.refreshing) {
                this.bannerView.refreshing = false;
                this.bannerView.requestAd();
                return false;
            }
        } else if (msg.what == 1002) {
            // The field is overwritten on every 1002, failed ones included.
            this.bannerView.adInfo = (AdInfo) msg.obj;
                // A failed request carries no AdInfo; it goes to onFailedReceivedAd
                if (msg.arg1 == 60 && this.bannerView.adInfo != null) {
                    // Re is in seconds: Re 30 gives 30000 ms.
                    if (this.bannerView.refreshIntervalMs != this.bannerView.adInfo.getRe() * 1000) {
                        this.bannerView.refreshIntervalMs = (this.bannerView.adInfo
                                .getRe() * 1000);
                    }
                    // Without content nothing is drawn, but the listener is still told the ad
                    // finished.
                    if (this.bannerView.adInfo.getContent() != null) {
                        this.bannerView.showAd(this.bannerView.context,
                                this.bannerView.adInfo.getContent(),
                                this.bannerView.adInfo.getDId());
                    }
                    this.bannerView.listener.onReceivedAdFinished(this.bannerView);
                    this.bannerView.retryCount = (this.bannerView.adInfo.getRe() * 1000);
                    if (this.bannerView.retryCount > 0) {
                        this.bannerView.listener.onSwitchAd(this.bannerView);
                    }
                    this.bannerView.retryCount += 1;
                } else {
                    this.bannerView.listener
                            .onFailedReceivedAd(this.bannerView);
                }
        } else if (msg.what == 0) {
            LocationResolver mLocResolver = new LocationResolver(
                    this.bannerView.context, this.bannerView.handler);
            mLocResolver.locate();
            // Re-registers the shared download receiver each time message 0 arrives; see
            // DownloadReceiverHelper.
            DownloadReceiverHelper.registerDownloadReceiver(bannerView.context);
            Logger.log("AdView-------->", "msg.what == 0");
        }
        return false;
    }
}
