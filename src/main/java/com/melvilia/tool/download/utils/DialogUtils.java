/*
 * Shows a confirm dialog with a fixed title, a message parsed as HTML and two buttons that forward
 * clicks to View listeners.
 */
package com.melvilia.tool.download.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

public class DialogUtils {

    /**
     * 确认对话框, msg 可带html; 取消按钮的监听可为null
     */
    public static void showDialog(Context context, String msg, final View.OnClickListener okListener,
                                  final View.OnClickListener cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(Html.fromHtml(msg))
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // getButton(which) gives the listener the dialog's actual Button view; AlertDialog
                // buttons close the dialog after this callback.
                if (okListener != null) okListener.onClick(dialog.getButton(which));
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (cancelListener != null) cancelListener.onClick(dialog.getButton(which));
            }
        });
        // The context must be able to host a window, such as an activity.
        dialog.show();
    }
}
