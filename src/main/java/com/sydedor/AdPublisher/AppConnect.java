/*
 * Keeps one shared instance holding an AppConfig and the current user id, and opens ActivityAdsApp
 * from the configured activity. That screen calls getOffersUrl to build its signed address.
 * Reading getConfig or calling ShowAdsOffers needs an instance made by getInstance(config).
 */
package com.sydedor.AdPublisher;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.sydedor.AdPublisher.utils.DeviceUtils;

/**
 * 积分墙入口：getInstance 保存接入参数，ShowAdsOffers 打开任务列表页。
 * 服务器地址由宿主以系统属性 sydedor.base_url 设置；未设置时页面加载失败，显示重试。
 */
public class AppConnect {
	private static AppConnect instance;
	private AppConfig config;
	private String userId = "";

	private AppConnect(AppConfig config) {
		this.config = config;
	}

	public static AppConnect getInstance(AppConfig config) {
		// The first call always creates an instance, even with a null config; afterwards a
		// different non-null config replaces it, which also resets the user id, while null keeps
		// the current one.
		if (instance == null || (config != null && config != instance.config)) {
			instance = new AppConnect(config);
		}
		return instance;
	}

	public static AppConnect getInstance() {
		return instance;
	}

	public void ShowAdsOffers(String userId) {
		// Null becomes an empty user id; without an activity in the config nothing opens, but the
		// id is still stored.
		this.userId = userId == null ? "" : userId;
		Activity activity = config.getCtx();
		if (activity == null) {
			return;
		}
		activity.startActivity(new Intent(activity, ActivityAdsApp.class));
	}

	public void close() {
		config.setCtx(null);
	}

	public AppConfig getConfig() {
		return config;
	}

	public String getUserId() {
		return userId;
	}

	public static String getServerUrl() {
		// An unset property gives an empty prefix, so the offers URL then starts with
		// offers?info=.
		return System.getProperty("sydedor.base_url", "");
	}

	public static String getUdid(android.content.Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 任务列表页地址，参数经 DeviceUtils.encodeText 编码后放在 info 里 */
	String getOffersUrl(android.content.Context context) {
		String timestamp = String.valueOf(System.currentTimeMillis());
		// The verifier signs app id, user id, secret key and timestamp concatenated in that order,
		// with the same timestamp in the query; the whole query is then encoded and URI-escaped as
		// one info value.
		String params = "app_id=" + config.getAppID() + "&user_id=" + userId + "&udid=" + getUdid(context)
				+ "&timestamp=" + timestamp + "&sdk_version=16"
				+ "&verifier=" + VerifierSigner.sign(config.getAppID() + userId + config.getSecretKey() + timestamp);
		return getServerUrl() + "offers?info=" + android.net.Uri.encode(DeviceUtils.encodeText(params));
	}
}
