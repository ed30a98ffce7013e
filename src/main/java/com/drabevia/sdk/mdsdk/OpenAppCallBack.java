/*
 * Carries one task's context into the permission dialog's buttons, filling the TaskContext fields
 * in its constructor.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.drabevia.sdk.mdsdk.common.AdData;

/**
 * 权限对话框的两个按钮："去开启"打开使用情况设置页并叠上提示页，"我已开启"继续打开任务。
 */
final class OpenAppCallBack extends TaskContext {
    private final String appName;

    OpenAppCallBack(AdManager manager, Activity activity, String appName, AdData data, int type) {
        this.manager = manager;
        this.activity = activity;
        this.appName = appName;
        this.taskInfo = data;
        this.from = type;
    }

    /**
     * The tip page is started after the settings page so that it opens on top of it and shows the
     * app name.
     */
    void openSetting() {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        Intent tip = new Intent(activity, TipActivity.class);
        tip.putExtra("name", appName);
        activity.startActivity(tip);
    }

    /**
     * Does not check the permission itself; it goes straight to AdClickAction with this context.
     */
    void onGranted() {
        new AdClickAction(this).execute();
    }
}
