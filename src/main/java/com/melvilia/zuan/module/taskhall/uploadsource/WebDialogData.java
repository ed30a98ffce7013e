/*
 * Shows the same web popup pinned to the bottom of the anchor's window, instead of below the
 * anchor.
 */
package com.melvilia.zuan.module.taskhall.uploadsource;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

/**
 * 提交资料页的 "查看详情": 同 WebDialog, 但铺满屏幕下半部分, 不随锚点偏移
 */
public class WebDialogData extends WebDialog {

    public WebDialogData(Activity activity) {
        super(activity);
    }

    public void showAsDropDownV(View anchor, String url) {
        webView.loadUrl(url);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
