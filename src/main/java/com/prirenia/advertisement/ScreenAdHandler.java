/*
 * Runs on AdScreenManager's handler and drives the screen ad. Message 1001 builds the request
 * JSON, starts the request and registers the download receiver. Message 1002, sent by
 * ScreenAdRequest, loads the ad into the manager's web view and shows it. Message 1 closes the ad
 * and 0 starts a location lookup. Every branch returns false.
 */
package com.prirenia.advertisement;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.prirenia.beans.AdInfo;
import com.prirenia.util.LocationResolver;
import com.prirenia.util.Logger;
import com.prirenia.util.information.RequestBuilder;

class ScreenAdHandler implements Handler.Callback {
    final AdScreenManager manager;

    ScreenAdHandler(AdScreenManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if ((msg.what == 1001)) {
            //生成请求JSON对象，准备远程数据请求。
            this.manager.adConfig = RequestBuilder.buildRequestJson(
                    AdScreenManager.appContext, "",
                    3, 1);
            this.manager.requestAd();
            DownloadReceiverHelper.registerDownloadReceiver(AdScreenManager.appContext);
        } else if (msg.what == 1002) {
            // shown gates 1002: it is cleared once an ad has been placed, so later results are
            // dropped until the manager sets it again.
            if (!this.manager.shown) {
                return false;
            }
            AdInfo adInfo = (AdInfo) msg.obj;
            // With a null AdInfo nothing is loaded and shown stays true.
            if (adInfo != null) {
                this.manager.loadWebAd(this.manager.screenWidth,
                        this.manager.screenHeight, adInfo.getDId());
                if (this.manager.webView != null) {
                    //请求成功则显示广告。
                    if (msg.arg1 == 60) {
                        //显示广告根布局。
                        this.manager.rootLayout.setVisibility(android.view.View.VISIBLE);
                        //全屏模式显示关闭按钮，否则隐藏。
                        if (this.manager.fullScreenMode) {
                            this.manager.closeContainer.setVisibility(android.view.View.VISIBLE);
                            this.manager.closeButton.setVisibility(android.view.View.VISIBLE);
                        } else {
                            this.manager.closeContainer.setVisibility(android.view.View.GONE);
                            this.manager.closeButton.setVisibility(android.view.View.GONE);
                        }
                        // The ad's HTML content goes straight into the web view as UTF-8
                        // text/html.
                        this.manager.webView.loadData(adInfo.getContent(),
                                "text/html", "utf-8");
                        //读取缓存图片并记录日志。
                        ImageView imgContainer = new ImageView(this.manager.webView.getContext());
                        imgContainer.setImageBitmap(AdScreenManager.readCachedBitmap());
                        Logger.log("获取图片" + imgContainer);
                    } else {
                        //请求失败则加载错误页。
                        this.manager.webView.loadData("error page",
                                "text/html", "utf-8");
                    }
                    // Here shown is reset only when a web view existed; if it was still null, the
                    // next 1002 is handled again.
                    this.manager.shown = false;
                }
            }
            //收到关闭消息时关闭屏幕广告。
        } else if (msg.what == 1) {
            this.manager.close();
        } else if (msg.what == 0) {
            LocationResolver mLocResolver = new LocationResolver(AdScreenManager.appContext,
                    this.manager.handler);
            mLocResolver.locate();
        }
        return false;
    }
}
