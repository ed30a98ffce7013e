/*
 * Checks whether the ad backend still allows this app. With a network, it starts a background
 * thread that requests the AdInit endpoint with the app key, and a reply of false inside its outer
 * characters switches AppConfig2.enabled off. Without a network, it only shows a toast. The last
 * run date is kept as yyyy-MM-dd under "time" in the "setting" preferences.
 */
package com.prirenia.startmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.search.SearchResult;
import com.prirenia.util.AdCallback;
import com.prirenia.util.information.AppConfig2;
import com.prirenia.util.information.AppInfoProvider;
import com.prirenia.util.network.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdManager {
	
	public static void Initialize(final Context context){
		final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		final String today = date.format(new Date());
		if(NetworkUtils.isNetworkAvailable(context)){
			Thread thread;
			// Both branches send the same request; on a new day, today's date is stored first.
			if(getTime(context).equals(today)){
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String status = SearchResult
								.httpGetRequest(ApiUrlProvider.base("http://api.adplatform.example/") + "api/v2/AdInit?appKey="
										+ AppInfoProvider.getInstance(context).getAppKey()
										+ "&sdkcode=1.02");
							// Replies shorter than two characters change nothing; otherwise the
							// first and last characters are dropped, so a quoted false of seven
							// characters yields false.
							int i = status.length();
							if (i < 2) return;
							String s = status.substring(1, i - 1);
							if (s.equals("false")) {
								// 程序不能使用
								AppConfig2.enabled=false;
							}
					}
				});
				
			}else{
				setTime(context, today);
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String status = SearchResult
								.httpGetRequest(ApiUrlProvider.base("http://api.adplatform.example/") + "api/v2/AdInit?appKey="
										+ AppInfoProvider.getInstance(context).getAppKey()
										+ "&sdkcode=1.02");
								int i = status.length();
								if (i < 2) return;
								String s = status.substring(1, i - 1);
								if (s.equals("false")) {
									// 程序不能使用
									AppConfig2.enabled=false;
								}
					}
				});
}
		thread.start();
		}else{
			Toast.makeText(context, "请确认您的网络连接！", Toast.LENGTH_LONG).show();
		}
	}
	public static void Search(){
		
	}
	
	public static void end(AdCallback callback){
		
	}
	/**
	 * Returns "0000-00-00" when nothing was stored, which never equals a formatted real date, so
	 * the first run takes the else branch.
	 */
	private static String getTime(Context context){
		return	context.getSharedPreferences("setting", context.MODE_PRIVATE).getString("time", "0000-00-00");
	}
	private static void setTime(Context context,String time){
		SharedPreferences.Editor e= context.getSharedPreferences("setting", context.MODE_PRIVATE).edit();
		e.putString("time", time);
		e.commit();
		
	}
}
