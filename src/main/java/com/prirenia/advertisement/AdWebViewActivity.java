/*
 * Full-screen in-app browser for ad links: a title bar, a web view that stays hidden behind a
 * loading row until a page finishes, a divider, and a bar of share, back, reload and forward
 * buttons. onCreate reads the URL extra before buildLayout, which loads that URL or a default page
 * when it is absent. The views are package-visible fields because the click listeners and
 * ButtonStateWebViewClient read and change them, swapping button images as the history allows.
 */
package com.prirenia.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenia.util.view.AssetDrawables;
import com.prirenia.util.view.DensityUtil2;
import com.prirenia.view.ViewFactory;

public class AdWebViewActivity extends Activity {

    /**
     * Built in buildLayout and then passed to setContentView, so it is null until onCreate has run
     * that step.
     */
    private LinearLayout rootLayout;
    LinearLayout loadingLayout;
    WebView webView;
    TextView titleView;
    ImageButton shareButton;
    ImageButton backButton;
    ImageButton forwardButton;
    ImageButton reloadButton;
    /**
     * Filled from the URL intent extra in onCreate; null when the extra is missing.
     */
    String url = null;

    private void buildLayout() {
        rootLayout = ViewFactory.createRootLayout(getApplicationContext());
        //返回按钮头部
        RelativeLayout titleLayout = ViewFactory.createTitleLayout(getApplicationContext());
        ImageView titleBackImage = ViewFactory.createTitleBackImage(getApplicationContext());
        // Ids 1 and 2 go to the back image and the separator, and the same numbers are passed to
        // createSeparatorParams and createTitleParams below; change them together.
        titleBackImage.setId(1);
        titleBackImage.setOnClickListener(new TitleBackClickListener(this));
        titleLayout.addView(titleBackImage, ViewFactory.createTitleBackParams(getApplicationContext()));
        //竖线图标
        View separatorImageView = ViewFactory.createSeparator(getApplicationContext());
        separatorImageView.setId(2);
        titleLayout.addView(separatorImageView, ViewFactory.createSeparatorParams(getApplicationContext(), 1));
        titleView = ViewFactory.createTitleText(getApplicationContext());
        RelativeLayout.LayoutParams titleParams = ViewFactory.createTitleParams(2);
        titleLayout.addView(titleView, titleParams);
        rootLayout.addView(titleLayout);
        //创建WebView 父布局
        FrameLayout webViewLayout = new FrameLayout(this.getApplicationContext());
        // Width -1 is MATCH_PARENT, height -2 is WRAP_CONTENT, and weight 1 lets this frame take
        // the height left between the title bar and the bottom bar.
        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(-1, -2, 1);
        webViewLayout.setLayoutParams(webViewLayoutParams);
        loadingLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams loading = new LinearLayout.LayoutParams(-1, -1);
        loadingLayout.setLayoutParams(loading);
        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.addView(new ProgressBar(getApplicationContext()));
        loadingLayout.addView(ViewFactory.createLoadingText(getApplicationContext(), "加载中"));
        // The loading row is added first and the web view after it in the same FrameLayout, so
        // both share the area and their visibility decides which one shows.
        webViewLayout.addView(loadingLayout);
        //创建WebView
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE loads every page from the network and never from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Without a URL extra the activity falls back to a fixed home page.
        if (url != null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("http://www.adplatform.example");
        }
        webView.setWebViewClient(new AdPageWebViewClient(this));
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(-1, -1);
        webView.setLayoutParams(webViewParams);
        // Kept invisible until ButtonStateWebViewClient.onPageFinished hides the loading row and
        // shows it.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new ButtonStateWebViewClient(this));
        webViewLayout.addView(webView);
        rootLayout.addView(webViewLayout);
        //线条布局
        ImageView line = new ImageView(getApplicationContext());
        // A one-pixel-high, full-width grey divider between the page and the button bar.
        line.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        line.setBackgroundColor(Color.parseColor("#c1c1c1"));
        rootLayout.addView(line);
        // 底部按钮：分享、后退、重新加载、前进
        LinearLayout bottomLinearLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        bottomLinearLayout.setLayoutParams(layoutParams);
        bottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLinearLayout.setBackgroundColor(Color.parseColor("#efefef"));
        //分享
        shareButton = new ImageButton(getApplicationContext());
        // Each of the four buttons uses width WRAP_CONTENT with weight 1, so they share the spare
        // width equally, in the order share, back, reload, forward.
        LinearLayout.LayoutParams share = new LinearLayout.LayoutParams(-2, -2, 1);
        shareButton.setLayoutParams(share);
        // 10 dp of padding on every side, converted to pixels for this screen's density.
        shareButton.setPadding(
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10));
        shareButton.setImageDrawable(AssetDrawables.loadDrawable(
                getApplicationContext(), "btn_Share1.png"));
        // Colour 0 is fully transparent, leaving only the image visible.
        shareButton.setBackgroundColor(0);
        bottomLinearLayout.addView(shareButton);
        // 返回键
        backButton = new ImageButton(getApplicationContext());
        LinearLayout.LayoutParams back = new LinearLayout.LayoutParams(-2, -2, 1);
        backButton.setLayoutParams(back);
        backButton.setPadding(
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10));
        // Back and forward start with their 2 images; ButtonStateWebViewClient switches to the 1
        // images once the page history allows that move.
        backButton.setImageDrawable(AssetDrawables.loadDrawable(
                getApplicationContext(), "btn_GoBack2.png"));
        backButton.setBackgroundColor(0);
        bottomLinearLayout.addView(backButton);
        // 重新加载
        reloadButton = new ImageButton(getApplicationContext());
        LinearLayout.LayoutParams reload = new LinearLayout.LayoutParams(-2, -2, 1);
        reloadButton.setLayoutParams(reload);
        reloadButton.setPadding(
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10));
        reloadButton.setImageDrawable(AssetDrawables.loadDrawable(getApplicationContext(), "btn_Reload1.png"));
        reloadButton.setBackgroundColor(0);
        bottomLinearLayout.addView(reloadButton);
        //前进键
        forwardButton = new ImageButton(getApplicationContext());
        LinearLayout.LayoutParams forward = new LinearLayout.LayoutParams(-2, -2, 1);
        forwardButton.setLayoutParams(forward);
        forwardButton.setPadding(
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10),
                DensityUtil2.dpToPx(getBaseContext(), 10));
        forwardButton.setImageDrawable(AssetDrawables.loadDrawable(
                getApplicationContext(), "btn_Forward2.png"));
        forwardButton.setBackgroundColor(0);
        bottomLinearLayout.addView(forwardButton);
        // Listeners are attached after all four buttons exist; each one receives the activity so
        // it can reach these fields.
        backButton.setOnClickListener(new GoBackClickListener(this));
        forwardButton.setOnClickListener(new GoForwardClickListener(this));
        reloadButton.setOnClickListener(new ReloadClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
        rootLayout.addView(bottomLinearLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // url has to be set before buildLayout, which reads it to pick the first page.
        url = intent.getStringExtra("URL");
        buildLayout();
        setContentView(rootLayout);
    }
}
