/*
 * Static helpers that either recolour an activity's status bar or open another installed app's
 * launch activity by package name. When no launch intent exists, nothing is started.
 */
package com.melvilia.tool.getappinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

/**
 * 系统相关: 状态栏颜色、启动应用
 */
public class ToolsSystem {

    /**
     * 设置状态栏颜色
     */
    public static void changeTitleBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared, and system bar backgrounds drawn, for
        // setStatusBarColor to show. That method requires API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 按包名启动应用的启动页
     */
    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
