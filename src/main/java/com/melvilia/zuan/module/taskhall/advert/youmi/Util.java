/*
 * Checks whether an app is installed and opens a download URL in whatever app handles it.
 */
package com.melvilia.zuan.module.taskhall.advert.youmi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 有米积分墙详情页用到的工具方法
 */
public class Util {

    /**
     * 应用是否已安装
     */
    public static boolean isPackageExist(Context context, String packageName) {
        // A null or empty package name gives false without asking PackageManager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Throws NameNotFoundException when the package is not installed, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 用 Google Play(或能打开该链接的应用) 打开下载地址
     */
    public static void tryToOpenGooglePlayToDownload(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start an Activity from a Context that is not itself an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
