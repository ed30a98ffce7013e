/*
 * Builds and shows the usage-access dialog entirely in code: an optional icon, the message, and
 * two buttons that hand off to OpenAppCallBack. One instance holds at most one live Dialog, which
 * is replaced on each show.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 请用户开启"有权查看使用情况"权限的对话框（SDK 不带布局，界面在代码里搭）。
 */
final class PermissionDialog {
    private final Activity activity;
    private final DialogInterface.OnCancelListener cancelListener;
    private final String message;
    private final OpenAppCallBack callBack;
    private Dialog dialog;

    PermissionDialog(Activity activity, DialogInterface.OnCancelListener cancelListener, String message, OpenAppCallBack callBack) {
        this.activity = activity;
        this.cancelListener = cancelListener;
        this.message = message;
        this.callBack = callBack;
    }

    /**
     * Dismisses any earlier dialog first so that repeated calls do not stack dialogs.
     */
    void show(String appName, String iconUrl) {
        dismiss();
        // 16 dp in pixels. At density 2.0, pad is 32 px and the icon below is 4 * 32 = 128 px
        // square.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        // The icon view is added only for a non-empty URL, and Glide fills it asynchronously.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageView icon = new ImageView(activity);
            root.addView(icon, new LinearLayout.LayoutParams(pad * 4, pad * 4));
            Glide.with(activity).load(iconUrl).into(icon);
        }
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(0, pad, 0, pad);
        root.addView(text);
        Button open = new Button(activity);
        open.setText("去开启");
        // Neither button dismisses the dialog; it stays until dismiss is called or the user
        // cancels it.
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.openSetting();
            }
        });
        root.addView(open);
        Button done = new Button(activity);
        done.setText("我已开启");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onGranted();
            }
        });
        root.addView(done);

        dialog = new Dialog(activity);
        dialog.setTitle(TextUtils.isEmpty(appName) ? "权限提示" : appName);
        dialog.setContentView(root);
        // The cancel listener runs when the user cancels, for example with back, but not when
        // dismiss is called.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
