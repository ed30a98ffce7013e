package com.prirenia.util.network;

import android.content.Context;

/** 网络状态的另一个名字：isConnected 指 WIFI 已连接。 */
public class LocationSource extends NetworkUtils {
	public static boolean isConnected(Context context) {
		return isWifiConnected(context);
	}
}
