/*
 * Queries and acts on installed packages through PackageManager, ActivityManager and
 * ConnectivityManager. Lookups for a named package share getPackageInfo, which turns an empty name
 * or any lookup failure into null, so callers return "" or false instead of throwing. The
 * remaining methods read device state: the foreground process list, the user-installed packages,
 * the active network type and the system HTTP agent.
 */
package com.melvilia.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 已安装应用的信息与操作
 */
public class ToolsApp {

    public static boolean isInstall(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return null;
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 打开系统卸载界面, 应用未安装时返回false
     */
    public static boolean unInstallPackage(Context context, String packageName) {
        // Checking first means an absent package gives false without an intent being started.
        if (!isInstall(context, packageName)) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
            // NEW_TASK lets a context that is not an activity start the uninstall screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Returns true once the screen starts, not once the package is removed.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 第一次安装时间(秒), 未安装时返回""
     */
    public static String getFirstInstallTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // Milliseconds are divided down to whole seconds with truncation: 1500 ms becomes "1".
        return info == null ? "" : String.valueOf(info.firstInstallTime / 1000);
    }

    /**
     * 最近一次安装或更新时间(秒), 未安装时返回""
     */
    public static String getUpdateInstallTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? "" : String.valueOf(info.lastUpdateTime / 1000);
    }

    /**
     * 应用是否有进程在前台
     */
    public static boolean isAppOnForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must match exactly, so secondary processes such as "pkg:remote" do
            // not count, and a null packageName never matches.
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用户安装的应用包名, 逗号分隔
     */
    public static String getPackageNames(Context context) {
        StringBuilder sb = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Packages with FLAG_SYSTEM are skipped; a package with no applicationInfo is kept.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            // A comma goes before every name but the first, so the result has no trailing comma.
            if (sb.length() > 0) sb.append(",");
            sb.append(info.packageName);
        }
        return sb.toString();
    }

    /**
     * 当前网络类型: wifi, 2g, 3g, 4g, 或 "" (无网络)
     */
    public static String getCurrentNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives an empty string.
        if (info == null || !info.isConnected()) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        // Any mobile subtype not listed, including unknown and newer types, falls through to "3g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "3g";
        }
    }

    public static String getUserAgent(Context context) {
        // Reads the http.agent system property; null becomes an empty string.
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }
}
