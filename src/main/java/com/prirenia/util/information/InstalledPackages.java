package com.prirenia.util.information;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/** 已安装的应用 */
public class InstalledPackages {
	public static List<PackageInfo> getInstalledPackages(Context context) {
		return context.getPackageManager().getInstalledPackages(0);
	}
}
