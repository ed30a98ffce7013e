/*
 * Builds a popup in code with a web page above a "close" button. The popup is full width and half
 * the display height. showAsDropDown(anchor, url) loads the URL and then shows the popup below the
 * anchor. Being focusable and outside-touchable with a transparent background lets a tap outside
 * dismiss it.
 */
package com.melvilia.zuan.module.taskhall.uploadsource;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 任务说明的弹窗: 在点击的控件下方用网页显示给定地址, 点 "关闭" 或窗外关闭
 */
public class WebDialog extends PopupWindow {

    protected Activity activity;
    protected WebView webView;

    public WebDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 gives the web view all the space the button leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setGravity(Gravity.CENTER);
        close.setPadding(0, 24, 0, 24);
        close.setTextColor(Color.parseColor("#2196F3"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Half the display height in pixels, for example 960 on a 1920-pixel-high screen.
        setHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAsDropDown(View anchor, String url) {
        // Loading starts before the popup is shown, so the page may still be loading when it
        // appears.
        webView.loadUrl(url);
        showAsDropDown(anchor);
    }
}
