package com.melvilia.tool.download.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melvilia.tool.download.mode.AppInfo;

import java.io.File;
import java.text.DecimalFormat;

public class AppUtils {

    /**
     * 删除SD中的apk
     */
    public static void deleteApkFromSdcard(String fullName) {
        File file = new File(fullName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 判断app是否已经安装
     * 
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * 获取app的PackageInfo
     * 
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo pi = null;
        // A null or empty package name returns null without asking PackageManager, and any lookup
        // failure also gives null.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            try {
                pi = pm.getPackageInfo(packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pi;
    }

    /**
     * 判断app是否有新版本
     * 
     */
    public static boolean isAppHasNewVersion(Context context, AppInfo app) {
        // If the version code does not parse, versioncode stays -1 and no new version is reported.
        // A package that is not installed also gives false.
        boolean b = false;
        if (!TextUtils.isEmpty(app.getPackageName())) {
            int versioncode = -1;
            try {
                versioncode = Integer.parseInt(app.getVersionCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            PackageInfo packageInfo = getPackageInfo(context, app.getPackageName());
            if (packageInfo != null && versioncode > packageInfo.versionCode)
                b = true;
        }
        return b;
    }

    /**
     * 获取进度百分比
     * 
     */
    public static int getProgress(long progress, long size) {
        int pg = 0;
        if (size > 0) {
            // Multiplying by 1.0 forces floating division and the cast truncates, so 999 of 1000
            // gives 99. A size of 0 or less gives 0.
            pg = (int) ((progress * 1.0 / size) * 100);
        }
        return pg;
    }

    /**
     * 获取以兆位单位的长度
     * 
     */
    public static String b2Mb(long b) {
        // Divides by 1024*1024, so 1572864 bytes formats as "1.50MB".
        double mb = ((double) b) * 1.0 / (1024 * 1024);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(mb) + "MB";
    }
    /**
     * 获取当前的应用版本
     */
    public static String getVersionName(Context mContext) {
        String versionName;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to a fixed text when the app's own package cannot be found.
            versionName = "未知";
        }
        return versionName;
    }
}
