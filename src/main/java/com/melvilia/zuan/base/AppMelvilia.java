/*
 * Application subclass that prepares the process for the rest of the app. Its static block
 * installs default refresh header and footer creators for SmartRefreshLayout, and onCreate stores
 * the application context in a static field before running the one-time configuration that reads
 * it. That configuration picks market or test endpoints from a stored preference, hands them to
 * MelviliaTool, starts the stat, DNS and push SDKs and installs a response hook that follows any
 * jumpUrl. onCreate then registers for EventBus push-token events, tracks the last resumed
 * activity, and on API 29 and above asks for an OAID and stores it.
 */
package com.melvilia.zuan.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bun.miitmdid.core.JLibrary;
import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.getmobileinfo.ToolUploadBasic;
import com.melvilia.tool.http.AsyncHttpGet;
import com.melvilia.tool.http.AsyncHttpPost;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.OnIntercept;
import com.melvilia.tool.http.Request;
import com.melvilia.tool.httpdns.HttpDNSManager;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.stat.UmengUtils;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeRecordActivity;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserHeadUtils;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.service.apptime.AppTimeManager;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.MiitHelper;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.melvilia.zuan.utils.huanxin.HuanXinUtil;
import com.melvilia.zuan.utils.push.PushEvent;
import com.melvilia.zuan.utils.push.api.PushApi;
import com.melvilia.zuan.utils.push.xg.XGUtils;
import com.melvilia.zuan.utils.view.DialogUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AppMelvilia extends Application {
    /**
     * Application context set in onCreate; it is null until then, which isAppExists reports, and
     * it is read by changeConfig and the jumpUrl hook.
     */
    public static Context context;
    public static Context applicationContext;
    /**
     * Written only in onActivityResumed, so it holds the most recently resumed activity.
     */
    public static Activity currentActivity;
    /**
     * Created during class initialization and bound to the looper of the thread that first
     * initializes this class.
     */
    private static Handler handler = new Handler(Looper.myLooper());
    /**
     * Static, so only the first onCreate in a process runs initConfig.
     */
    private static boolean isInitConfig = true;     //保证initConfig方法只被调用一次
    public final String PREF_USERNAME = "username";

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Starts from "0" when Config.isTheMarket is true and "1" otherwise, then lets a stored
     * "isMarket" preference override that default; "0" selects the market URLs and avatar path,
     * and any other value selects the test ones. For example, isTheMarket false with nothing
     * stored gives "1" and the test endpoints. It reads preferences through context, so onCreate
     * must have set it first.
     */
    public static void changeConfig() {
        MelviliaTool.isShowLog = Config.isShowLog;
        LD.i("xxx", "初始化地址成功，BASE_URL：" + Config.BASE_URL);
        String tmpStr = Config.isTheMarket ? "0" : "1";
        tmpStr = ToolShareParference.getShare("isMarket", tmpStr, context);
        LD.i("xxx", "初始化地址isMarket:" + tmpStr);
        if (tmpStr.equals("0")) {
            Config.BASE_URL = Config.BASE_URL_MARKET;
            Config.BASE_URL_API = Config.BASE_URL_API_MARKET;
            UserHeadUtils.avatarPath = "syz/data/avatar/";
        } else {
            Config.BASE_URL = Config.BASE_URL_TEST;
            Config.BASE_URL_API = Config.BASE_URL_API_TEST;
            UserHeadUtils.avatarPath = "syz/data/test/";
        }

        // The chosen URLs are copied into MelviliaTool before MelviliaTool.init, so init sees the
        // final values. Calling this again re-copies them and runs init again.
        MelviliaTool.BASE_URL = Config.BASE_URL;
        MelviliaTool.BASE_URL_API = Config.BASE_URL_API;
        MelviliaTool.channel_is_ok_stat=Config.channel_is_ok_stat;
        MelviliaTool.init(context);
    }

    /**
     * Runs setup in a fixed order: image loader, endpoint selection with MelviliaTool.init, Umeng,
     * HTTP DNS, XG push config before XG registration, Umeng sign-in with the current login type
     * and uid, the response hook, then device info.
     */
    public static void initConfig(Application application) {
        ImageLoderConfigUtils.initImageLoderConfig(application);
        changeConfig();
        UmengUtils.initUmengConfig(application);
        HttpDNSManager.getInstance().initHttpDNSConfig(application);
        XGUtils.initConfig(application);
        XGUtils.registerPush(application);

        //友盟信息注册
        UmengUtils.onProfileSignInByLoginType(UserInfo.getInstance().getLoginType(), UserInfo.getInstance().getUid());
        initHttpIntercept();
        ToolUploadBasic.initDeviceInfoMap(application, "", "", "");
    }

    /**
     * 拦截请求结果, 其中带有jumpUrl时跳转到对应页面.
     */
    public static void initHttpIntercept() {
        // One listener serves both GET and POST; each response body is parsed, and a non-empty
        // jumpUrl opens that page from the application context.
        OnIntercept onIntercept = new OnIntercept() {
            @Override
            public void onIntercept(String result) {
                // Parsing or jump failures are caught and printed, so an exception from a
                // malformed response stays inside the hook.
                try {
                    JSONObject jsonObject = JSONUtils.formatJSONObject(result);

                    // optString yields an empty result for an absent key, so absent and blank
                    // jumpUrl values are both skipped.
                    String jumpUrl = jsonObject.optString("jumpUrl");

                    if (!TextUtils.isEmpty(jumpUrl)) {
                        PageJumpUtils.jumpByUrl(context, jumpUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        AsyncHttpGet.setOnIntercept(onIntercept);
        AsyncHttpPost.setOnIntercept(onIntercept);
    }

    public static boolean isAppExists() {
        // True once onCreate has stored the context.
        return context == null ? false : true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Request.init(this);
        // Must come before initConfig, because changeConfig and the jumpUrl hook use this static
        // context.
        context = getApplicationContext();

        WebViewActivity.setOnWebViewCallback(new OnWebViewCallbackImpl());
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册eventbus
        }

        if (isInitConfig) {
            isInitConfig = false;
            initConfig(this);
        }
        //注册服务生命周期监听
        AppTimeManager.getInstance().registerActivityLifecycleCallbacks(this);
        AppTimeManager.getInstance().registerOnKeyDownReceiver(this);

        // Adds the callback that keeps currentActivity updated.
        registerActivityLifecycle();
        AdHelper.getInstance(this).onAppCreate(this);

        DyIdApi.getApi().init(this, "YOUR_DYID_APP_ID", "YOUR_DYID_APP_SECRET");
        HuanXinUtil.init(this);
        //初始化SDK
        try {
            // The OAID lookup runs only on API 29 and above; any exception from it is printed and
            // onCreate carries on.
            if (Build.VERSION.SDK_INT >= 29) {
                JLibrary.InitEntry(context);
                MiitHelper appIdsHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                    @Override
                    public void OnIdsAvalid(@NonNull String oaid) {
                        Log.i("json", "oaid = " + oaid);
                        SPManager.putValue(context, "oaid", oaid);
                    }
                });
                Log.i("json", "oaid = 获取OAID");
                appIdsHelper.getDeviceIds(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Layouts without their own header get a MaterialHeader whose colors come from
                // R.color.sky_blue, resolved through the layout's context; this creator is
                // registered during class initialization, ahead of onCreate.
                return new MaterialHeader(context).setColorSchemeColors(context.getResources().getColor(R.color.sky_blue));
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context);
            }
        });
    }

    /**
     * ThreadMode.ASYNC makes EventBus call this on a background thread separate from the poster.
     * Forwards the push token and its type to PushApi; success and error are only logged.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(PushEvent pushEvent) {
        Log.i("syz", "onMessageEvent");
        PushApi.uploadToken(pushEvent.token, pushEvent.type, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                Log.i("json", "result onMessageEvent = " + result);

            }

            @Override
            public void onError(String content) {
                Log.i("json", "result onMessageEvent = " + content);

            }
        });
    }


    /**
     * 监听生命周期，获取当前activity
     */
    private void registerActivityLifecycle() {
        // Only onActivityResumed does any work; the other callbacks are empty.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }
        });
    }


    /**
     * Hooks handed to WebViewActivity. The two navigation methods share one rule: a logged-out
     * user gets a confirm dialog that opens ActLogin, and only a logged-in user reaches the target
     * screen.
     */
    class OnWebViewCallbackImpl implements WebViewActivity.OnWebViewCallback {

        @Override
        public void startToKeFuActivity(final Activity activity) {
            if (!UserInfo.getInstance().isLogin()) {
                // Confirming starts ActLogin for a result with request code 0 and extra
                // "loginresult" set to "true"; this branch does not call startKeFu afterwards.
                ToolDialog.showTwoBtnDialog("您还没有登录, 马上去登录?", activity, new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ActLogin.class);
                        intent.putExtra("loginresult", "true");
                        activity.startActivityForResult(intent, 0);
                    }
                });
            } else {
                HuanXinUtil.startKeFu(activity);
            }
        }

        @Override
        public void startTotixianjilu(final Activity activity) {
            if (!UserInfo.getInstance().isLogin()) {
                ToolDialog.showTwoBtnDialog("您还没有登录, 马上去登录?", activity, new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ActLogin.class);
                        intent.putExtra("loginresult", "true");
                        activity.startActivityForResult(intent, 0);
                    }
                });
            } else {
                // Logged-in users go straight to ExchangeRecordActivity with a plain
                // startActivity, with no result expected.
                Intent intent = new Intent();
                intent.setClass(activity, ExchangeRecordActivity.class);
                activity.startActivity(intent);
            }
        }


        @Override
        public void jumpToSyzPage(Activity activity, String jumpUrl) {
            // Delegates to the same URL router the jumpUrl hook uses, but with the calling
            // activity as context.
            PageJumpUtils.jumpByUrl(activity, jumpUrl);
        }

        @Override
        public void showWorldCupCountDialog(Activity activity, String msg, String a_url) {
            DialogUtils.showWorldCupCountDialog(activity, msg, a_url);
        }

        @Override
        public void showWorldCupRedDialog(Activity activity, String msg, int count) {
            DialogUtils.showWorldCupRedPacketsDialog(activity, msg, count);
        }
    }
}
