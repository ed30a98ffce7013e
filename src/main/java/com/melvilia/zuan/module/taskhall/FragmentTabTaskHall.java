/*
 * Builds the task-hall home tab: a header with balance, today's income, exchanges and sign-in; a
 * banner; an advert slot; a two-row ticker of completed tasks; a horizontal strip of the user's
 * own tasks; and a pager of TaskListFragment tabs inside a ScrollableLayout. onCreateView inflates
 * the root once and posts the startup work 30 ms later. doPostDate loads the main hall data and,
 * on success, requests the advert and the ticker data. setItemUserTasks starts a background thread
 * that sends message 0 to the WeakHandler every 2 s, and each message animates one ticker step.
 * Login-gated clicks start login with a request code, and onActivityResult replays the click.
 */
package com.melvilia.zuan.module.taskhall;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.StringUtils;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.activity.DownloadManagerActivity;
import com.melvilia.tool.download.activity.SettingActivity;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.utils.Constant;
import com.melvilia.tool.download.utils.FileUtils;
import org.xutils.common.Callback;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.gettongji.ToolTJDB;
import com.melvilia.tool.http.HttpExceptionUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.Request;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.json.DataResult;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.json.ToolJson;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.autoscrollviewpager.AutoScrollViewPager;
import com.melvilia.tool.view.gifview.GifView;
import com.melvilia.tool.view.listview.HorizontalListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.me.ActInOutRecodList;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeCenterActivity1;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeRecordActivity;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.signin.ActSignIn;
import com.melvilia.zuan.module.request.ShituActivity;
import com.melvilia.zuan.module.taskhall.api.TaskApi;
import com.melvilia.zuan.module.taskhall.entity.TabInfo;
import com.melvilia.zuan.module.taskhall.hall.adapter.BannerAdapter;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.HallEnum;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHall;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemUserTask;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemUserTaskBean;
import com.melvilia.zuan.module.taskhall.hall.adapter.viewholder.AdapterAppHorizon;
import com.melvilia.zuan.module.taskhall.mailcenter.MailCenterActivity;
import com.melvilia.zuan.module.taskhall.mailcenter.api.MailCenterApi;
import com.melvilia.zuan.module.taskhall.noviceexclusive.NoviceExclusiveActivity;
import com.melvilia.zuan.module.taskhall.noviceexclusive.NoviceGuideActivity;
import com.melvilia.zuan.module.taskhall.oneyuantask.OneYuanTaskActivity;
import com.melvilia.zuan.module.taskhall.redbag.RedBagUtils;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.DateFormatUtils;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.melvilia.zuan.utils.WeakHandler;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.melvilia.zuan.utils.money.IMoneyChanged;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;
import com.melvilia.zuan.utils.view.DialogUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Acts as the click listener for the header views, dispatched by view id in onClick. It is also
 * the IMoneyChanged callback, which redraws the header whenever ToolUpdateMoney reports a new
 * balance.
 */
public class FragmentTabTaskHall extends BaseFragment implements View.OnClickListener, IMoneyChanged {
    /**
     * Request codes passed to startActivityForResult when a login prompt is accepted.
     * onActivityResult switches on them to decide which view's click to replay once the login
     * returns RESULT_OK.
     */
    public static final int FRAGMENTHALL_SIGN_LOGIN         = 100;
    public static final int FRAGMENTHALL_ZUAN_LOGIN         = 101;
    public static final int FRAGMENTHALL_DETAIL_LOGIN       = 102;
    public static final int FRAGMENTHALL_JINRISHOURU_LOGIN  = 103;
    public static final int FRAGMENTHALL_YIDUIHUAN_LOGIN    = 104;
    public static final int FRAGMENTHALL_YAOQINGMA_LOGIN    = 105;
    public static final int FRAGMENTHALL_ONEYUAN_LOGIN      = 106;
    public static boolean hasNewVersion;
    /**
     * Inflated on the first onCreateView and reused on every later call, so listeners, adapters
     * and loaded data survive when the fragment's view is recreated.
     */
    public View root;
    private ViewPager tabViewPager;
    private SlidingTabLayout tablayout;
    private TabPagerAdapter tabPagerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollableLayout scrollableLayout;
    private View layoutTitle;
    private TextView tv_tips;
    private TextView refresh;
    private View commonLoadingLayout;
    private View networkErrorLayout;

    private TextView tv_jinrishouru;
    private TextView tv_shuaxinzhong;
    private TextView redCircle;
    /**
     * Kept as text because doPostDate stores the response's invitation_status by appending an
     * empty string to it.
     */
    private String invitation_status = "0";
    private String invitation_tips = "";
    private TextView tv_chenggongduihuan;
    private View layout_tips_title_num;
    private TextView tv_tips_title_num;


    /**
     * The one-yuan entry; onResume and oneYuanLayoutShowOrHide switch its visibility, and
     * onActivityResult replays its click after login.
     */
    View oneYuanLayout;
    private TextView tv_zongyue_nums;
    private TextView tv_qiandao_tips;
    private String userid;
    /**
     * Sign-in destination taken from the last successful doPostDate response; it stays null until
     * that response arrives, and the sign-in click passes it to PageJumpUtils.jumpByUrl.
     */
    private String signJumpUrl;

    private LayoutInflater inflater;

    /**
     * 底部tab内容
     */
    private ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();

    /**
     * 底部tab数据
     */
    private List<TabInfo> tabInfoList = new ArrayList<TabInfo>();

    //轮播图
    private View bannerLayout;
    private AutoScrollViewPager autoScrollViewPager;

    /**
     * Throttle for manual balance refreshes: startAlarm sets timeOut to TIME_OUT and each timer
     * tick lowers it by one. The balance click is refused while timeOut is 1 or more, so with
     * TIME_OUT 8 and one-second ticks the lockout lasts about eight seconds.
     */
    private CountDownTimer timer;
    int TIME_OUT = 8;
    private int timeOut = 0;
    private void startAlarm() {
        Log.i("xx", "startAlarm:" + timeOut);
        // Cancels the previous timer so that two timers never decrement the shared timeOut at the
        // same time.
        if (timer != null) {
            timer.cancel();
        }
        timeOut = TIME_OUT;
        // Runs for (8 + 1) * 1000 = 9000 ms with a 1000 ms interval, one second longer than
        // TIME_OUT, so enough ticks occur to bring timeOut from 8 down to 0.
        timer = new CountDownTimer((TIME_OUT + 1) * 1000, 1000) {
            @Override
            public void onTick(long l) {
                timeOut--;
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds the view tree and wires it. Every later call returns the same
        // root after detaching it from its old parent.
        this.inflater = inflater;
        if (root == null) {
            root = inflater.inflate(R.layout.home_tab_fragment, null);
            initTitle();
            initLoading();
            initListTop();
            initUserTasks();
            initTaskHorizon(null);
            initRefreshLayout();
            initView();
            // The network-backed startup work runs on the main thread 30 ms after onCreateView
            // returns. It loads the tabs, the hall data, the one-yuan entry, the novice red packet
            // check and the ads, and it registers for money changes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This uid snapshot is the baseline that isChangeUiserId compares against on
                    // each onResume.
                    userid = UserInfo.getInstance().getUid();
                    reqHomeTab();
                    loadDate(true);
                    initOneYuanLayout();
                    requestNoviceRedPackets();
                    AdHelper.getInstance(getContext()).reqAllAdList(getActivity());
                    ToolUpdateMoney.getInstall().register(FragmentTabTaskHall.this);
                }
            }, 30);
        }
        // A View can have only one parent. The reused root may still sit in the previous
        // container, and adding it again without removing it first would throw
        // IllegalStateException.
        ViewGroup mViewGroup = (ViewGroup) root.getParent();
        if (mViewGroup != null) {
            mViewGroup.removeView(root);
        }
        return root;
    }

    private void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeLayout);
        // The spinner scales in as it moves from offset 0 to offset 100 pixels below the top.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 100);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setEnabled(true);
        // A pull refreshes the hall data without the full-screen loading layout (loadDate(false)),
        // and also reloads the banner, the tabs and the balance. The spinner is turned off again
        // in doPostDate's success or error callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ToolTJDB.onEventTag(getActivity(), "home_push", UserInfo.getInstance().getUid());
                // The only place that sets refreshing to true, so doPostDate's "刷新成功" toast
                // appears only after a pull.
                swipeRefreshLayout.setRefreshing(true);
                loadDate(false);
                initBannerData();
                reqHomeTab();
                ToolUpdateMoney.getMoney(null);
            }
        });
    }

    @Override
    public void onDestroyView() {
        mExecutorService.shutdownNow();
        super.onDestroyView();
    }

    /**
     * On each return to the screen this rechecks the invitation icon, reloads everything if the
     * account changed, refreshes the balance or hides the one-yuan entry, updates the unread dot,
     * resumes the banner and reloads the banner data.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;
        // The red-bag icon appears only when the user has no invite binding and the channel
        // carries no invite code. The advert slot is hidden while the icon shows, and iGetAdvert
        // checks the same visibility before showing an advert.
        if (!UserInfo.getInstance().hasInvite() && !hasYQMLocal()) {
            root.findViewById(R.id.img_hongbao).setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_advert).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.img_hongbao).setVisibility(View.GONE);
        }

        // If a different user logged in or out since the last load, the hall data is reloaded with
        // the loading layout so the ticker and the task strip belong to the current account.
        if (isChangeUiserId()) {
            userid = UserInfo.getInstance().getUid();
            loadDate(true);
        }
        if (UserInfo.getInstance().isLogin()) {
            // The one-yuan entry is switched only after the balance request succeeds, because its
            // visibility comes from the user flag that this request refreshes.
            ToolUpdateMoney.getMoney(new ToolUpdateMoney.IGetMoneyListener() {
                @Override
                public void onSucess() {
                    oneYuanLayoutShowOrHide();
                }
            });
        } else {
            oneYuanLayout.setVisibility(View.GONE);
        }
        showOrHideRedCircle();

        Log.i("xxx", "onResume");
        if (autoScrollViewPager != null) {
            autoScrollViewPager.startAutoScroll();
        }
        initBannerData();
    }

    /**
     * The download count is read synchronously before the request. The dot shows when feedback
     * redpoints plus notice redpoints plus pending downloads is above zero, for example 0 + 2 + 0
     * = 2 shows it. If the request fails, only the download count decides.
     */
    private void showOrHideRedCircle() {
        final int downCount = DownloadManager.getInstance(getActivity()).getDownloadCount(getActivity());
        MailCenterApi.requestRedCircle(getActivity(), new IHttpRequest() {
            @Override
            public void onSucess(String data) {
                // Network callbacks can arrive after the activity has finished, so they return
                // before touching any views.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (JSONUtils.isResponseOK(data)) {
                    if (JSONUtils.isResponseOK(data)) {
                        JSONObject result = JSONUtils.formatJSONObjectWithData(data);
                        JSONObject feedbackObj = result.optJSONObject("feedback");
                        JSONObject noticeObj = result.optJSONObject("notice");
                        // A missing feedback or notice object counts as zero.
                        int feedbackNum = feedbackObj != null ? feedbackObj.optInt("redpoint") : 0;
                        int noticeNum = noticeObj != null ? noticeObj.optInt("redpoint") : 0;
                        if (feedbackNum + noticeNum + downCount > 0) {
                            redCircle.setVisibility(View.VISIBLE);
                        } else {
                            redCircle.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (downCount > 0) {
                    redCircle.setVisibility(View.VISIBLE);
                } else {
                    redCircle.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Strips the "YQM" marker from the channel value and reports true only if something is left.
     * For example, "YQM" becomes empty and gives false, while "YQMab" becomes "ab" and gives true.
     */
    public boolean hasYQMLocal() {
        String YQM = ChannelUtil.getYQM(getActivity());
        if (!TextUtils.isEmpty(YQM)) {
            YQM = YQM.replace("YQM", "");
        }
        return !TextUtils.isEmpty(YQM);
    }

    /**
     * An empty uid on either side is mapped to "-1", so logged out before and logged out now
     * compares equal and returns false. An empty uid against "42" returns true.
     */
    public boolean isChangeUiserId() {
        String uid1 = UserInfo.getInstance().getUid();
        String userid2 = userid;

        if (TextUtils.isEmpty(uid1)) {
            uid1 = "-1";
        }
        if (TextUtils.isEmpty(userid2)) {
            userid2 = "-1";
        }
        if (!userid2.equals(uid1)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i("xx", "onStop");
        if (autoScrollViewPager != null) {
            autoScrollViewPager.stopAutoScroll();
        }
    }


    /**
     * isUp chooses whether the full loading layout covers the page. The ticker thread is stopped
     * before the new request because updateUserTaskAnima, reached after doPostDate succeeds,
     * starts a thread only when none is recorded.
     */
    private void loadDate(boolean isUp) {
        if (isUp) {
            showLoading();
        }
        destoryItem();
        doPostDate();
    }

    /**
     * Fills the header from the cached UserInfo. The income span starts at 5, the length of "今日收入
     * " (four characters plus a space), so only the amount after the label is coloured yellow.
     */
    private void initViewHeaderMoney(boolean hasInvite) {
        tv_shuaxinzhong.setVisibility(View.GONE);
        tv_zongyue_nums.setVisibility(View.VISIBLE);

        String jinrishouru = "今日收入 " + Tools.getDefartMoney(UserInfo.getInstance().getIncome());
        SpannableString jinrishouru_span = new SpannableString(jinrishouru);
        jinrishouru_span = ToolSpan.addForeColorSpan(jinrishouru_span, 5, jinrishouru_span.length(), getResources().getColor(R.color.tool_yellow));
        tv_jinrishouru.setText(jinrishouru_span);

        tv_chenggongduihuan.setText("成功兑换 " + Tools.getDefartMoney(UserInfo.getInstance().getSuccessful_exchange()));

        String money = UserInfo.getInstance().getCredits();
        float fmoney = 0;
        // If the formatted credits cannot be parsed, fmoney stays 0 and the text shows "0.0",
        // which is how string concatenation prints the float.
        try {
            fmoney = Float.valueOf(Tools.getDefartMoney(money));
        } catch (Exception e) {

        }
        tv_zongyue_nums.setText(fmoney + "");

        ImageView img_qiandao_hong = (ImageView) root.findViewById(R.id.img_qiandao_hong);
        // A sign-in status of "0" hides the red sign-in mark and the tip, and any other value
        // shows both. The scroll listener in initTabData reads the same status before it shows the
        // tip again.
        if (UserInfo.getInstance().getStatus_signin().equals("0")) {
            img_qiandao_hong.setVisibility(View.GONE);
            tv_qiandao_tips.setVisibility(View.GONE);
        } else {
            img_qiandao_hong.setVisibility(View.VISIBLE);
            tv_qiandao_tips.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Posts auth, type 0, page size 10, phone name and the encryption flag to URL 1105 from
     * HttpUrl. Status 0 in the response leads to the sign-in URL, an advert request, the
     * invitation fields, the ticker request and the my-task strip. Any other status shows the
     * server message and the error layout, and so does a parsing exception.
     */
    private void doPostDate() {
        final long timeInterval = System.currentTimeMillis();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("type", "0");
        map.put("pagesize", "10");
        map.put("phonename", ToolMobile.getPhoneName());
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        Request.post(map, HttpUrl.getInstance().getUrl(1105), new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                missLoading();
                // The spinner is stopped here rather than in every branch, so a pull ends as soon
                // as any response arrives, even when the status later turns out to be non-zero.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    ToolDialog.ShowToast(getContext(), "刷新成功");
                }
                long start = System.currentTimeMillis();
                try {
                    long timei = System.currentTimeMillis();
                    ItemHall ih = (ItemHall) ToolJson.Json2Object(data, ItemHall.class);
                    Log.i("xx", "ItemHall:" + (System.currentTimeMillis() - timei));
                    // ItemHall is parsed first for its typed fields. The raw JSON is parsed again
                    // only for sign_jump_url, which is read straight from the top-level object.
                    if (ih.status == 0) {
                        timei = System.currentTimeMillis();
                        JSONObject o = JSONUtils.formatJSONObject(data);
                        signJumpUrl = o.optString("sign_jump_url");
                        //获取首页广告
                        ToolUpdateMoney.getHallItamAdvart(iGetAdvert);

                        invitation_tips = ih.invitation_tips;
                        invitation_status = ih.invitation_status + "";

                        postUserTasks();

                        Log.i("xx", "setItemUserTasks:" + (System.currentTimeMillis() - timei));
                        timei = System.currentTimeMillis();
                        Log.i("xx", "initToplines:" + (System.currentTimeMillis() - timei));
                        // Refills the horizontal strip in place; a null or empty mytasks list
                        // hides the strip.
                        initTaskHorizon(ih.mytasks);
                        if (layout_tips_title_num == null) {
                            return;
                        }

                    } else {
                        ToolDialog.ShowToast(getActivity(), com.melvilia.tool.ToolJson.getResponseMessage(data));
                        showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError();
                }
                // start measures only the parse and bind work in this callback, while timeInterval
                // was taken before the request, so the second log line includes the network time.
                long end = System.currentTimeMillis();
                LD.i((end - start) + "ms 加载页面耗时");
                Log.i("TaskHall", "页面加载时间：" + (end - start) + "毫秒");
                Log.i("TaskHall", "总体消耗时间：" + (end - timeInterval) + "毫秒");

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failure the pull spinner is stopped whoever started it, and the retry
                // layout is shown with the message mapped from the exception.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                showError();
                ToolDialog.ShowToast(getActivity(), HttpExceptionUtils.getExMessageWithCode(ex));
            }

        });
    }

    /**
     * Stores the advert for the click handlers and keeps the slot hidden while the red-bag icon is
     * visible. Otherwise the slot is hidden first and shown only once an image can be displayed. A
     * GIF comes from a cached file or is downloaded, and any other icon is handed to ImageLoader
     * and shown at once.
     */
    ToolUpdateMoney.IGetAdvert iGetAdvert = new ToolUpdateMoney.IGetAdvert() {
        @Override
        public void onSucess(final ItemHomeAppItem itemAdvart) {
            FragmentTabTaskHall.this.itemAdvart = itemAdvart;
            if (root.findViewById(R.id.img_hongbao).getVisibility() == View.VISIBLE) {
                root.findViewById(R.id.layout_advert).setVisibility(View.GONE);
                return;
            }
            root.findViewById(R.id.layout_advert).setVisibility(View.GONE);

            if (TextUtils.isEmpty(itemAdvart.icon)) {
                // no icon: the advert stays hidden
            } else if (itemAdvart.icon.endsWith(".gif")) {
                final View layout = root.findViewById(R.id.layout_advert);
                final GifView gifView = root.findViewById(R.id.img_advart_gif);
                // The cache path is the download directory plus the file name taken from the icon
                // URL, so the same URL reuses the file already downloaded.
                final String gifSavePath = Constant.SDCard.getDownloadPath(getActivity()) + FileUtils.getFileName(itemAdvart.icon);
                File file = new File(gifSavePath);
                if (file.exists()) {
                    if (gifView.setGifPath(gifSavePath)) {
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        layout.setVisibility(View.GONE);
                        // A file that GifView cannot load is deleted, so the next advert callback
                        // downloads it again instead of failing on the same file.
                        file.delete();
                    }
                } else {
                    DownloadManager.download(itemAdvart.icon, gifSavePath, new Callback.CommonCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            if (gifView.setGifPath(file.getPath())) {
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                layout.setVisibility(View.GONE);
                                file.delete();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {
                            layout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            } else {
                root.findViewById(R.id.layout_advert).setVisibility(View.VISIBLE);
                ImageView img_advart = (ImageView) root.findViewById(R.id.img_advart);
                ImageLoader.getInstance().displayImage(itemAdvart.icon, img_advart, ImageLoderConfigUtils.loading_big);
            }
            // Both click handlers read the field rather than the callback parameter, so after a
            // later advert callback they act on the newest advert.
            root.findViewById(R.id.img_advart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskUtils.doTaskTypes(FragmentTabTaskHall.this.itemAdvart, getActivity());
                }
            });
            root.findViewById(R.id.img_advart_gif).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskUtils.doTaskTypes(FragmentTabTaskHall.this.itemAdvart, getActivity());
                }
            });
            // The close button only hides the slot; the next iGetAdvert callback can show it
            // again.
            ImageView img_advart_delate = (ImageView) root.findViewById(R.id.img_advart_delate);
            img_advart_delate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    root.findViewById(R.id.layout_advert).setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * The two ticker rows. Position 0 is the row currently in view and position 1 is the row that
     * slides in next, and each finished animation moves the outgoing row to the back.
     */
    private ArrayList<ViewHolder> listViewLayouts = new ArrayList<>();
    private AnimatorSet animSet1;
    /**
     * Counts ticker steps and is never reset. It selects which rows are filled first in
     * updateUserTaskAnima and which entry is loaded after each step.
     */
    int index = 0;
    /**
     * Stop flag polled by the ticker thread. destoryItem sets it and updateUserTaskAnima clears it
     * before starting a new thread.
     */
    private boolean isDestory = false;
    private long time_animation = 800;
    private long time_animation_1 = 1000;
    private float top = 0;
    /**
     * Height of one ticker row, measured in updateUserTaskAnima and used as the translation
     * distance for every step.
     */
    float item_height;

    /**
     * Each row's tag holds the ItemUserTaskBean that initItemTaskBean last wrote into it, so a
     * click opens the task currently shown in that row.
     */
    View.OnClickListener onClickListenerNew = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskUtils.doTaskTypes(((ItemUserTaskBean) v.getTag()).getItemHomeAppItem(), getActivity());
        }
    };

    View.OnClickListener onClickListenerIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemUserTaskBean i = (ItemUserTaskBean) v.getTag();
        }
    };
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Callback for the fragment's WeakHandler. Message 0 from the ticker thread runs one ticker
     * step, and the same handler carries the delayed startup, animation and red-packet runnables.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return false;
            }
            // One step: the incoming row jumps above the slot, then drops into place over 800 ms
            // with an overshoot. At the same time the outgoing row slides down by one row height
            // over 400 ms. Any exception, such as a missing row, is swallowed so the step is
            // simply skipped.
            if (msg.what == 0) {
                try {
                    index++;
                    final ViewHolder view_goup1 = listViewLayouts.get(0);
                    final ViewHolder view_goup2 = listViewLayouts.get(1);

                    // With a duration of 0 this only repositions the incoming row to -item_height.
                    // For example, with a row height of 60 it jumps to -60 and then animStartHead
                    // moves it from -60 to 0.
                    ObjectAnimator animStartDown = ObjectAnimator.ofFloat(view_goup2.layout_usertask1, "translationY", item_height, -item_height);
                    animStartDown.setDuration(0);

                    ObjectAnimator animStartHead = ObjectAnimator.ofFloat(view_goup2.layout_usertask1, "translationY", -item_height, 0);
                    animStartHead.setDuration(time_animation);
                    animStartHead.setInterpolator(new OvershootInterpolator());

                    ObjectAnimator animEnd = ObjectAnimator.ofFloat(view_goup1.layout_usertask1, "translationY", 0, item_height);
                    animEnd.setDuration(time_animation / 2);

                    animSet1 = new AnimatorSet();

                    // The two play calls chain the instant jump before the drop and run the
                    // outgoing slide alongside the drop, so the incoming row is never seen at its
                    // old below-slot position.
                    animSet1.play(animStartHead).after(animStartDown);
                    animSet1.play(animStartHead).with(animEnd);
                    animSet1.start();
                    animSet1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // The row that just left moves to the back of the pair and is loaded
                            // with the entry after the one now shown. index counts the steps, so
                            // with 5 entries, step 7 loads entry (7 + 1) % 5 = 3.
                            try {
                                listViewLayouts.remove(0);
                                listViewLayouts.add(view_goup1);
                                ItemUserTaskBean bean = listTasks.get((index + 1) % listTasks.size());
                                initItemTaskBean(bean, view_goup1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });


    /**
     * Builds the ticker sentence from the nickname, the formatted time, "完成了<task>赚了", the money
     * and "元". The nickname is cut to 5 characters and the task name to 9, and the cut values are
     * written back into the bean. The time part and the amount-plus-元 part are coloured by
     * position. Both views get the bean as their tag for the click listeners.
     */
    private void initItemTaskBean(ItemUserTaskBean bean, ViewHolder viewHolder) {
        if (getContext() == null || getActivity().isFinishing()) return;
        if (getActivity() == null)
            return;
        ImageLoader.getInstance().displayImage(bean.icon, viewHolder.img_head, ImageLoderConfigUtils.loading_big);
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(bean.nickname)) {
            int len = Math.min(bean.nickname.length(), 5);
            bean.nickname = bean.nickname.substring(0, len);
        }
        if (!TextUtils.isEmpty(bean.task_name)) {
            int len = Math.min(bean.task_name.length(), 9);
            bean.task_name = bean.task_name.substring(0, len);
        }
        sb.append(bean.nickname);
        // Span boundaries come from the buffer length after each append. With a 5-character
        // nickname and a 6-character time, the red span covers positions 5 to 11.
        int nicknameLen = sb.length();
        sb.append(DateFormatUtils.getDefaultformatTime(bean.created));
        int timeLen = sb.length();
        sb.append("完成了<" + bean.task_name + ">赚了");
        int taskLen = sb.length();
        int award = StringUtils.praseToInt(bean.award);
        // Awards below 100 are raised by 100 before formatting and stored back: "30" becomes
        // "130", while "250" stays as it is.
        if (award < 100) {
            bean.award = (award + 100) + "";
        }
        sb.append(Tools.getDefartMoney(bean.award) + "元");
        int awardLen = sb.length();

        SpannableString messageStyle = new SpannableString(sb);
        messageStyle = ToolSpan.addForeColorSpan(messageStyle, nicknameLen, timeLen, ContextCompat.getColor(getContext(), R.color.tool_red));
        messageStyle = ToolSpan.addForeColorSpan(messageStyle, taskLen, awardLen, ContextCompat.getColor(getContext(), R.color.tool_orange));
        viewHolder.tv_news1.setText(messageStyle);
        viewHolder.layout_usertask1.setTag(bean);
        viewHolder.img_head.setTag(bean);
    }

    private ArrayList<ItemUserTaskBean> listTasks;

    /**
     * A null or empty list hides the ticker block and leaves the previous listTasks in place.
     * Otherwise the list is stored and the animation is set up.
     */
    public void setItemUserTasks(ArrayList<ItemUserTaskBean> mlist) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (mlist == null || mlist.size() == 0) {
            root.findViewById(R.id.layout_usertasxk).setVisibility(View.GONE);
            return;
        }
        root.findViewById(R.id.layout_usertasxk).setVisibility(View.VISIBLE);
        listTasks = mlist;
        updateUserTaskAnima();
    }

    /**
     * Fills both rows, attaches the click listeners, and parks the second row one row height below
     * its slot. After 100 ms it starts the ticker thread unless one is already recorded.
     */
    public void updateUserTaskAnima() {
        if (listTasks == null || listTasks.size() == 0) {
            root.findViewById(R.id.layout_usertasxk).setVisibility(View.GONE);
            return;
        }

        root.findViewById(R.id.layout_usertasxk).setVisibility(View.VISIBLE);
        isDestory = false;

        ViewHolder view_houser1 = listViewLayouts.get(0);
        ViewHolder view_housr2 = listViewLayouts.get(1);
        top = view_houser1.layout_usertask1.getTop();
        item_height = view_houser1.layout_usertask1.getHeight();

        //加在数据和点击事件
        initItemTaskBean(listTasks.size() == 1 ? listTasks.get(0) : listTasks.get(index % 2), view_houser1);
        initItemTaskBean(listTasks.size() == 1 ? listTasks.get(0) : listTasks.get((index + 1) % 2), view_housr2);

        view_houser1.layout_usertask1.setOnClickListener(onClickListenerNew);
        view_housr2.layout_usertask1.setOnClickListener(onClickListenerNew);

        view_houser1.img_head.setOnClickListener(onClickListenerIcon);
        view_housr2.img_head.setOnClickListener(onClickListenerIcon);

        // Instantly moves the second row down by item_height, which is the starting point the
        // handler's step expects for the row that is not in view.
        ObjectAnimator animStartHead = new ObjectAnimator();
        animStartHead = ObjectAnimator.ofFloat(view_housr2.layout_usertask1, "translationY", 0, item_height);
        animStartHead.setDuration(0);
        animSet1 = new AnimatorSet();
        animSet1.play(animStartHead);
        animSet1.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //动画开始
                if (thread == null) {
                    // The thread only sleeps and posts messages; all view work happens on the main
                    // thread through the handler. isDestory is checked again after the sleep, so a
                    // stop during the 2 s wait sends no further step, and an interrupt from
                    // destoryItem ends the wait early.
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!isDestory && getActivity() != null && !getActivity().isFinishing()) {
                                try {
                                    Thread.sleep(2000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!isDestory) {
                                    try {
                                        handler.sendEmptyMessage(0);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    });
                    thread.start();
                }
            }
        }, 100);
    }

    /**
     * null means no ticker thread is recorded; updateUserTaskAnima starts a thread only in that
     * state.
     */
    private Thread thread;

    /**
     * Sets the stop flag, wakes a sleeping thread, and clears the reference so the next
     * updateUserTaskAnima starts a fresh thread. When no thread exists, the interrupt call fails
     * and the failure is swallowed.
     */
    public void destoryItem() {
        isDestory = true;
        try {
            thread.interrupt();
        } catch (Exception e) {
        }
        thread = null;
    }

    /**
     * 初始化Loading
     */
    private void initLoading() {
        // Looks up the loading and error views and sets the first retry action, which reloads the
        // hall data, the ads and the tabs. It ends with both layouts hidden.
        networkErrorLayout = root.findViewById(R.id.layout_error);
        commonLoadingLayout = root.findViewById(R.id.layout_loading);
        refresh = (TextView) root.findViewById(R.id.refresh);
        tv_tips = (TextView) root.findViewById(R.id.tv_tips);

        root.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDate(true);
                AdHelper.getInstance(getActivity()).reqAllAdList(getActivity());
                reqHomeTab();
            }
        });
        missLoading();
    }

    private void showLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error layout with its retry button and replaces the retry action with one that
     * reloads the hall data and the tabs, without the ad list.
     */
    private void showError() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);

        refresh.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.VISIBLE);
        root.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDate(true);
                reqHomeTab();
            }
        });
    }

    private void missLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the error layout as an empty state: the tip text is shown and the retry button is
     * hidden.
     */
    private void showNoData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);

        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("您还没有获取积分哦~");
    }

    /**
     * Reuses the error layout as a finished state whose button leads to sign-in. A logged-out user
     * is asked to log in first with FRAGMENTHALL_SIGN_LOGIN, and onActivityResult later replays
     * the sign-in click.
     */
    private void showFinishData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("哇塞，大厅任务都做完了~");
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent it = new Intent();
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.showTwoBtnDialog("需要登录才能签到，你确定现在登录吗？", getActivity(), new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            it.putExtra("loginresult", "true");
                            it.setClass(getActivity(), ActLogin.class);
                            getActivity().startActivityForResult(it, FRAGMENTHALL_SIGN_LOGIN);
                        }
                    });
                } else {
                    it.setClass(getActivity(), ActSignIn.class);
                    startActivity(it);
                }

            }
        });
    }

    private ArrayList<ItemHomeAppItem> listMyTasks = new ArrayList<>();
    private HorizontalListView layout_listview_hall_item_horizon;
    private AdapterAppHorizon adapterHor;

    /**
     * The first call, from onCreateView with null, creates the adapter over listMyTasks and hides
     * the strip. Later calls copy the new list into that same backing list and notify the adapter,
     * so the list must be changed in place and never replaced.
     */
    private void initTaskHorizon(final ArrayList<ItemHomeAppItem> list) {
        if (layout_listview_hall_item_horizon == null) {
            layout_listview_hall_item_horizon = (HorizontalListView) root.findViewById(R.id.gv_youxi_l_h);
            adapterHor = new AdapterAppHorizon(listMyTasks, getActivity());
            layout_listview_hall_item_horizon.setAdapter(adapterHor);
            layout_listview_hall_item_horizon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is checked against the current list, because the list can
                    // shrink or be cleared between layout and click.
                    if (listMyTasks.size() > 0 && position < listMyTasks.size()) {
                        TaskUtils.doTaskTypes(listMyTasks.get(position), getActivity());
                    }
                }
            });
        }

        listMyTasks.clear();
        if (list == null || list.size() == 0) {
            root.findViewById(R.id.layout_listview_hall_item_horizon).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.layout_listview_hall_item_horizon).setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                listMyTasks.add(list.get(i));
            }
        }
        adapterHor.notifyDataSetChanged();
    }

    private void initView() {
        scrollableLayout = (ScrollableLayout) root.findViewById(R.id.scrollable_layout);
        tabViewPager = (ViewPager) root.findViewById(R.id.tab_view_pager);
        tablayout = (SlidingTabLayout) root.findViewById(R.id.tab_layout);
        oneYuanLayout = root.findViewById(R.id.one_yuan_img);
        bannerLayout = root.findViewById(R.id.banner_layout);
        autoScrollViewPager = root.findViewById(R.id.banner_view_pager);
        // Banner pages advance every 6000 ms while auto-scroll is running; onResume starts it and
        // onStop stops it.
        autoScrollViewPager.setInterval(6000);

        root.findViewById(R.id.layout_qiandao).setOnClickListener(this);
        root.findViewById(R.id.title_right_img_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailCenterActivity.launch(getActivity());
            }
        });
        tv_qiandao_tips = root.findViewById(R.id.tv_qiandao_tips);
        // Span 4 to 8 colours "100%", since "连续签到" takes positions 0 to 3 and "100%" takes the
        // next four.
        String nor = "连续签到100%奖励";
        SpannableString spannableString = new SpannableString(nor);
        spannableString = ToolSpan.addForeColorSpan(spannableString, 4, 8, getResources().getColor(R.color.tool_red));
        tv_qiandao_tips.setText(spannableString);

        root.findViewById(R.id.img_hongbao).setOnClickListener(this);
    }


    private void initTitle() {
        ((TextView) root.findViewById(R.id.title_text)).setText("任务大厅");

        layoutTitle = root.findViewById(R.id.layout_title);

        redCircle = root.findViewById(R.id.red_circle1);
    }

    /**
     * Wires the header entries to onClick and keeps references to the header text views for
     * initViewHeaderMoney. The span from 1 to 3 colours the "10" in "满10元即可提现兑换".
     */
    private void initListTop() {
        root.findViewById(R.id.tv_jinrishouru).setOnClickListener(this);
        root.findViewById(R.id.tv_chenggongduihuan).setOnClickListener(this);
        root.findViewById(R.id.layout_duihuanzhongxin).setOnClickListener(this);
        root.findViewById(R.id.layout_canyujilu).setOnClickListener(this);

        ((TextView) root.findViewById(R.id.tv_man10yuan)).setText(ToolSpan.addForeColorSpan(new SpannableString("满10元即可提现兑换"), 1, 3, ContextCompat.getColor(getActivity(), R.color.tool_red_dark)));

        tv_shuaxinzhong = (TextView) root.findViewById(R.id.tv_shuaxinzhong);
        tv_zongyue_nums = (TextView) root.findViewById(R.id.tv_zongyue_nums);
        tv_jinrishouru = (TextView) root.findViewById(R.id.tv_jinrishouru);
        tv_chenggongduihuan = (TextView) root.findViewById(R.id.tv_chenggongduihuan);

        layout_tips_title_num = root.findViewById(R.id.layout_tips_title_num);
        tv_tips_title_num = (TextView) root.findViewById(R.id.tv_tips_title_num);
        layout_tips_title_num.setVisibility(View.GONE);
        // Tapping the balance does nothing for logged-out users. While the throttle is active it
        // only shows a toast. Otherwise it starts the throttle, shows "refreshing", and requests
        // the balance; onMoneyChanged hides "refreshing" again through initViewHeaderMoney.
        tv_zongyue_nums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolTJDB.onEventTag(getActivity(), "home_money", UserInfo.getInstance().getUid());
                if (UserInfo.getInstance().isLogin()) {
                    if (timeOut >= 1) {
                        ToolDialog.ShowToast(getActivity(), "骚年您换的太快了，歇歇！");
                        return;
                    }
                    startAlarm();
                    tv_shuaxinzhong.setVisibility(View.VISIBLE);
                    ToolUpdateMoney.getMoney(null);
                }
            }
        });
    }

    /**
     * Adds the first layout row before the second, so the row at index 0 starts as the visible row
     * and the second row starts as the one waiting to slide in.
     */
    public void initUserTasks() {
        ViewHolder view_goup1 = new ViewHolder();
        view_goup1.layout_usertask1 = root.findViewById(R.id.layout_usertask1);
        view_goup1.img_head = (ImageView) root.findViewById(R.id.img_head);
        view_goup1.tv_news1 = (TextView) root.findViewById(R.id.tv_news1);

        ViewHolder view_goup2 = new ViewHolder();
        view_goup2.layout_usertask1 = root.findViewById(R.id.layout_usertask2);

        view_goup2.img_head = (ImageView) root.findViewById(R.id.img_head2);
        view_goup2.tv_news1 = (TextView) root.findViewById(R.id.tv_news2);

        listViewLayouts.add(view_goup1);
        listViewLayouts.add(view_goup2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * A fresh Intent is built for each click. In the login-gated branches the dialog listener
     * captures it and fills it in only when the user agrees to log in.
     */
    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.img_hongbao:
                new RedBagUtils().showPop(getActivity());
                break;
            case R.id.layout_canyujilu:
            case R.id.layout_shiwan_title_h:
                EventUtils.onEvent(getActivity(), "hall_join_record");
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener iDialogOkOnlickListener = new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            it.putExtra("loginresult", "true");
                            it.setClass(getActivity(), ActLogin.class);
                            getActivity().startActivityForResult(it, FRAGMENTHALL_ZUAN_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看参与记录，你确定现在登录吗？", getActivity(), iDialogOkOnlickListener);
                } else {
                    ShituActivity.launch(getActivity());
                }
                break;
            case R.id.layout_duihuanzhongxin:
                EventUtils.onEvent(getActivity(), "hall_exchange_center");
                ExchangeCenterActivity1.startToExchangeCenterActivity1(getActivity());
                break;
            case R.id.layout_qiandao:
                ToolTJDB.onEventTag(getActivity(), "home_money_sign", UserInfo.getInstance().getUid());
                EventUtils.onEvent(getActivity(), "hall_sign");
                // isLoginWithDialog handles the logged-out case itself. The jump uses signJumpUrl,
                // which is null until doPostDate has succeeded.
                if (UserInfo.getInstance().isLoginWithDialog(getActivity()))
                    PageJumpUtils.jumpByUrl(getActivity(), signJumpUrl);
                break;
            case R.id.layout_shiwan_title:
            case R.id.layout_shiwan_buttom:
                TaskUtils.doTaskTypes(TaskUtils.getItem(HallEnum.task_list_all), getActivity());
                break;
            case R.id.tv_jinrishouru:
                ToolTJDB.onEventTag(getActivity(), "home_money_in", UserInfo.getInstance().getUid());
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener iDialogOkOnlickListener = new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            it.putExtra("loginresult", "true");
                            it.setClass(getActivity(), ActLogin.class);
                            getActivity().startActivityForResult(it, FRAGMENTHALL_JINRISHOURU_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看收入明细，你确定现在登录吗？", getActivity(), iDialogOkOnlickListener);
                } else {
                    it.setClass(getActivity(), ActInOutRecodList.class);
                    startActivity(it);
                }
                break;
            case R.id.tv_chenggongduihuan:
                ToolTJDB.onEventTag(getActivity(), "home_money_out", UserInfo.getInstance().getUid());
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener iDialogOkOnlickListener = new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            it.putExtra("loginresult", "true");
                            it.setClass(getActivity(), ActLogin.class);
                            getActivity().startActivityForResult(it, FRAGMENTHALL_YIDUIHUAN_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看兑换记录，你确定现在登录吗？", getActivity(), iDialogOkOnlickListener);
                } else {
                    it.setClass(getActivity(), ExchangeRecordActivity.class);
                    startActivity(it);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Stops the ticker thread and unregisters from ToolUpdateMoney, matching the register call in
     * the delayed startup runnable.
     */
    @Override
    public void onDestroy() {
        destoryItem();
        ToolUpdateMoney.getInstall().unregister(this);
        super.onDestroy();
    }

    /**
     * One ticker row: the container that is animated and carries the bean tag, the avatar, and the
     * message text.
     */
    private class ViewHolder {
        public View layout_usertask1;
        public ImageView img_head;
        public TextView tv_news1;
    }

    private ItemHomeAppItem itemAdvart;

    /**
     * Position 0 opens the download manager. Position 1 opens settings and installs a callback
     * that registers or unregisters push according to the saved push preference.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent it = new Intent();
            if (position == 0) {
                it.setClass(getActivity(), DownloadManagerActivity.class);
                getActivity().startActivity(it);
                EventUtils.onEvent(getActivity(), "hall_download_manager");
            } else if (position == 1) {
                it.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(it);
                SettingActivity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SPManager.isPushMessage(getActivity())) {
                            XGPushManager.registerPush(getActivity());
                        } else {
                            XGPushManager.unregisterPush(getActivity());
                        }
                    }
                });
                EventUtils.onEvent(getActivity(), "hall_setting");
            }
        }
    };

    /**
     * True while the banner-triggered dialog is open; showNoviceGuideLayout launches nothing
     * during that time.
     */
    private boolean isWorldCupShow;

    /**
     * After a successful login, the click that asked for it is replayed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed login replays nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case FRAGMENTHALL_SIGN_LOGIN:
                // performClick re-enters onClick now that the user is logged in, so the normal,
                // non-prompt branch runs.
                root.findViewById(R.id.layout_qiandao).performClick();
                break;
            case FRAGMENTHALL_ZUAN_LOGIN:
                root.findViewById(R.id.layout_canyujilu).performClick();
                break;
            case FRAGMENTHALL_ONEYUAN_LOGIN:
                oneYuanLayout.performClick();
                break;
            case FRAGMENTHALL_JINRISHOURU_LOGIN:
                root.findViewById(R.id.tv_jinrishouru).performClick();
                break;
            case FRAGMENTHALL_YIDUIHUAN_LOGIN:
                root.findViewById(R.id.tv_chenggongduihuan).performClick();
                break;
            // No click is replayed here; a toast reports whether an invite is now recorded.
            case FRAGMENTHALL_YAOQINGMA_LOGIN:
                if (UserInfo.getInstance().hasInvite()) {
                    ToolDialog.ShowToast(AppMelvilia.context, "您已领取过红包了");
                } else {
                    ToolDialog.ShowToast(AppMelvilia.context, "请重新领取...");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logged-in users go straight to the one-yuan task page. Logged-out users are asked to log in
     * with FRAGMENTHALL_ONEYUAN_LOGIN, after which onActivityResult replays this click.
     */
    private void initOneYuanLayout() {
        oneYuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "hall_one_yuan_exchange");
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener iDialogOkOnlickListener = new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            Intent it = new Intent();
                            it.putExtra("loginresult", "true");
                            it.setClass(getActivity(), ActLogin.class);
                            getActivity().startActivityForResult(it, FRAGMENTHALL_ONEYUAN_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看参与记录，你确定现在登录吗？", getActivity(), iDialogOkOnlickListener);
                } else {
                    OneYuanTaskActivity.gotoActivity(getActivity());
                }

            }
        });
    }


    /**
     * Shows the entry only when the user's one-yuan flag equals 1, and skips everything if the
     * view has not been looked up yet.
     */
    private void oneYuanLayoutShowOrHide() {
        if (oneYuanLayout != null) {
            if (UserInfo.getInstance().getIsOneYuan() == 1) {
                oneYuanLayout.setVisibility(View.VISIBLE);
            } else {
                oneYuanLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示新手引导入口
     */
    private void showNoviceGuideLayout() {
        // The guide opens at most once per install: the preference flag starts true and is saved
        // as false just before launch. It also needs the host to be TabHomeActivity on tab 0 and
        // the banner dialog to be closed.
        if (getActivity() == null || getActivity().isFinishing()) return;
        boolean isFirstInto = SPManager.getValue(getActivity(), "home_novice_guide_is_first", true);
        if ((isFirstInto && getActivity() instanceof TabHomeActivity && ((TabHomeActivity) getActivity()).currentTabPosition == 0) && !isWorldCupShow) {
            SPManager.saveValue(getActivity(), "home_novice_guide_is_first", false);
            NoviceGuideActivity.launch(getActivity());
        }
    }

    @Override
    public void onMoneyChanged() {
        initViewHeaderMoney(true);
        if (!UserInfo.getInstance().hasInvite() && !hasYQMLocal()) {
            root.findViewById(R.id.img_hongbao).setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_advert).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.img_hongbao).setVisibility(View.GONE);
        }
    }


    ItemHomeAppItem wordCupBen = null;

    /**
     * 初始化轮播图数据
     */
    private void initBannerData() {
        // Parses each banner element into an ItemHomeAppItem. If the special item is found and the
        // preference is still 0, the dialog is shown once and the preference is saved as 1;
        // otherwise the novice guide is tried. The pager gets a new adapter, and auto-scroll
        // starts only when there is more than one page.
        final List<ItemHomeAppItem> beanList = new ArrayList<>();
        TaskApi.requestBanner(new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (JSONUtils.isResponseOK(data)) {
                    beanList.clear();
                    JSONArray jsonArray = JSONUtils.formatJSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        ItemHomeAppItem item = new ItemHomeAppItem();
                        item.id = object.optString("id");
                        item.pathurl = object.optString("pathurl");
                        item.taskstypes = object.optString("taskstypes");
                        item.title = object.optString("title");
                        item.tasks_id = object.optString("tasks_id");
                        item.icon = object.optString("icon");
                        beanList.add(item);

                        //id为"65"世界杯
                        if ("65".equals(item.id)) {
                            // The field is never cleared, so once the item has been seen it stays
                            // set even if later banner responses no longer contain it.
                            wordCupBen = item;
                        }
                    }

                    if (wordCupBen != null && SPManager.getValue(getActivity(), "is_show_world_cup_dialog") == 0) {
                        isWorldCupShow = true;
                        DialogUtils.showWorldCupDialog(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isWorldCupShow = false;
                                // web_in and web_out items open their pathurl directly; any other
                                // task type goes through TaskUtils.OnItemHallClick.
                                if ("web_in".equals(wordCupBen.taskstypes) || "web_out".equals(wordCupBen.taskstypes)) {
                                    PageJumpUtils.jumpByUrl(getActivity(), wordCupBen.pathurl);
                                } else {
                                    TaskUtils.OnItemHallClick(wordCupBen, getActivity(), "", "");
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isWorldCupShow = false;
                            }
                        });
                        SPManager.saveValue(getActivity(), "is_show_world_cup_dialog", 1);
                    } else {
                        showNoviceGuideLayout();
                    }

                    if (beanList.size() > 0) {
                        bannerLayout.setVisibility(View.VISIBLE);
                        BannerAdapter adapter = new BannerAdapter(getActivity(), beanList);
                        autoScrollViewPager.setAdapter(adapter);
                        if (beanList.size() > 1) {
                            autoScrollViewPager.setSlideBorderMode(1);
                            autoScrollViewPager.startAutoScroll();
                        }
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    showNoviceGuideLayout();
                    bannerLayout.setVisibility(View.GONE);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed banner request hides the banner but still gives the novice guide its
                // chance to open.
                bannerLayout.setVisibility(View.GONE);
                showNoviceGuideLayout();
            }
        });
    }

    /**
     * 请求新手红包
     */
    private void requestNoviceRedPackets() {
        //3秒后执行
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The saved value is a day string, '#', and a count. A dialog opens when the
                // server flag is 1 and either the saved day differs from today or the saved count
                // is below the server's count. Each dialog increments the count and saves it with
                // today's date. For example, a server count of 3 with 2 saved for today shows the
                // dialog and saves 3; then 3 < 3 is false, so no dialog appears until the day
                // changes.
                if (getActivity() == null || getActivity().isFinishing()) return;
                TaskApi.requestNoviceRedBackets(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if (JSONUtils.isResponseOK(data)) {
                            //结果1是需要红包，0是不需要
                            JSONObject jsonObject = JSONUtils.formatJSONObject(data);
                            int result = jsonObject.optInt("data");
                            int count = jsonObject.optInt("count");
                            String today = DateFormatUtils.formatTodayToyyyyMMdd();
                            String cacheData = SPManager.getValue(getActivity(), "novice_notice", "");
                            String cacheDay = "";
                            int cacheCount = 0;
                            if (!TextUtils.isEmpty(cacheData)) {
                                // A value without '#' leaves cacheCount at 0, and an empty value
                                // leaves both the day and the count at their defaults.
                                String[] arr = cacheData.split("#");
                                if (arr != null && arr.length > 0) {
                                    cacheDay = arr[0];
                                }
                                if (arr != null && arr.length > 1) {
                                    cacheCount = StringUtils.praseToInt(arr[1]);}
                            }

                            if (result == 1 && (!today.equals(cacheDay) || cacheCount < count)) {
                                cacheCount++;
                                SPManager.saveValue(getActivity(), "novice_notice", DateFormatUtils.formatTodayToyyyyMMdd() + "#" + cacheCount);
                                ToolDialog.showTwoBtnDialogHtmlString(JSONUtils.getMessage(data)
                                        , getActivity(), "温馨提示", "去领取", "知道了"
                                        , new ToolDialog.IDialogOkOnlickListener() {
                                            @Override
                                            public void onclick(View view) {
                                                NoviceExclusiveActivity.launch(getActivity());
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }
                });
            }
        }, 3l * 1000);
    }

    /**
     * Rebuilds one TaskListFragment per TabInfo and binds the pager and the tab strip. It then
     * routes the ScrollableLayout's scroll checks and flings to the current tab's fragment, and
     * ties the sign-in tip to the scroll position.
     */
    private void initTabData() {
        //tab内容
        tabFragments.clear();
        for (int i = 0; i < tabInfoList.size(); i++) {
            final TabInfo info = tabInfoList.get(i);
            final TaskListFragment fragment = new TaskListFragment();
            fragment.setTabInfo(info);
            tabFragments.add(fragment);
            // When a tab closes its filter menu on its own, the tracked arrow is turned back to 0
            // so the next reselect opens the menu again.
            fragment.setOnFilterMenuLayoutListener(new TaskListFragment.OnFilterMenuLayoutListener() {
                @Override
                public void onFilterMenuLayoutDismiss(boolean isItemClick) {
                    if (iconView != null) {
                        iconView.setRotation(0);
                    }
                }
            });
        }
        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        tabViewPager.setAdapter(tabPagerAdapter);
        tablayout.setViewPager(tabViewPager);
        tablayout.setTextUnselectColor(getResources().getColor(R.color.theme_black_textcolor));
        tablayout.setTextsize(16);
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
                // A reselect toggles the filter menu only on tabs that have a submenu. An arrow at
                // 0 turns to 180 and opens the menu, and any other rotation turns it back to 0 and
                // closes the menu.
                TabInfo info = tabInfoList.get(position);
                if (info.getSubmenu() != null && info.getSubmenu().size() > 0 && iconView != null) {
                    currentFragment = (TaskListFragment) tabFragments.get(position);
                    if (currentFragment == null) return;
                    if (iconView.getRotation() == 0) {
                        iconView.setRotation(180);
                        currentFragment.showFilterMenuLayout(true);
                    } else {
                        iconView.setRotation(0);
                        currentFragment.showFilterMenuLayout(false);
                    }
                }
            }
        });
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // The header collapses only while the current tab's list cannot scroll in that
                // direction, so scrolling passes from the header to the list. This works because
                // tabFragments is filled before the delegate is installed.
                return ((TaskListFragment) tabFragments.get(tabViewPager.getCurrentItem())).canScrollVertically(direction);
            }
        });
        // The velocity left over when the header stops flinging is handed to the current tab so
        // its list keeps moving.
        scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
                ((TaskListFragment) tabFragments.get(tabViewPager.getCurrentItem())).onFlingOver(y, duration);
            }
        });
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // Within the first 100 pixels of scroll the sign-in tip returns unless the sign-in
                // status is "0"; further down it is hidden.
                if (y < 100) {
                    if (!"0".equals(UserInfo.getInstance().getStatus_signin())) {
                        tv_qiandao_tips.setVisibility(View.VISIBLE);
                    }
                } else if (tv_qiandao_tips.getVisibility() == View.VISIBLE) {
                    tv_qiandao_tips.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 请求导航tab数据
     */
    public void reqHomeTab() {
        // The tab list is fetched only while tabInfoList is empty; later calls just refresh the
        // current tab. The size check is repeated inside the callback so that two overlapping
        // requests do not both add tabs. The novice category list is passed to AdHelper on every
        // successful response.
        if (tabInfoList.size() == 0) {
            TaskApi.reqHomeTabList(new RequestCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        if (JSONUtils.isResponseOK(data)) {
                            DataResult<List<TabInfo>> result = new Gson().fromJson(data,
                                    new TypeToken<DataResult<List<TabInfo>>>() {
                                    }.getType());
                            if (tabInfoList.size() == 0 && result != null && result.getData() != null && result.getData().size() > 0) {
                                tabInfoList.addAll(result.getData());
                                initTabData();
                            }
                            JSONArray jsonArray = JSONUtils.formatJSONObject(data).optJSONArray("novice");
                            if (jsonArray != null) {
                                List<String> noviceList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    noviceList.add(jsonArray.optString(i));
                                }
                                AdHelper.getInstance(getActivity()).setCategoryList(noviceList);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Without tabs, indexing tabFragments throws, and the exception is caught, so
                    // a failed first load leaves the pager empty.
                    try {
                        ((TaskListFragment) tabFragments.get(tabViewPager.getCurrentItem())).refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                ((TaskListFragment) tabFragments.get(tabViewPager.getCurrentItem())).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pages and titles come straight from tabFragments and tabInfoList. Each custom tab view shows
     * the arrow icon only for tabs with a submenu, and selection changes move the tracked arrow
     * between tab views.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter implements SlidingTabLayout.CustomTabProvider {


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabInfoList.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as removed when the data
            // changes, so pages are recreated from tabFragments instead of being kept.
            return POSITION_NONE;
        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            View view = getLayoutInflater().inflate(R.layout.home_task_tab_view, parent, false);
            ImageView iconView = view.findViewById(R.id.icon_iv);
            TabInfo info = tabInfoList.get(position);
            if (info.getSubmenu() != null && info.getSubmenu().size() > 0) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            if (position == 0) {
                // The first tab is selected at start, so its arrow becomes the tracked icon before
                // any tabSelect call.
                FragmentTabTaskHall.this.iconView = iconView;
            }
            return view;
        }

        @Override
        public void tabSelect(View view) {
            // Before tracking the newly selected tab's arrow, the previous arrow is reset and the
            // previously toggled filter menu is closed, so an open menu never outlives its tab.
            if (iconView != null) {
                iconView.setRotation(0);
                if (currentFragment != null) {
                    currentFragment.showFilterMenuLayout(false);
                }
            }
            iconView = view.findViewById(R.id.icon_iv);
        }

        @Override
        public void tabUnselect(View view) {

        }
    }

    /**
     * Arrow of the currently selected tab; a rotation of 180 means that tab's filter menu is open.
     */
    private ImageView iconView;

    /**
     * The tab fragment whose filter menu was last toggled by a reselect; tabSelect closes its menu
     * when the selection moves away.
     */
    private TaskListFragment currentFragment;

    private void initToplines(ArrayList<ItemHomeAppItem> notices) {

    }

    /**
     * 请求我的任务数据
     */
    private void postUserTasks() {
        // Posts an empty parameter map to the award info endpoint. A parse failure hides the
        // ticker through setItemUserTasks(null), while a network error leaves the current ticker
        // as it is.
        HashMap<String, String> map = new HashMap<>();
        Request.post(new ArrayMap<String, String>(), Config.BASE_URL_API + "api/awardinfo.html", new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    ItemUserTask itemUserTask = (ItemUserTask) ToolJson.Json2Object(data.toString(), ItemUserTask.class);
                    setItemUserTasks(itemUserTask.data);
                } catch (Exception e) {
                    setItemUserTasks(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * 切换到指定任务tab并滚动到任务列表
     */
    public void scrollToTaskFragment(int tabPosition) {
        // Switches to the tab only when the index is within range, then scrolls the
        // ScrollableLayout to its maximum so the header is collapsed and the task list fills the
        // view. Exceptions, such as a call before the views exist, are caught and logged.
        try {
            if (tabPosition < tabFragments.size()) {
                tabViewPager.setCurrentItem(tabPosition);
            }
            scrollableLayout.scrollTo(0, scrollableLayout.getMaxScrollY());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
