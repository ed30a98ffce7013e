/*
 * Reads channel data in two ways: manifest meta-data values, and marker entries under META-INF in
 * an APK's zip whose names start with a given prefix. The invite code comes from scanning this
 * app's own APK once and caching the result in a static field. checkChannelFromApk combines both,
 * using the manifest stat ID as the prefix to look for in another installed package's APK, and
 * runs only while MelviliaTool.channel_is_ok_stat is true.
 */
package com.melvilia.tool.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvilia.tool.MelviliaTool;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道信息: 清单中的渠道名、统计ID, 以及打包时写入APK的 META-INF 渠道标记(邀请码 YQMxxx)
 */
public class ChannelUtil {

    private static final String META_CHANNEL = "BaiduMobAd_CHANNEL";
    private static final String META_STAT_ID = "LUORI520_STAT_ID";
    private static final String YQM_PREFIX = "YQM";

    private static String yqm;

    public static String getChannel(Context context) {
        return getMeta(context, META_CHANNEL);
    }

    public static String getStatId(Context context) {
        return getMeta(context, META_STAT_ID);
    }

    /**
     * 本APK里 META-INF/YQMxxx 的文件名(如 "YQM123"), 没有时返回""
     */
    public static String getYQM(Context context) {
        // The first result is cached, and an empty result is cached too, so a missing mark is
        // never searched for again; the field is not synchronized, so two threads may both scan.
        if (yqm == null) {
            yqm = findMark(context.getApplicationInfo().sourceDir, YQM_PREFIX);
        }
        return yqm;
    }

    /**
     * 开启效果统计时, 已安装的应用的APK带有本渠道统计ID的标记则为本渠道安装
     */
    public static boolean checkChannelFromApk(Context context, String packageName) {
        if (!MelviliaTool.channel_is_ok_stat) return false;
        String statId = getStatId(context);
        if (TextUtils.isEmpty(statId)) return false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // Any entry that starts with the stat ID counts, so ID "12" also matches
            // "META-INF/123".
            return !TextUtils.isEmpty(findMark(info.sourceDir, statId));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the first matching entry name in zip order with "META-INF/" removed, or "" when
     * nothing matches or the file cannot be read.
     */
    private static String findMark(String apkPath, String prefix) {
        if (TextUtils.isEmpty(apkPath)) return "";
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("META-INF/" + prefix)) {
                    return name.substring("META-INF/".length());
                }
            }
        } catch (Exception e) {
            // 不是APK或读不到时没有标记
        } finally {
            try {
                // Closing in finally releases the file even when a match returns early from the
                // loop.
                if (zip != null) zip.close();
            } catch (Exception e) {
            }
        }
        return "";
    }

    private static String getMeta(Context context, String key) {
        try {
            // GET_META_DATA is needed; without it, metaData is null.
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            // Non-string values such as numbers are turned into text with String.valueOf.
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }
}
