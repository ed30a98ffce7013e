/*
 * Static helpers for the download tool: package lookups through PackageManager, version comparison
 * for updates, progress and size formatting, and starting system screens or other apps by intent.
 * Several lookups catch exceptions and return null, "" or false instead of throwing, so callers
 * test those values. getPackageInfo is the shared lookup behind isAppInstalled, isAppHasNewVersion
 * and getVersionCode. launchAppDetailsSettings reads the static MelviliaTool.context, which must
 * be set before it is called.
 */
package com.melvilia.tool.download.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.download.mode.AppInfo;
import com.melvilia.tool.getappinfo.ToolsSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class CommonUtils {

    /**
     * 删除SD中的apk
     */
    public static void deleteApkFromSdcard(String fullName) {
        // The result of delete is ignored, so a failed delete is silent; a missing file does
        // nothing.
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
        // Inherits getPackageInfo's null cases, so a null or empty name or a failed lookup reports
        // not installed.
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
                // Flags 0 request only the basic info; a missing package throws, which is caught
                // and leaves pi null.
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
            // The comparison is strict, so an equal code means no update. Example: server "12"
            // against installed 11 gives true.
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
        // The pattern keeps two decimals and a leading zero, so 0 bytes gives "0.00MB"; the
        // decimal separator follows the default locale.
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

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
        // Gives 0 when the lookup of the app's own package fails.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    /**
     * 获取apk文件的版本名, 不是有效apk时返回null
     */
    public static String getVersionNameFromApk(Context context, String apkPath) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return packageInfo == null ? null : packageInfo.versionName;
    }

    /**
     * 获取AndroidManifest.xml中Application节点下meta-data的值, 没有时返回""
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Bundle.get returns a value of any stored type, and String.valueOf turns it into
            // text, so a numeric meta-data value 123 returns "123".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            // Any failure, including a failed package lookup, gives "" just like a missing key.
            return "";
        }
    }

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // Unknown packages and any other failure give "" instead of a label.
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本应用的辅助功能服务(智能安装)是否已开启
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Matches the package name followed by "/" anywhere in the setting, so any enabled service
        // of this package counts; a null or empty setting gives false.
        return !TextUtils.isEmpty(services) && services.contains(context.getPackageName() + "/");
    }

    /**
     * 打开本应用的系统设置页
     */
    public static void launchAppDetailsSettings() {
        Context context = MelviliaTool.context;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK allows starting an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyClipboardWithText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current clipboard content; "text" is only the clip's label.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void startApp(Context context, String packageName) {
        ToolsSystem.startApp(context, packageName);
    }

    /**
     * 图片保存到下载目录并通知相册
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        // Expects the directory to exist, as initSdCardPath creates it; otherwise opening the
        // stream throws and the exception is only printed.
        File file = new File(Constant.SDCard.getDownloadPath(context), name);
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The scan broadcast is sent only after try-with-resources has closed the stream, so
            // the scanner sees the complete file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开QQ和客服qq聊天
     */
    public static void startQQKeFu(Context context, String qq) {
        // Any failure to start the activity, such as no app handling the URI, is caught and
        // printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
