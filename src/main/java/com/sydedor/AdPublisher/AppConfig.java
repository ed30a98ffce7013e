/*
 * Plain holder for the app ID, secret key and launching activity that AppConnect reads;
 * AppConnect.close clears the activity, after which ShowAdsOffers does nothing.
 */
package com.sydedor.AdPublisher;

import android.app.Activity;

/**
 * 接入参数：应用 ID、密钥与打开积分墙的 Activity。
 */
public class AppConfig {
	private String appID;
	private String secretKey;
	private Activity ctx;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppID() {
		return appID;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setCtx(Activity ctx) {
		this.ctx = ctx;
	}

	public Activity getCtx() {
		return ctx;
	}
}
