/*
 * Builds one signed status report for a task and posts it. No result is delivered, because the
 * callback is null.
 */
package com.drabevia.sdk.mdsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabevia.sdk.mdsdk.util.AdUtils;
import com.drabevia.sdk.mdsdk.util.CryptoUtils;

/**
 * 上报任务状态：2 开始下载，3 下载完成，4 安装完成。
 */
final class ReportTask implements Runnable {
    private final Context context;
    private final String id;
    private final String code;
    private final String from;
    private final String packageName;
    private final int isToday;

    /**
     * isToday defaults to 0.
     */
    ReportTask(Context context, String id, String code, String from, String packageName) {
        this(context, id, code, from, packageName, 0);
    }

    ReportTask(Context context, String id, String code, String from, String packageName, int isToday) {
        // Keeps the application context so that the task holds no Activity while it waits to run.
        this.context = context.getApplicationContext();
        this.id = id;
        this.code = code;
        this.from = from;
        this.packageName = packageName;
        this.isToday = isToday;
    }

    @Override
    public void run() {
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.configKey, Context.MODE_PRIVATE);
        String cid = prefs.getString(AppConstants.appIdKey, "");
        // The sign covers this exact string with cid appended, as in AdRequestManager.auth, so the
        // order of parameters matters.
        String query = "cid=" + cid + "&cuid=" + prefs.getString(AppConstants.userIdKey, "")
                + "&appid=" + id + "&status=" + code + "&from=" + from + "&package=" + packageName
                + "&istoday=" + isToday + "&time=" + System.currentTimeMillis();
        AdUtils.sendRequest(AppConstants.getBaseUrl() + "report", query + "&sign=" + CryptoUtils.digest(query + cid), null);
    }
}
