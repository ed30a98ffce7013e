/*
 * Fetches the app code for this app key and stores it in AppConfig2.appCode for search URLs.
 */
package com.prirenia.search;

import android.content.Context;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.util.information.AppConfig2;
import com.prirenia.util.information.AppInfoProvider;

final class ServerConfigLoader implements Runnable{
	
	final Context context;
	ServerConfigLoader(Context context){
		this.context=context;
	}
	@Override
	public void run() {
		String appCode = "";
		String response = SearchResult
				.httpGetRequest(ApiUrlProvider.base("http://api.searchhost.example/") + "api/v2/Search?appkey=" + AppInfoProvider.getInstance(context).getAppKey());
		if (!response.isEmpty()) {
			// Strips the first and last character, so a quoted "abc" becomes abc; an empty reply
			// keeps the old code.
			appCode = response.substring(1, response.length() - 1);
			AppConfig2.appCode = appCode;
		}
	}
}
