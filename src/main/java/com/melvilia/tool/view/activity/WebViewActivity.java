/*
 * Shows a web page in a WebView, taking the address and title from the launching intent, and adds
 * request headers, pull-to-refresh, error and offline panels, a download bar and a JavaScript
 * bridge named someThing. onCreate reads two query flags from the start URL and inflates the
 * layout, then calls initTitle, initView and initData in that order, because initData uses views
 * that the other two bind. WebViewClient callbacks post WEBVIEW_FINISHED, WEBVIEW_ERROR or NO_WIFI
 * to the main-thread handler, which swaps the visible panels and stops the refresh spinner. Page
 * scripts call bridge methods that, when the current page host matches the start host, do UI work
 * on the main thread or forward to a static OnWebViewCallback registered by the host app. A
 * title-bar menu button slides in and collapses itself after a three-second countdown.
 */
package com.melvilia.tool.view.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.R;
import com.melvilia.tool.StringUtils;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolNetwork;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.dialog.ToolPopSelectTaskSelect;
import com.melvilia.tool.dialog.anim.PopAnimationMoney;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.activity.AboutActivity;
import com.melvilia.tool.download.activity.SettingActivity;
import com.melvilia.tool.download.base.BaseActivity;
import com.melvilia.tool.download.utils.CommonUtils;
import org.xutils.common.util.DensityUtil;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.OKHttpUtils;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.share.ToolShare;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.DownloadButtonBarView;
import com.melvilia.tool.view.WebView4Scroll;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies getActivity and showToast. Each instance owns one WebView
 * and keeps the download bar's package receiver registered from onCreate until onDestroy.
 */
public class WebViewActivity extends BaseActivity {


    private TextView title;
    private ImageView title_close;
    /**
     * Rebuilt on every tap of the expanded menu button; the popup's click handler reads entries
     * from it by position, so it must stay the same list the popup was given.
     */
    List<ToolPopSelectTaskSelect.ItemSelect> listDianwo = new ArrayList<>();

    private View parentLayout;
    private View titleBarLayout;
    private View networkErrorLayout;
    private View noWifiLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView4Scroll myWebView;
    /**
     * Starts as the intent's url extra and is overwritten with each page address in onPageStarted,
     * so the refresh buttons reload the latest page and isOpenedHost compares against it.
     */
    private String url_action = "";
    /**
     * Title taken from the intent; when it is empty, onReceivedTitle fills the title bar from the
     * page instead.
     */
    private String titleText;


    /**
     * Message codes handled by handler; each one also stops the pull-to-refresh spinner if it is
     * running.
     */
    private static final int WEBVIEW_FINISHED = 0;
    private static final int WEBVIEW_ERROR = 1;
    private static final int NO_WIFI = 2;

    private View downloadLayout;
    private DownloadButtonBarView downloadButtonBarView;

    /**
     * Created on the first link the page navigates to, then reused for later links.
     */
    WBIntentUtils wbIntentUtils;

    /**
     * Only the value 1 has an effect: it hides the bar and makes the status bar translucent.
     */
    private int isHideTitle;//1隐藏顶部栏

    /**
     * Only the value 1 makes onResume reload the page, so returning from another screen shows
     * fresh content.
     */
    private int backRefresh;//1 返回刷新

    private ImageView image_title_title;
    private ImageView image_title_title_dianwo;


    /**
     * Static, so one callback serves every instance and stays set after the activity closes; each
     * use checks for null and skips the action when none is registered.
     */
    private static OnWebViewCallback onWebViewCallback;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * the main thread, and all panel changes run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WEBVIEW_FINISHED:
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    break;
                // Hides the page and shows the generic error panel, whose refresh button reloads
                // url_action.
                case WEBVIEW_ERROR:
                    myWebView.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    break;

                // Shown instead of the error panel when onReceivedError finds no network
                // available.
                case NO_WIFI:
                    myWebView.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    break;
            }
        }
    };

    /**
     * Implemented by the host app for screens and dialogs this class does not open itself; each
     * method receives the activity so the implementation can start them from it.
     */
    public interface OnWebViewCallback {

        void startToKeFuActivity(Activity activity);

        void startTotixianjilu(Activity activity);

        void jumpToSyzPage(Activity activity, String url);

        void showWorldCupCountDialog(Activity activity, String title, String content);

        void showWorldCupRedDialog(Activity activity, String title, int count);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Appending an empty string turns a missing extra into the text null instead of a null
            // reference, so later indexOf calls and Uri parsing still get a string.
            url_action = getIntent().getStringExtra("url") + "";

            Uri uri = Uri.parse(url_action);
            // Both flags come from the start URL's own query string; for example a URL ending in
            // ?isHideTitle=1&backRefresh=1 hides the title bar and reloads on every resume.
            isHideTitle = StringUtils.praseToInt(uri.getQueryParameter("isHideTitle"));
            backRefresh = StringUtils.praseToInt(uri.getQueryParameter("backRefresh"));
            if (isHideTitle == 1) {
                // Runs before setContentView; initData later turns off fitsSystemWindows on the
                // parent layout to match.
                setTranslucentStatus(this);
            }
        } catch (Exception e) {
            // Any failure here leaves both flags at 0, so the title bar stays visible and resumes
            // do not reload.
            e.printStackTrace();
        }

        setContentView(R.layout.tool_web_view_activity);

        initTitle();

        initView();

        initData();


        // Paired with unregisterReceiver in onDestroy, which passes the same receiver object.
        DownloadManager downloadManager = DownloadManager.getInstance(getActivity());
        downloadManager.registerReceiver(getActivity(), downloadButtonBarView.packageReceiver);

    }

    /**
     * Sets the title, then either hands a chat-launch link to the system and closes, or shows or
     * hides the title bar according to isHideTitle and starts the first load.
     */
    private void initData() {
        titleText = getIntent().getStringExtra("title");
        LD.i("title:" + titleText);
        title.setText(titleText);
        // Caps the title at ten ems on a single line, ending in an ellipsis when the text is
        // longer.
        title.setMaxEms(10);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine();

        if (url_action.indexOf("dayduobao.html") > -1) {

            isDayDuobao = true;

        }

        LD.i("url:" + url_action);
        // Links containing this marker are not loaded in the page; the system opens them in a
        // matching app, and this screen closes whether or not an app accepts the intent.
        if (url_action.indexOf("mqqwpa") > -1) {
            try {
                ToolDialog.ShowToast(this, "正在启动QQ联系我们,请稍后...");
                Uri uri = Uri.parse(url_action);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                finish();
            } catch (Exception e) {
                ToolDialog.ShowToast(this, "启动QQ对话失败,请安装最新版QQ或联系我们！");
                finish();
            }
        } else {
            if (isHideTitle == 1) {
                titleBarLayout.setVisibility(View.GONE);
                // With the bar gone, content may extend under the transparent status bar set in
                // onCreate.
                parentLayout.setFitsSystemWindows(false);
            } else {
                ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
                titleBarLayout.setVisibility(View.VISIBLE);

            }


            // The spinner shows at once; the WEBVIEW_FINISHED or error message turns it off.
            swipeRefreshLayout.setRefreshing(true);
            loadUrl(url_action);
        }


    }

    /**
     * Used for the first load and for both refresh buttons, and sends the common header string
     * under the single header name headerInfo; links followed inside the page go through the
     * WebView's own navigation instead.
     */
    private void loadUrl(String url) {
        Map<String, String> headMap = new HashMap<>();
        String header = OKHttpUtils.getCommonHeader();
        headMap.put("headerInfo", header);
        myWebView.loadUrl(url, headMap);
    }

    /**
     * Shows the expanded menu button and wires both buttons: tapping the collapsed one slides the
     * expanded one back in, and tapping the expanded one collapses it and opens a popup menu.
     * course_url decides whether the tutorial entry is offered and is the page that entry opens.
     */
    private void showDianWoView(final String course_url) {
        image_title_title.setVisibility(View.GONE);
        image_title_title_dianwo.setVisibility(View.VISIBLE);
        image_title_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chulaiba();
            }
        });
        image_title_title_dianwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yincangba();
                // Cleared first so repeated taps do not append duplicate entries.
                listDianwo.clear();
                // With an empty course_url the list has three entries instead of four, so
                // positions shift; the click handler therefore matches on drawableId rather than
                // on position.
                if (!TextUtils.isEmpty(course_url)) {
                    listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("图文教程", "快捷的完成任务就是这么简单", R.drawable.tak_deail_gonglue));
                }
                listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("帮助中心", "在这里能找到你不明白的答案", R.drawable.tak_deail_help));
                listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("玩家QQ群", "千人玩家群，你不在孤单一人", R.drawable.tak_deail_qq));
                listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("在线客服", "1对1的为您服务，让您赚更多", R.drawable.tak_deail_kefu));
                ToolPopSelectTaskSelect pop = new ToolPopSelectTaskSelect(getActivity(), listDianwo);
                pop.show();
                pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        ToolPopSelectTaskSelect.ItemSelect item = listDianwo.get(position);
                        // Matching on the icon id keeps each action tied to its own entry,
                        // whichever entries are present.
                        if (item.drawableId == R.drawable.tak_deail_gonglue) {
                            WebViewActivity.launch(getActivity(), "图文教程", course_url);//图文教程
                        } else if (item.drawableId == R.drawable.tak_deail_help) {
                            WebViewActivity.launch(getActivity(), "帮助中心", MelviliaTool.BASE_URL_API + "faq/index.html");//帮助中心
                        } else if (item.drawableId == R.drawable.tak_deail_qq) {
                            //玩家QQ群
                            AboutActivity.joinQQGroup(getActivity());
                        } else if (item.drawableId == R.drawable.tak_deail_kefu) {
                            // With no callback registered, the support entry does nothing.
                            if (onWebViewCallback != null) {
                                onWebViewCallback.startToKeFuActivity(getActivity());
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Slides the expanded button 200 pixels to the right while fading it out over 100 ms, then
     * swaps it for the collapsed button when the animation ends. It also cancels any running
     * countdown, so a tap before the timer ends stops the automatic collapse.
     */
    private void yincangba() {
        Animation trans_in = new TranslateAnimation(0f, 200, 0, 0f);
        trans_in.setInterpolator(new AccelerateDecelerateInterpolator());
        trans_in.setDuration(100);

        Animation alpha_in = new AlphaAnimation(1f, 0f);
        alpha_in.setDuration(100);

        // Passing true makes the set's own interpolator apply to both child animations.
        AnimationSet inset = new AnimationSet(true);
        inset.addAnimation(trans_in);
        inset.addAnimation(alpha_in);

        image_title_title_dianwo.startAnimation(inset);
        // The listener is attached after startAnimation but still receives onAnimationEnd, because
        // the animation only advances on later frames.
        inset.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image_title_title.setVisibility(View.VISIBLE);
                image_title_title_dianwo.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cancleAlarm();
    }

    /**
     * The reverse of yincangba: slides the expanded button in from 200 pixels to the right while
     * fading it in, then restarts the three-second auto-collapse timer.
     */
    private void chulaiba() {


        Animation trans_out = new TranslateAnimation(200, 0f, 0, 0f);
        trans_out.setInterpolator(new AccelerateDecelerateInterpolator());
        trans_out.setDuration(100);

        Animation alpha_out = new AlphaAnimation(0f, 1f);
        alpha_out.setDuration(100);

        AnimationSet outset = new AnimationSet(true);
        outset.addAnimation(trans_out);
        outset.addAnimation(alpha_out);

        image_title_title_dianwo.startAnimation(outset);

        // Visibility switches at once rather than when the animation ends, so the expanded button
        // is drawn for the whole slide.
        image_title_title_dianwo.setVisibility(View.VISIBLE);
        image_title_title.setVisibility(View.GONE);

        startAlarm();

    }

    /**
     * Seconds before the expanded button collapses by itself.
     */
    int TIME_OUT = 3;
    /**
     * Seconds left in the countdown, logged at each start; it is set to TIME_OUT, lowered by one
     * on every tick and reset to 0 when the timer finishes.
     */
    private int timeOut = 0;
    private CountDownTimer timer;

    /**
     * Cancels any running timer first, so a second call restarts one countdown instead of running
     * two. With TIME_OUT at 3, the timer runs for 3000 ms with 1000 ms ticks and then calls
     * yincangba.
     */
    private void startAlarm() {
        Log.i("xx", "startAlarm:" + timeOut);
        cancleAlarm();
        timeOut = TIME_OUT;
        timer = new CountDownTimer(TIME_OUT * 1000, 1 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                timeOut = timeOut - 1;
            }

            @Override
            public void onFinish() {
                timeOut = 0;
                yincangba();
            }
        };
        timer.start();
    }

    /**
     * Setting the field to null means repeat calls from yincangba, startAlarm and onDestroy do
     * nothing once the timer is gone.
     */
    private void cancleAlarm() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }




    /**
     * On Lollipop and later, lays content out under a fully transparent status bar; on KitKat,
     * sets the translucent status and navigation flags instead; on older versions nothing changes.
     * It works on whichever activity is passed in.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            //让应用的主体内容占用系统状态栏的空间
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            int flagTranslucentNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            attributes.flags |= flagTranslucentStatus;
            attributes.flags |= flagTranslucentNavigation;
            window.setAttributes(attributes);
        }
    }

    /**
     * Back goes through onBackPressed, which steps back through page history first, while the
     * close button finishes at once; showOrHideClose later decides whether the close button is
     * visible.
     */
    private void initTitle() {
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title = ((TextView) findViewById(R.id.title_text));
        findViewById(R.id.title_right_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_right_text).setVisibility(View.GONE);
        title_close = ((ImageView) findViewById(R.id.title_close));
        title_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Binds the views, wires the two refresh buttons, then configures the WebView: its settings,
     * the bridge, downloads, the chrome client, and a navigation client that tracks the current
     * URL and reports errors to the handler.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        parentLayout=findViewById(R.id.parent_layout);
        titleBarLayout = findViewById(R.id.layout_title);
        networkErrorLayout = findViewById(R.id.layout_error);
        noWifiLayout = findViewById(R.id.layout_no_wifi);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        downloadLayout = findViewById(R.id.download_layout);
        downloadButtonBarView = (DownloadButtonBarView) findViewById(R.id.download_btn_view);
        myWebView = (WebView4Scroll) findViewById(R.id.webview1);

        image_title_title = (ImageView) findViewById(R.id.image_title_title);
        image_title_title_dianwo = (ImageView) findViewById(R.id.image_title_title_dianwo);

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearView blanks the old content before the new load starts.
                myWebView.clearView();
                loadUrl(url_action);
            }
        });

        findViewById(R.id.no_wifi_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWebView.clearView();
                loadUrl(url_action);
            }
        });

        // Pull-to-refresh is allowed only when the child is scrolled to its top; any positive
        // scrollY means the gesture scrolls the page instead.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                if (child.getScrollY() > 0) {
                    return true;
                }
                return false;
            }
        });
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setSupportMultipleWindows(true);
        myWebView.getSettings().setBuiltInZoomControls(false);//不支持缩放
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // With no cache, every load and reload fetches from the network.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes the @JavascriptInterface methods of DemoJavaScriptInterface to page scripts
        // under the name someThing.
        myWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "someThing");
        myWebView.setDownloadListener(new MyWebViewDownLoadListener());
        // 重写WebChromeClient
        myWebView.setWebChromeClient(new WebViewChromeClient());
        // 重写WebViewClient
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each new page, so url_action is the page the refresh buttons reload and
                // the address isOpenedHost checks.
                url_action = url;
                // Clears any error or offline panel left over from an earlier failed load.
                myWebView.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(true);

                showOrHideClose();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // A fixed return address closes the screen instead of loading.
                if ("http://www.duiba.com.cn/mobile/index?dbbackroot".equals(url)) {
                    finish();
                    return true;
                }
                if (wbIntentUtils == null) {
                    wbIntentUtils = new WBIntentUtils(getActivity());
                }
                // Links that an app handles are consumed here and not loaded in the page.
                if (wbIntentUtils.shouldOverrideUrlLoadingByApp(view, url)) {
                    return true;

                }
                // tel: links are neither loaded in the page nor passed on.
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    return true;

                }
                showOrHideClose();
                // Returning false lets the WebView load the link itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Finishing only stops the spinner; it does not hide an error panel shown for this
                // load.
                Message msg = new Message();
                msg.what = WEBVIEW_FINISHED;
                handler.sendMessage(msg);
                showOrHideClose();
            }

            // The panel depends on whether any network is available: with no connection the result
            // is NO_WIFI, and a failure while a network is up gives WEBVIEW_ERROR.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Message msg = new Message();
                if (!ToolNetwork.isNetworkAvaliable(WebViewActivity.this)) {
                    msg.what = NO_WIFI;
                } else {
                    msg.what = WEBVIEW_ERROR;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onReceivedSslError(final WebView webView, SslErrorHandler handler, SslError error) {
                // 证书无效时取消加载
                handler.cancel();
            }

            // Logs every requested resource address, then returns the default result so the
            // WebView fetches it normally; the WebView calls this off the main thread.
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
                Log.i("json", "url = " + url);

                return super.shouldInterceptRequest(webview, url);
            }
        });
        // Returning false leaves long presses to the WebView's default handling.
        myWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // Pull-to-refresh reloads the current page with WebView.reload rather than with loadUrl.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myWebView.reload();
            }
        });

        // The spinner comes to rest 30 dp below the top, converted to pixels.
        swipeRefreshLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(30));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

    }

    /**
     * Called when a page starts, when a link is followed and when a page finishes. The close
     * button appears only when there is history to go back through, because on the first page back
     * already closes the screen.
     */
    private void showOrHideClose() {
        if (myWebView.canGoBack()) {
            title_close.setVisibility(View.VISIBLE);
        } else {
            title_close.setVisibility(View.GONE);

        }
    }

    boolean isDayDuobao = false;
    boolean isHide = false;

    @Override
    public void onBackPressed() {
        // The hardware back key and the title back button both step back through page history
        // until none is left, then close.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            finish();
        }
    }


    /**
     * Walks dir depth-first, deleting any entry whose last-modified time in milliseconds is below
     * numDays, and returns how many deletions succeeded. numDays is compared directly with
     * lastModified, so the caller passes a timestamp; with System.currentTimeMillis(), every entry
     * modified before now is removed. A directory that still holds a newer file fails to delete
     * and is not counted. Null or non-directory input returns 0.
     */
    private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * Resumes the WebView paused in onPause. With backRefresh at 1, every return to the screen
     * also reloads, including the first resume right after the initial load started in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myWebView.onResume();
        if (backRefresh == 1) {
            myWebView.reload();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        myWebView.onPause();
    }

    /**
     * Cancels the countdown so yincangba cannot run after teardown, stops and destroys the
     * WebView, then unregisters the receiver registered in onCreate before calling super.
     */
    @Override
    public void onDestroy() {
        cancleAlarm();
        myWebView.stopLoading();// 停止加载
        myWebView.destroy();// 释放资源

        DownloadManager downloadManager = DownloadManager.getInstance(getActivity());
        downloadManager.unregisterReceiver(getActivity(), downloadButtonBarView.packageReceiver);

        super.onDestroy();
    }

    /**
     * Puts title and url in the extras that onCreate and initData read; FLAG_ACTIVITY_NEW_TASK
     * lets callers pass a context that is not an activity.
     */
    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setClass(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 处理网页标题、缓存超限和 JS 弹窗
     */
    class WebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        /**
         * Used only when the launcher gave no title; a page without a title shows a fixed fallback
         * label.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (TextUtils.isEmpty(titleText)) {
                WebViewActivity.this.title.setText(TextUtils.isEmpty(title) ? "内容详情" : title);
            }
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            // Each time the app cache quota is reached, clears the app's cache directory, using
            // the current time as the cutoff so everything modified before now is deleted.
            clearCacheFolder(getCacheDir(), System.currentTimeMillis());
        }

        /**
         * Shows the alert text in a one-button dialog and returns true, so the WebView shows no
         * alert of its own. The result is confirmed both from the button and on dismissal, so the
         * page script resumes however the dialog closes.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            Dialog dialog = ToolDialog.showOneBtnDialogCenter(message, getActivity(), "确定", new ToolDialog.IDialogOkOnlickListener() {
                @Override
                public void onclick(View v) {
                    if (result != null) {
                        result.confirm();
                    }
                }
            });
            if (dialog != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (result != null) {
                            result.confirm();
                        }
                    }
                });
            }
            return true;
        }

    }

    /**
     * Bridge calls are answered only while the page is on the host of the page this screen was
     * opened with; a page on another host that the user went on to gets nothing.
     */
    private boolean isOpenedHost() {
        // For example, if the screen started on host A and a link led to host B, url_action holds
        // B, the hosts differ, and bridge calls return early; a start URL with no host compares
        // null with null, which counts as equal.
        return TextUtils.equals(Uri.parse(url_action).getHost(), Uri.parse(getIntent().getStringExtra("url") + "").getHost());
    }

    /**
     * Bridge methods run on a WebView background thread, so the ones that touch views or start
     * screens post to the main thread with runOnUiThread; each method first checks isOpenedHost
     * and returns early, or returns "0", when the check fails.
     */
    class DemoJavaScriptInterface {

        @JavascriptInterface
        public void startBrowser(final String webUrl) {
            if (!isOpenedHost()) {
                return;
            }
            Log.i("Test", "hello world");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hands the address to the system as a view intent, so whichever app matches
                    // it opens it.
                    Uri uri = Uri.parse(webUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });

        }

        @JavascriptInterface
        public void copy(String infoStr) {
            if (!isOpenedHost()) {
                return;
            }
            // Shows a toast, copies the text to the clipboard, then opens the share panel with the
            // same text through share, which checks the host again and posts to the main thread.
            ToolDialog.ShowToast(WebViewActivity.this, "复制成功");
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cmb.setText(infoStr); //将内容放入粘贴管理器
            share(infoStr);
        }

        @JavascriptInterface
        public void share(final String infoStr) {
            if (!isOpenedHost()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToolShare.ItemShare item = new ToolShare.ItemShare();
                    // Uses the saved login avatar as the share logo when one is stored.
                    String avatar = ToolFile.getShare("avatar", "", getApplicationContext(), ToolShareParference.SHARE_FILE_NAME_LOGIN);
                    if (!TextUtils.isEmpty(avatar)) {
                        item.url_logo = avatar;
                    }
                    item.content = infoStr;
                    new ToolShare(WebViewActivity.this, item).showAsDropDown();
                }
            });
        }

        @JavascriptInterface
        public void startToKeFu() {
            if (!isOpenedHost()) {
                return;
            }
            if (onWebViewCallback != null) {
                onWebViewCallback.startToKeFuActivity(WebViewActivity.this);
            }
        }

        @JavascriptInterface
        public void startToFeedback() {
            if (!isOpenedHost()) {
                return;
            }
            SettingActivity.startFeedbackActivity(WebViewActivity.this);
        }

        @JavascriptInterface
        public void startTotixianjilu() {
            if (!isOpenedHost()) {
                return;
            }
            if (onWebViewCallback != null) {
                onWebViewCallback.startTotixianjilu(WebViewActivity.this);
            }
        }


        @JavascriptInterface
        public void startToSyzAppPage(final String url) {
            if (!isOpenedHost()) {
                return;
            }
            // Skipped while the activity is finishing, so no jump starts from a closing screen.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (onWebViewCallback != null) {
                        try {
                            // syzType in the target URL selects an analytics event: 1 and 8 each
                            // log their own event, and other values log none; parse errors are
                            // caught so the jump still happens.
                            int praseToInt = StringUtils.praseToInt(Uri.parse(url).getQueryParameter("syzType"));
                            if (praseToInt == 1) {//去认知
                                EventUtils.onEvent(getActivity(), "world_cup_go_to_know");
                            } else if (praseToInt == 8) {//去兑换
                                EventUtils.onEvent(getActivity(), "world_cup_exchange");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onWebViewCallback.jumpToSyzPage(getActivity(), url);
                    }
                }
            });
        }

        @JavascriptInterface
        public void shareWithJson(final String shareWithJsonStr) {
            if (!isOpenedHost()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EventUtils.onEvent(getActivity(), "world_cup_share");
                        // The event is logged before parsing; optString and optInt turn missing
                        // keys into empty strings and 0, and malformed JSON is caught, so no panel
                        // appears.
                        JSONObject jsonObject = new JSONObject(shareWithJsonStr);
                        ToolShare.ItemShare item = new ToolShare.ItemShare();
                        item.title = jsonObject.optString("shareTitle");
                        item.content = jsonObject.optString("shareContent");
                        item.url = jsonObject.optString("shareWebUrl");
                        item.url_logo = jsonObject.optString("shareImageUrl");
                        item.isShareImg = jsonObject.optInt("sharepyq");
                        new ToolShare(getActivity(), item, 1).showAsDropDown2();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 显示隐藏下载按钮
         */
        @JavascriptInterface
        public void showDownloadView(final int isShow, final String jsonData) {
            if (!isOpenedHost()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only 1 shows the bar; jsonData is turned into a string map for it, and if
                    // parsing fails the bar shows without new data.
                    if (isShow == 1) {
                        downloadLayout.setVisibility(View.VISIBLE);

                        try {
                            Map<String, String> data = JSONUtils.getMap(jsonData);
                            downloadButtonBarView.initDownloadData(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        downloadLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * 是否显示右上角按钮
         */
        @JavascriptInterface
        public void showRightView(final int show, final String course_url) {
            if (!isOpenedHost()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1 shows the expanded menu button and starts the auto-collapse countdown; any
                    // other value hides both buttons.
                    if (show == 1) {
                        showDianWoView(course_url);
                        startAlarm();
                    } else {
                        image_title_title.setVisibility(View.GONE);
                        image_title_title_dianwo.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * 查询某个app是否已安装
         *
         * @param packageName
         * @return 1 已安装，0 未安装
         */
        @JavascriptInterface
        public String hasAppInstalled(String packageName) {
            // Returns strings rather than booleans; "0" also comes back when the host check fails,
            // so the page cannot tell a refusal from a missing app.
            if (!isOpenedHost()) {
                return "0";
            }
            boolean hasApp = CommonUtils.isAppInstalled(getActivity(), packageName);
            return hasApp ? "1" : "0";
        }

        @JavascriptInterface
        public void dropGoldCoin() {
            if (!isOpenedHost()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The coin animation is anchored to the title bar's right text view.
                    new PopAnimationMoney(getActivity()).showAsDropDown(findViewById(R.id.title_right_text));
                }
            });
        }

        @JavascriptInterface
        public void back() {
            if (!isOpenedHost()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the screen on the main thread.
                    getActivity().finish();
                }
            });
        }

        @JavascriptInterface
        public void showWorldCupCountDialog(final String title, final String shareJsonStr) {
            if (!isOpenedHost()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (onWebViewCallback != null) {
                        onWebViewCallback.showWorldCupCountDialog(getActivity(), title, shareJsonStr);
                    }
                }
            });

        }

        @JavascriptInterface
        public void showWorldCupRedDialog(final String title, final int status) {
            if (!isOpenedHost()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (onWebViewCallback != null) {
                        EventUtils.onEvent(getActivity(), "world_cup_red_packets");
                        onWebViewCallback.showWorldCupRedDialog(getActivity(), title, status);
                    }
                }
            });

        }

        @JavascriptInterface
        public void finishWebView() {
            if (!isOpenedHost()) {
                return;
            }
            // Calls finish directly from the bridge thread, whereas back posts to the main thread
            // first.
            finish();
        }

        @JavascriptInterface
        public void startAlipayAppWithText(final String text) {
            if (!isOpenedHost()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.copyClipboardWithText(getActivity(), text);
                    // The target app is found by a fixed package name; the text is copied first so
                    // it is already on the clipboard when the app opens, and a toast appears
                    // instead when the app is missing.
                    boolean alipayAppInstalled = CommonUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone");
                    if (alipayAppInstalled) {
                        CommonUtils.startApp(getActivity(), "com.eg.android.AlipayGphone");
                    } else {
                        showToast("请先安装支付宝");
                    }
                }
            });
        }

        /**
         * 复制到剪贴板
         * @param clipboardText
         */
        @JavascriptInterface
        public void copyClipboard(String clipboardText) {
            if (!isOpenedHost()) {
                return;
            }
            // Copies without a toast and without opening the share panel, unlike copy.
            CommonUtils.copyClipboardWithText(getActivity(), clipboardText);
        }
    }

    /**
     * Downloads are not saved inside the app; the file address goes to the system as a view
     * intent, and the other arguments are ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Replaces any earlier callback; because the field is static, the new one applies to screens
     * already open and to later ones alike.
     */
    public static void setOnWebViewCallback(OnWebViewCallback callback) {
        onWebViewCallback = callback;
    }

}
