/*
 * Starts the system installer for a downloaded APK file and checks that an APK file parses and
 * carries the expected package name.
 */
package com.melvilia.tool.download.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class PackageUtils {

    /**
     * 调起系统安装界面. 返回 0 已调起, 1 安装包不存在或无法调起
     */
    public static int installNormal2(Context context, String apkPath) {
        File file = new File(apkPath);
        // Missing paths, directories and empty files return 1 before any intent is built.
        if (!file.isFile() || file.length() <= 0) {
            return 1;
        }
        Uri uri;
        try {
            // The authority is the app package plus ".fileProvider" and has to match a provider
            // declared by the app; if getUriForFile throws, a plain file URI is used instead.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (Exception e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // READ_URI_PERMISSION lets the installer open a content URI, and NEW_TASK allows a context
        // that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * 安装包能被解析, 且包名与 packageName 相同
     */
    public static boolean isApkOk(Context context, String packageName, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        // A null or empty packageName gives false even when the archive parses.
        return info != null && !TextUtils.isEmpty(packageName) && packageName.equals(info.packageName);
    }
}
