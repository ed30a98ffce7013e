/*
 * Builds its screen in code: a horizontal progress bar above a WebView that starts hidden. The
 * package-static accessors let the client classes reach the views and set onListPage and introUrl.
 * Those two fields steer the back key and the reload on restart. Subclasses override setupWebView
 * to install their own clients and choose the start address. File picks requested by the page go
 * through chooseFile and return in onActivityResult.
 */
package com.zy.phone.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zy.phone.MyProgressBar;

/**
 * 积分墙页面：进度条加载完后显示 WebView。地址为 intent 的 "url"。
 * 列表页上返回键关闭页面，详情页上返回列表。
 */
public class SDKActivity extends Activity {
    private static final int REQUEST_FILE = 1;

    private MyProgressBar progressView;
    private WebView webView;
    /**
     * Starts true, so back closes the screen until something marks a detail page as open.
     */
    private boolean onListPage = true;
    private String introUrl;
    private ValueCallback fileCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        progressView = new MyProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setMax(100);
        root.addView(progressView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (24 * getResources().getDisplayMetrics().density)));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVisibility(View.GONE);
        // Height 0 with weight 1 makes the WebView take all the height the bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Called after setContentView, so both views exist when the clients are attached.
        setupWebView(webView);
    }

    protected void setupWebView(WebView webView) {
        webView.setWebViewClient(new ActivityWebViewClient(this, (byte) 0));
        webView.setWebChromeClient(new ActivityChromeClient(this, (byte) 0));
        String url = getIntent().getStringExtra("url");
        // With no url extra nothing loads.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * These static accessors let classes in this package read and change private state; they do no
     * checks.
     */
    static MyProgressBar getProgressView(SDKActivity activity) {
        return activity.progressView;
    }

    static WebView getWebView(SDKActivity activity) {
        return activity.webView;
    }

    static void setOnListPage(SDKActivity activity, boolean onList) {
        activity.onListPage = onList;
    }

    static void setIntroUrl(SDKActivity activity, String url) {
        activity.introUrl = url;
    }

    void chooseFile(ValueCallback callback) {
        fileCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // REQUEST_FILE ties the chooser result back to this pick in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE && fileCallback != null) {
            // A cancelled pick or missing data sends null, which still answers the page so it can
            // start another pick. The callback is then cleared so it is answered only once.
            Uri uri = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从试用的应用回来时刷新详情页
        if (!onListPage && introUrl != null) {
            webView.loadUrl(introUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history only on a detail page that has history. On the list
        // page, or with nothing to go back to, default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && !onListPage && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
