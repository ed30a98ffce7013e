/*
 * Runs on AdSpotManager's handler and drives the spot ad. Message 1001 builds the request JSON for
 * adSpotType, starts the fetch thread and registers the download receiver. Message 1002, sent by
 * SpotAdRequest, sizes and loads the ad's web view, and message 0 starts a location lookup. Every
 * branch returns false.
 */
package com.prirenia.advertisement;

import android.os.Handler;
import android.os.Message;

import com.prirenia.beans.AdInfo;
import com.prirenia.util.LocationResolver;
import com.prirenia.util.Logger;
import com.prirenia.util.information.RequestBuilder;

class SpotAdHandler implements Handler.Callback {
    final AdSpotManager manager;

    SpotAdHandler(AdSpotManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if ((msg.what == 1001)) {
            this.manager.adConfig = RequestBuilder.buildRequestJson(
                    AdSpotManager.appContext, "",
                    this.manager.adSpotType, 1);
            this.manager.startFetchThread();
            DownloadReceiverHelper.registerDownloadReceiver(AdSpotManager.appContext);
        } else if (msg.what == 1002) {
            // spotVisible gates results: it is cleared after an ad is placed, so further 1002
            // messages are dropped until it is set again.
            if (!this.manager.spotVisible) {
                return false;
            }
            AdInfo adInfo = (AdInfo) msg.obj;
            if (adInfo != null) {
                // The ad's CWidth and CHeight size the spot; a failure here is logged and the code
                // still goes on to the web view check.
                try {
                    this.manager.loadWebSpot(adInfo.getCWidth(),
                            adInfo.getCHeight(), adInfo.getDId());
                } catch (Exception e) {
                    Logger.error("Activity错误");
                }
                if (this.manager.webView != null) {
                    // Code 60 loads the ad HTML and reveals the root layout, with the close
                    // controls shown only in full-screen mode; any other code loads an error page.
                    if (msg.arg1 == 60) {
                        this.manager.rootLayout.setVisibility(android.view.View.VISIBLE);
                        if (this.manager.isFullScreen) {
                            this.manager.closeContainer.setVisibility(android.view.View.VISIBLE);
                            this.manager.closeButton.setVisibility(android.view.View.VISIBLE);
                        } else {
                            this.manager.closeContainer.setVisibility(android.view.View.GONE);
                            this.manager.closeButton.setVisibility(android.view.View.GONE);
                        }
                        this.manager.webView.loadData(adInfo.getContent(),
                                "text/html", "utf-8");
                    } else {
                        this.manager.webView.loadData("error page",
                                "text/html", "utf-8");
                    }
                    this.manager.spotVisible = false;
                }
            }
        } else if (msg.what == 0) {
            LocationResolver mLocResolver = new LocationResolver(AdSpotManager.appContext,
                    this.manager.handler);
            mLocResolver.locate();
        }
        return false;
    }
}
