/*
 * Callback base whose methods all do nothing, so a subclass overrides only the close, no-data,
 * config and event notices it needs.
 */
package com.melvilia.zuan;

/**
 * 回调接口
 */
public class AppListener {
    public  void onOffersClose() {

    }

    public  void onBannerClose() {

    }

    public  void onPopClose() {

    }

    public  void onBannerNoData() {

    }

    public  void onPopNoData() {

    }

    public  void onGetConfig(String args) {

    }

    protected void onEvent(int type, String key , String args)
    {

    }
}
