/*
 * Fetches the next full-screen ad synchronously on the calling thread and caches it in the
 * "WebView" preferences for later display.
 */
package com.prirenia.advertisement;

import android.content.Context;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.util.Logger;
import com.prirenia.util.information.RequestBuilder;
import com.prirenia.util.network.NetworkRequest;

import org.json.JSONObject;

/**
 * 预取下一次的全屏广告，存进 WebView 偏好（cache 为 HTML，Did 为投放编号）。
 */
class FetchRunnable implements Runnable {
	final AdScreenManager manager;

	FetchRunnable(AdScreenManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		String body = RequestBuilder.buildRequestJson(AdScreenManager.appContext, "", 3, 1);
		// The timestamp query parameter makes every request URL unique, so no cached reply is
		// returned.
		String result = NetworkRequest.postJson(body, new ApiUrlProvider(false).getUrl() + "?ts="
				+ System.currentTimeMillis());
		try {
			JSONObject ad = new JSONObject(result);
			// Content is required, and a missing value throws and leaves the old cache in place;
			// DId falls back to "0". Any failure, including a null result, is only logged.
			AdScreenManager.appContext.getSharedPreferences("WebView", Context.MODE_PRIVATE).edit()
					.putString("cache", ad.getString("Content"))
					.putString("Did", ad.optString("DId", "0")).apply();
		} catch (Exception e) {
			Logger.error("预取广告失败");
		}
	}
}
