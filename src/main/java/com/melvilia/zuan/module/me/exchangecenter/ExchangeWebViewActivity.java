/*
 * Shows the web page for one exchange category inside a WebView. On create it reads the category
 * from the intent and sets up the WebView and both retry buttons. It then asks the server for the
 * page address, sending the user's id, mobile, app version and category type. A successful reply
 * loads the returned url. Any other reply shows an error page whose retry action depends on the
 * code kept in responseCode. WebView callbacks post messages to the handler, which switches among
 * the loading, error and no-network layouts, and htmlUrl holds the address every retry path
 * reuses.
 */
package com.melvilia.zuan.module.me.exchangecenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.ToolNetwork;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.download.service.DownloadService;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeCategory;
import com.melvilia.zuan.module.me.login.msn.msnvoice.VoiceCodeUtils;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.huanxin.HuanXinUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExchangeWebViewActivity extends BaseActivity {
    /**
     * Starts at 1 but is replaced in initView by the category's type, then sent as "exchangetype"
     * in requestExchangeUrl.
     */
    public int exchangeType = 1;
    private String htmlUrl;
    private WebView myWebView;
    private View networkErrorLayout, commonLoadingLayout, wifiRefresh, noWifiLayout;
    /**
     * While false, shouldOverrideUrlLoading loads the intercepted link itself; it is reset to
     * false after each intercepted link.
     */
    private boolean isEnter;
    /**
     * The three message codes below are posted by the WebViewClient and switched on in handler.
     */
    private static final int WEBVIEW_FINISHED = 0;
    private static final int WEBVIEW_ERROR = 1;
    private static final int NO_WIFI = 2;
    /**
     * Checked by loadUrl so that an HTTP reply or retry arriving after onDestroy does not load
     * into the destroyed WebView.
     */
    private boolean isDestroy = false;
    private ExchangeCategory category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_web_view_activity);
        initView();
        // Must run after initView, which sets exchangeType and finds the layouts this request
        // shows and hides.
        requestExchangeUrl();
        isDestroy = false;
    }


    private void initView() {
        // The "category" extra must be present, because the request type and the title bar text
        // both come from it.
        category = (ExchangeCategory) getIntent().getSerializableExtra("category");
        exchangeType = category.getType();
        String title = category.getName();
        TitleBarManager.newInstance(this).setTitle(title).setBack().setStatusBarColor();
        networkErrorLayout = findViewById(R.id.layout_error);
        commonLoadingLayout = findViewById(R.id.layout_loading);
        noWifiLayout = findViewById(R.id.layout_no_wifi);

        wifiRefresh = findViewById(R.id.no_wifi_refresh);
        myWebView = (WebView) findViewById(R.id.webview1);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().supportMultipleWindows();
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each started address so the retry buttons reload the page that was
                // loading when an error arrived.
                htmlUrl = url;
                myWebView.setVisibility(View.VISIBLE);
                commonLoadingLayout.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("url", "webUrl = " + url);
                // An exact match on this address closes the activity instead of navigating to it.
                if ("http://www.duiba.com.cn/mobile/index?dbbackroot".equals(url)) {
                    finish();
                    return true;
                }

                // Links starting with "tel:" are consumed and nothing is opened.
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    return true;
                }

                // Other links are loaded through loadUrl, which clears the view and honours
                // isDestroy; returning true keeps the WebView from loading them a second time.
                if (!isEnter) {
                    loadUrl(url);
                }
                isEnter = false;
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // UI changes go through the handler, and a finished page only hides the loading
                // layout.
                Message message = new Message();
                message.what = WEBVIEW_FINISHED;
                handler.sendMessage(message);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Message message = new Message();
                // Connectivity is checked at the moment of the error to pick the no-network layout
                // over the generic error layout.
                if (!ToolNetwork.isNetworkAvaliable(getActivity())) {
                    message.what = NO_WIFI;
                } else {
                    message.what = WEBVIEW_ERROR;
                }
                handler.sendMessage(message);
            }

        });

        // Returning true consumes long presses, so the WebView's default long-press handling never
        // runs.
        myWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The retry action depends on the last server reply code. Codes 1, 2 and 3 each call their
        // own helper. Any other value, including the initial -1, refetches the address when
        // htmlUrl is empty and otherwise reloads htmlUrl.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (responseCode == 1){//跳转更新
                    DownloadService.checkAppVersionTwoBtnDialog(getActivity());
                } else if (responseCode == 2){
                    HuanXinUtil.startKeFu(getActivity());
                } else if (responseCode == 3){
                    VoiceCodeUtils.startVoiceCode(getActivity(), null);
                } else {
                    if (TextUtils.isEmpty(htmlUrl)) {
                        requestExchangeUrl();
                    } else {
                        loadUrl(htmlUrl);
                    }
                }
            }
        });

        // The no-network retry reloads htmlUrl unconditionally and does not ask the server again.
        wifiRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(htmlUrl);
            }
        });
    }


    private void loadUrl(String url) {
        if (!isDestroy) {
            // Clearing first keeps the previous page from showing while the next address loads.
            myWebView.clearView();
            myWebView.loadUrl(url);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WEBVIEW_FINISHED:
                    // Only the loading layout needs hiding, because onPageStarted already hid both
                    // error layouts.
                    commonLoadingLayout.setVisibility(View.GONE);
                    break;
                case WEBVIEW_ERROR:
                    commonLoadingLayout.setVisibility(View.GONE);
                    myWebView.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    break;
                case NO_WIFI:
                    commonLoadingLayout.setVisibility(View.GONE);
                    myWebView.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stays -1 until the first reply arrives, then holds that reply's code for the retry listener.
     */
    private int responseCode = -1;

    /**
     * Shows the loading page and sends a GET with the user and category parameters to the address
     * HttpUrl gives for key 1071.
     */
    public void requestExchangeUrl() {
        showOrHideLoadPage(View.VISIBLE);
        showOrHideErrorPage(View.GONE);
        Map<String, String> params = new HashMap<>();
        String uid = UserInfo.getInstance().getUid();
        params.put("uid", uid);
        params.put("exchangetype", exchangeType + "");
        params.put("vercode", Tools.getVersionCode(getActivity()));
        params.put("mobile", UserInfo.getInstance().getMobile());
        ToolHttp.doget(params, HttpUrl.getInstance().getUrl(1071), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                // Stored before branching so that a later retry tap acts on this reply's code.
                responseCode = ToolJson.getResponseCode(response);
                if (ToolJson.isResponseOK(response)) {
                    JSONObject json = ToolJson.formatJSONObject(response);
                    // When "url" is absent, htmlUrl becomes empty, so the next retry calls
                    // requestExchangeUrl again instead of reloading.
                    htmlUrl = json.optString("url") + "";
                    loadUrl(htmlUrl);
                } else if (ToolJson.getResponseCode(response) == 1) {//更新
                    showErrorPage(response);
                    setRefreshText("立即升级");
                } else if (ToolJson.getResponseCode(response) == 2) {//联系客服
                    showErrorPage(response);
                    setRefreshText("联系客服");
                } else if (ToolJson.getResponseCode(response) == 3) {//语音验证
                    showErrorPage(response);
                    setRefreshText("立即验证");
                } else {
                    showErrorPage(response);
                }
            }

            @Override
            public void onError(String response) {
                // A failed request shows the error page with no message and leaves responseCode
                // unchanged.
                showOrHideLoadPage(View.GONE);
                showOrHideErrorPage(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the server message twice, as the error page tip and as a toast.
     */
    private void showErrorPage(String response) {
        showOrHideLoadPage(View.GONE);
        showOrHideErrorPage(View.VISIBLE);
        setErrorTips(ToolJson.getResponseMessage(response));
        ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(response));
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity outright rather than stepping back through the WebView's
        // history.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the WebView so that its page pauses and resumes with
        // the activity.
        myWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        myWebView.onPause();
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and isDestroy is set before destroy, so late callbacks and replies
        // skip loadUrl.
        myWebView.stopLoading();
        isDestroy = true;
        myWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When result 100001 returns OK, the page is refetched if no address is known and
        // otherwise reloaded.
        if (requestCode == 100001 && resultCode == RESULT_OK) {
            if (TextUtils.isEmpty(htmlUrl)) {
                requestExchangeUrl();
            } else {
                myWebView.clearView();
                loadUrl(htmlUrl);
            }
        }
    }
}
