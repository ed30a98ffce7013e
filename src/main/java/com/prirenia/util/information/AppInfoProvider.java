package com.prirenia.util.information;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用在平台的 appKey 与应用码，取自清单的 meta-data PRIRENIA_APP_KEY、PRIRENIA_APP_CODE。
 */
public class AppInfoProvider {
	private static AppInfoProvider instance;
	private final String appKey;
	private final String appCode;

	private AppInfoProvider(Context context) {
		Bundle meta = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appKey = meta == null || meta.get("PRIRENIA_APP_KEY") == null ? "" : String.valueOf(meta.get("PRIRENIA_APP_KEY"));
		appCode = meta == null || meta.get("PRIRENIA_APP_CODE") == null ? "" : String.valueOf(meta.get("PRIRENIA_APP_CODE"));
	}

	public static AppInfoProvider getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfoProvider(context.getApplicationContext());
		}
		return instance;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppCode() {
		return appCode;
	}
}
