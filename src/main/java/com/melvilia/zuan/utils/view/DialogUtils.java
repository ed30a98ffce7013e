/*
 * Static helpers that show the World Cup activity dialogs. Each one returns at once, showing
 * nothing, when the Activity is null or finishing, because a dialog cannot be shown on a window
 * that is going away.
 */
package com.melvilia.zuan.utils.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.worldcup.WorldCupCountDialog;
import com.melvilia.zuan.module.taskhall.worldcup.WorldCupRedPacketsDialog;

/**
 * 世界杯活动的弹窗
 */
public class DialogUtils {

    /**
     * 网页通知的竞猜次数弹窗, a_url是分享内容(json)
     */
    public static void showWorldCupCountDialog(Activity activity, String msg, String a_url) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Both custom dialogs use the app's DialogTheme style and use the message as their title.
        WorldCupCountDialog dialog = new WorldCupCountDialog(activity, R.style.DialogTheme);
        dialog.setTitle(msg);
        dialog.setShareJson(a_url);
        dialog.show();
    }

    /**
     * 网页通知的红包弹窗, count是红包个数
     */
    public static void showWorldCupRedPacketsDialog(Activity activity, String msg, int count) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WorldCupRedPacketsDialog dialog = new WorldCupRedPacketsDialog(activity, R.style.DialogTheme);
        dialog.setTitle(msg);
        dialog.setCountNum(count);
        dialog.show();
    }

    /**
     * 大厅的世界杯活动入口弹窗
     */
    public static void showWorldCupDialog(Activity activity, final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled with back or an outside touch, so the user has to press
        // one of the two buttons, and either button dismisses it.
        new AlertDialog.Builder(activity)
                .setTitle("世界杯活动")
                .setMessage("竞猜世界杯, 赢取现金红包!")
                .setCancelable(false)
                .setPositiveButton("立即参与", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The View argument is null because the click comes from a dialog button,
                        // not a view; listeners must not rely on it.
                        if (okListener != null) okListener.onClick(null);
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) cancelListener.onClick(null);
                    }
                })
                .show();
    }
}
