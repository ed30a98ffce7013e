/*
 * Runs the task hall screen. One request in doPostDate fills the headline pager, the horizontal
 * and vertical task lists and the top navigation. A successful response then starts a second
 * request whose results feed a two-row strip that rotates through recent user tasks about every
 * two seconds. The root view is inflated once and reused, and onResume re-checks login state,
 * reloads when the user id has changed, and refreshes the banner, the mail red dot, the one-yuan
 * entry and the red packet button. Login-gated buttons open the login screen with a request code,
 * and onActivityResult replays the original tap after a successful login.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.melvilia.tool.download.utils.ShellUtils;
import org.xutils.common.Callback;
import com.melvilia.tool.emulator.EmulatorCheckListener;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.gettongji.ToolTJ;
import com.melvilia.tool.gettongji.ToolTJDB;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.json.ToolJson;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.MyScrollView;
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
import com.melvilia.zuan.module.taskhall.api.TaskApi;
import com.melvilia.zuan.module.taskhall.hall.adapter.BannerAdapter;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.HallEnum;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHall;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemUserTask;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemUserTaskBean;
import com.melvilia.zuan.module.taskhall.hall.adapter.viewholder.AdapterAppHorizon;
import com.melvilia.zuan.module.taskhall.hall.adapter.viewholder.AdapterAppVertical;
import com.melvilia.zuan.module.taskhall.hall.adapter.viewholder.TopView;
import com.melvilia.zuan.module.taskhall.hall.topline.AdapterTopline;
import com.melvilia.zuan.module.taskhall.mailcenter.MailCenterActivity;
import com.melvilia.zuan.module.taskhall.mailcenter.api.MailCenterApi;
import com.melvilia.zuan.module.taskhall.noviceexclusive.NoviceExclusiveActivity;
import com.melvilia.zuan.module.taskhall.noviceexclusive.NoviceGuideActivity;
import com.melvilia.zuan.module.taskhall.oneyuantask.OneYuanTaskActivity;
import com.melvilia.zuan.module.taskhall.redbag.RedBagUtils;
import com.melvilia.zuan.module.taskrecord.TaskRecordTabActivity;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.DateFormatUtils;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.melvilia.zuan.utils.WeakHandler;
import com.melvilia.zuan.utils.money.IMoneyChanged;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;
import com.melvilia.zuan.utils.view.DialogUtils;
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

public class FragmentTaskHall extends BaseFragment implements OnClickListener, IMoneyChanged {
    public static boolean hasNewVersion;
    private AdapterAppHorizon adapterHor;
    private AdapterAppVertical adapterVer;
    private AnimatorSet animSet1;
    private AutoScrollViewPager autoScrollViewPager;
    private View bannerLayout;
    private View commonLoadingLayout;
    /**
     * String form of the server's invitation status, "0" until the first successful load;
     * doPostDate copies it and invitation_tips into adapterVer.
     */
    private java.lang.String invitation_status = "0";
    private java.lang.String invitation_tips = "";
    private boolean isWorldCupShow;
    /**
     * Latest advert item delivered to iGetAdvert. The advert click handlers read this field when
     * tapped, so they open whichever advert arrived last, not the one present when the handler was
     * set.
     */
    private ItemHomeAppItem itemAdvart;
    /**
     * Measured height of one strip row, read in updateUserTaskAnima; every rotation animation uses
     * it as its slide distance.
     */
    float item_height;
    private View layoutTitle;
    private View layout_tips_title_num;
    private HorizontalListView layout_listview_hall_item_horizon;
    private ListView layout_item_list_vertical;
    /**
     * One dot ImageView per headline page, rebuilt by initToplines and recoloured by the page
     * listener.
     */
    private ArrayList<ImageView> listPoints;
    /**
     * Task list for the rotating strip, replaced by setItemUserTasks; the rotation reads it modulo
     * its size, so it must not be empty while the thread runs.
     */
    private ArrayList<ItemUserTaskBean> listTasks;
    private LayoutInflater inflater;
    private View networkErrorLayout;
    private TextView redCircle;
    private TextView refresh;

    public View root;

    private MyScrollView scrollview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Thread thread;
    private CountDownTimer timer;
    private TextView tv_chenggongduihuan;
    private TextView tv_jinrishouru;
    private TextView tv_qiandao_tips;
    private TextView tv_shuaxinzhong;
    private TextView tv_tips;
    private TextView tv_tips_title_num;
    private TextView tv_zongyue_nums;
    private java.lang.String userid;
    private AutoScrollViewPager viewPager;
    private ViewPager.OnPageChangeListener toplinePageListener;
    /**
     * Cooldown length in seconds for the manual balance refresh; startAlarm copies it into
     * timeOut.
     */
    int TIME_OUT = 8;
    /**
     * Counts down from TIME_OUT once per timer tick; a tap on the balance is refused while it is 1
     * or more, and 0 means no cooldown is running.
     */
    private int timeOut = 0;
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Receives the hall advert requested after each successful doPostDate and decides whether and
     * how to show it. The red packet button and the advert are not shown together; the button
     * takes priority.
     */
    ToolUpdateMoney.IGetAdvert iGetAdvert = new ToolUpdateMoney.IGetAdvert() {
        public void onSucess(final ItemHomeAppItem item) {
            FragmentTaskHall.this.itemAdvart = item;
            // 0 is View.VISIBLE, so a visible red packet button keeps the advert hidden.
            if (FragmentTaskHall.this.root.findViewById(R.id.img_hongbao).getVisibility() == 0) {
                FragmentTaskHall.this.root.findViewById(R.id.layout_advert).setVisibility(View.GONE);
            } else {
                // Hidden first so the layout only appears once an image is actually ready below;
                // with an empty icon it stays hidden.
                FragmentTaskHall.this.root.findViewById(R.id.layout_advert).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.icon)) {
                    if (item.icon.endsWith(".gif")) {
                        final View layout_advert = FragmentTaskHall.this.root.findViewById(R.id.layout_advert);
                        final GifView img_advart_gif = (GifView) FragmentTaskHall.this.root.findViewById(R.id.img_advart_gif);
                        // Cache path is the download directory plus the file name taken from the
                        // icon URL, so the same URL reuses the same file on later loads.
                        java.lang.String sdcardPath = Constant.SDCard.getDownloadPath(FragmentTaskHall.this.getActivity()) + FileUtils.getFileName(item.icon);
                        File file = new File(sdcardPath);
                        if (file.exists()) {
                            // setGifPath reports whether the file could be used; a false result
                            // hides the advert and deletes the file so the next load downloads it
                            // again instead of retrying a bad copy.
                            if (img_advart_gif.setGifPath(sdcardPath)) {
                                layout_advert.setVisibility(View.VISIBLE);
                            } else {
                                layout_advert.setVisibility(View.GONE);
                                file.delete();
                            }
                        } else {
                            // Not cached yet: download it to the cache path. Success runs the same
                            // check as the cached case; error or cancel keeps the advert hidden.
                            DownloadManager.download(item.icon, sdcardPath, new Callback.CommonCallback<File>() {
                                public void onSuccess(File file) {
                                    if (img_advart_gif.setGifPath(file.getPath())) {
                                        layout_advert.setVisibility(View.VISIBLE);
                                    } else {
                                        layout_advert.setVisibility(View.GONE);
                                        file.delete();
                                    }
                                }

                                public void onFinished() {
                                }

                                public void onError(Throwable throwable, boolean b) {
                                    layout_advert.setVisibility(View.GONE);
                                }

                                public void onCancelled(Callback.CancelledException e) {
                                    layout_advert.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        // Non-GIF icons are shown at once and ImageLoader fills the image
                        // asynchronously with the large loading placeholder.
                        FragmentTaskHall.this.root.findViewById(R.id.layout_advert).setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(item.icon, (ImageView) FragmentTaskHall.this.root.findViewById(R.id.img_advart), ImageLoderConfigUtils.loading_big);
                    }
                }
                // Both image views get the same handler because only one of them carries the
                // advert picture depending on whether the icon is a GIF.
                FragmentTaskHall.this.root.findViewById(R.id.img_advart).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        TaskUtils.doTaskTypes(FragmentTaskHall.this.itemAdvart, FragmentTaskHall.this.getActivity());
                    }
                });
                FragmentTaskHall.this.root.findViewById(R.id.img_advart_gif).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        TaskUtils.doTaskTypes(FragmentTaskHall.this.itemAdvart, FragmentTaskHall.this.getActivity());
                    }
                });
                // The close button only hides the layout; the next successful load delivers the
                // advert again and may show it once more.
                FragmentTaskHall.this.root.findViewById(R.id.img_advart_delate).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        FragmentTaskHall.this.root.findViewById(R.id.layout_advert).setVisibility(View.GONE);
                    }
                });
            }
        }
    };
    /**
     * The two strip rows. Index 0 is the row on screen, index 1 the one parked out of view; each
     * finished animation moves index 0 to the end so the roles swap.
     */
    private ArrayList<ViewHolder> listViewLayouts = new ArrayList<>();
    private HorizontalListView horizontalListView;
    View oneYuanLayout;
    /**
     * Rotation step counter. It is not reset by reloads, so updateUserTaskAnima picks its starting
     * pair from index % 2.
     */
    int index = 0;

    /**
     * Stop flag for the rotation thread, set by destoryItem and cleared by updateUserTaskAnima
     * just before a new thread is started.
     */
    private boolean isDestory = false;

    /**
     * Request codes sent with the login screen; onActivityResult maps each one back to the button
     * that asked for login and taps it again.
     */
    public static final int FRAGMENTHALL_SIGN_LOGIN = 100;

    public static final int FRAGMENTHALL_ZUAN_LOGIN = 101;

    public static final int FRAGMENTHALL_DETAIL_LOGIN = 102;

    public static final int FRAGMENTHALL_JINRISHOURU_LOGIN = 103;

    public static final int FRAGMENTHALL_YIDUIHUAN_LOGIN = 104;

    public static final int FRAGMENTHALL_YAOQINGMA_LOGIN = 105;

    /**
     * Slide-in duration of a strip row in ms; the outgoing row uses half of it, 400 ms.
     */
    private long time_animation = 800;

    private long time_animation_1 = 1000;

    private float top = 0;

    /**
     * Click handler for strip rows. initItemTaskBean stores the displayed ItemUserTaskBean as the
     * row's tag, and its app item is opened through TaskUtils.
     */
    OnClickListener onClickListenerNew = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemUserTaskBean ben = (ItemUserTaskBean) v.getTag();
            TaskUtils.doTaskTypes(ben.getItemHomeAppItem(), FragmentTaskHall.this.getActivity());
        }
    };

    OnClickListener onClickListenerIcon = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Main-thread side of the strip rotation. Message 0 performs one step; other what values are
     * ignored. Returning false leaves the message unconsumed by this callback.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                try {

                    // index counts steps. After this step the row that left is refilled with
                    // listTasks[(index + 1) % size], e.g. with 3 tasks and index 4 it gets task 2.
                    index++;
                    // holderTop is the row currently on screen and holder1 the one parked out of
                    // view.
                    final ViewHolder holderTop = listViewLayouts.get(0);
                    final ViewHolder holder1 = listViewLayouts.get(1);
                    // Zero-duration jump: the parked row moves from one row height below to one
                    // row height above, e.g. with item_height 60 from +60 to -60, so it can drop
                    // in from the top.
                    ObjectAnimator out1 = ObjectAnimator.ofFloat(holder1.layout_usertask1, "translationY", item_height, -item_height);
                    out1.setDuration(0);
                    // Then it slides from -item_height down to 0 over time_animation, and the
                    // overshoot interpolator makes it bounce slightly past its slot before
                    // settling.
                    ObjectAnimator in2 = ObjectAnimator.ofFloat(holder1.layout_usertask1, "translationY", -item_height, 0f);
                    in2.setDuration(time_animation);

                    in2.setInterpolator(new OvershootInterpolator());

                    // The visible row slides down one row height in half the slide-in time, so it
                    // has left the slot before the new row settles.
                    ObjectAnimator out2 = ObjectAnimator.ofFloat(holderTop.layout_usertask1, "translationY", 0, item_height);
                    out2.setDuration(time_animation / 2);

                    animSet1 = new AnimatorSet();
                    // The two play() calls build one graph: out1 runs first, and once it ends in2
                    // and out2 start together.
                    animSet1.play(in2).after(out1);
                    animSet1.play(in2).with(out2);
                    animSet1.start();

                    // The set runs for several hundred milliseconds, so adding the listener after
                    // start() still receives its end.
                    animSet1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                // After the swap the row that just slid down sits at +item_height,
                                // exactly where the next step's zero-duration jump starts from.
                                listViewLayouts.remove(0);
                                listViewLayouts.add(holderTop);
                                ItemUserTaskBean tmpItem = listTasks.get((index + 1) % listTasks.size());
                                initItemTaskBean(tmpItem, holderTop);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // False lets the message continue to normal handling; this callback does no more with
            // it.
            return false;
        }
    });

    private ArrayList<ItemHomeAppItem> listRecommond = new ArrayList<>();
    private ArrayList<ItemHomeAppItem> listMyTasks = new ArrayList<>();

    /**
     * Item clicks for a two-entry menu: position 0 opens the download manager and position 1 the
     * settings screen, each logged as an event; other positions do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();

            if (position == 0) {
                intent.setClass(getActivity(), DownloadManagerActivity.class);
                getActivity().startActivity(intent);
                EventUtils.onEvent(getActivity(), "hall_download_manager");
            } else if (position == 1) {
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                // The settings screen calls this static listener; it reads the saved push
                // preference and registers or unregisters push to match it.
                SettingActivity.setOnClickListener(new OnClickListener() {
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
     * Starts or restarts the balance refresh cooldown. Any running timer is cancelled first so two
     * timers never lower timeOut at the same time.
     */
    private void startAlarm() {
        Log.i("xx", "startAlarm:" + timeOut);
        if (timer != null) {
            timer.cancel();
        }

        timeOut = TIME_OUT;
        // (8 + 1) * 1000 = 9000 ms with a tick every 1000 ms; each tick lowers timeOut by one, and
        // onFinish does nothing.
        int leftMSTime = (TIME_OUT + 1) * 1000;
        timer = new CountDownTimer(leftMSTime, 1000) {

            public void onTick(long millisUntilFinished) {
                timeOut--;
            }

            public void onFinish() {
            }
        };
        timer.start();
    }

    /**
     * Builds the whole screen on the first call and reuses root afterwards, so state and data
     * survive view recreation.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        if (this.root == null) {
            this.root = inflater.inflate(R.layout.fragment_hall_new, null);
            // Order matters: the loading and error views, the vertical adapter, the refresh layout
            // and the strip holders must all exist before loadDate, which shows the loader,
            // notifies adapterVer and may start the strip rotation.
            initTitle();
            initLoading();
            initListTop();

            initUserTasks();
            initTaskVertical(null);
            initTaskHorizon(null);
            initRefreshLayout();
            initView();
            // Snapshot of the user id used by isChangeUiserId in onResume to detect a login or
            // logout that happened while away.
            this.userid = UserInfo.getInstance().getUid();
            loadDate(true);
            initOneYuanLayout();
            // Posts the novice red packet check with a 3 s delay.
            requestNoviceRedPackets();
        }
        // A view can have only one parent; the reused root is detached from its previous
        // container, or adding it again would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) this.root.getParent();
        if (parent != null) {
            parent.removeView(this.root);
        }

        // Registers for balance changes on every view creation; the matching unregister happens in
        // onDestroy.
        ToolUpdateMoney.getInstall().register(this);
        return this.root;
    }

    private void initRefreshLayout() {
        this.swipeRefreshLayout = (SwipeRefreshLayout) this.root.findViewById(R.id.swipeLayout);
        // The spinner scales while pulled, starting at offset 0 and coming to rest 100 px down.
        this.swipeRefreshLayout.setProgressViewOffset(true, 0, 100);
        // 1 is SwipeRefreshLayout.DEFAULT, the normal spinner size (0 would be LARGE).
        this.swipeRefreshLayout.setSize(1);
        this.swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        this.swipeRefreshLayout.setEnabled(true);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                ToolTJDB.onEventTag(FragmentTaskHall.this.getActivity(), "home_push", UserInfo.getInstance().getUid());
                // loadDate(false) skips the full-screen loader; the spinner stays until
                // doPostDate's response clears it.
                FragmentTaskHall.this.swipeRefreshLayout.setRefreshing(true);
                FragmentTaskHall.this.loadDate(false);
                // The balance is refreshed together with the hall data; its result arrives through
                // onMoneyChanged.
                ToolUpdateMoney.getMoney(null);
            }
        });
    }

    public void onDestroyView() {
        // shutdownNow interrupts any running executor task before the view is torn down.
        this.mExecutorService.shutdownNow();
        super.onDestroyView();
    }

    /**
     * Re-syncs every part of the screen that can go stale while another screen is on top.
     */
    public void onResume() {
        super.onResume();
        // The fragment can resume without an activity; everything below needs one.
        if (getActivity() == null) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.startAutoScroll();
        }
        // Same rule as onMoneyChanged: the red packet button shows only when the user has neither
        // a server-side invite nor a channel code, and showing it hides the advert.
        if (UserInfo.getInstance().hasInvite() || hasYQMLocal()) {
            this.root.findViewById(R.id.img_hongbao).setVisibility(View.GONE);
        } else {
            this.root.findViewById(R.id.img_hongbao).setVisibility(View.VISIBLE);
            this.root.findViewById(R.id.layout_advert).setVisibility(View.GONE);
        }
        // Full reload with the loader when the logged-in identity changed while away.
        if (isChangeUiserId()) {
            this.userid = UserInfo.getInstance().getUid();
            loadDate(true);
        }
        // Guests have no balance to fetch.
        if (UserInfo.getInstance().isLogin()) {
            ToolUpdateMoney.getMoney(null);
        }
        showOrHideRedCircle();
        Log.i("xxx", "onResume");
        if (this.autoScrollViewPager != null) {
            this.autoScrollViewPager.startAutoScroll();
        }
        // The banner is requested on every resume, which also reruns the one-time dialog and
        // novice guide checks in its callback.
        initBannerData();
        oneYuanLayoutShowOrHide();
    }

    /**
     * Shows the title red dot when there is unread feedback, an unread notice or a pending
     * download.
     */
    private void showOrHideRedCircle() {
        // Read once before the request so both callbacks work with the same download count.
        final int downloadNum = DownloadManager.getInstance(getActivity()).getDownloadCount(getActivity());
        MailCenterApi.requestRedCircle(getActivity(), new IHttpRequest() {
            @Override
            public void onSucess(java.lang.String response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (JSONUtils.isResponseOK(response)) {
                    if (JSONUtils.isResponseOK(response)) {
                        JSONObject jsonObject = JSONUtils.formatJSONObjectWithData(response);
                        JSONObject feedback = jsonObject.optJSONObject("feedback");
                        JSONObject notice = jsonObject.optJSONObject("notice");

                        // Sum of the two unread counts and the download count; missing objects
                        // count as 0, e.g. feedback 0, notice 2, downloads 1 gives 3 and the dot
                        // shows.
                        int red = (feedback != null ? feedback.optInt("redpoint") : 0) + (notice != null ? notice.optInt("redpoint") : 0) + downloadNum;

                        if (red > 0) {
                            redCircle.setVisibility(View.VISIBLE);
                        } else {
                            redCircle.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(java.lang.String response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // Without a server answer only pending downloads decide the dot.
                if (downloadNum > 0) {
                    redCircle.setVisibility(View.VISIBLE);
                } else {
                    redCircle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * True when the channel code still has text after every "YQM" is removed: "YQM123" becomes
     * "123" and gives true, while "YQM" alone or no code gives false.
     */
    public boolean hasYQMLocal() {
        java.lang.String str = ChannelUtil.getYQM(getActivity());
        java.lang.String yqm = "";
        if (!TextUtils.isEmpty(str)) {
            yqm = str.replace("YQM", "");
        }
        return !TextUtils.isEmpty(yqm) ? true : false;
    }

    /**
     * Null and empty ids are both normalised to "-1", so a logged-out state stored as null and one
     * read back as "" compare equal and no reload happens.
     */
    public boolean isChangeUiserId() {
        java.lang.String newUid = UserInfo.getInstance().getUid();
        java.lang.String oldUid = this.userid;
        if (TextUtils.isEmpty(newUid)) {
            newUid = "-1";
        }
        if (TextUtils.isEmpty(oldUid)) {
            oldUid = "-1";
        }

        if (!oldUid.equals(newUid)) {
            return true;

        }


        return false;
    }

    /**
     * Reports screen time statistics and stops both auto-scrolling pagers; onResume restarts them.
     */
    public void onStop() {
        super.onStop();
        ToolTJDB.onEventTaskTime(getActivity(), "homehall", UserInfo.getInstance().getUid(), event_starttime + "", event_endtime + "");
        ToolTJ.doPost();
        Log.i("xx", "onStop");
        if (this.viewPager != null) {
            viewPager.stopAutoScroll();
        }
        if (this.autoScrollViewPager != null) {
            this.autoScrollViewPager.stopAutoScroll();
        }
    }


    /**
     * Reloads all hall data, optionally behind the full-screen loader.
     */
    private void loadDate(boolean isShowLoading) {
        if (isShowLoading) {
            showLoading();
        }
        // Stops the strip rotation before the reload; it restarts only when postUserTasks delivers
        // a non-empty list.
        destoryItem();
        // During a pull-to-refresh the old recommendations stay on screen until the response
        // replaces them; any other load empties the list first.
        if (this.swipeRefreshLayout != null && !this.swipeRefreshLayout.isRefreshing()) {
            this.listRecommond.clear();
        }
        try {
            this.adapterVer.notifyDataSetChanged();
        } catch (Exception e) {
        }

        doPostDate();
    }

    /**
     * Repaints the balance header from UserInfo.
     */
    private void initViewHeaderMoney(boolean isAll) {
        // Hides the "refreshing" label shown by the balance tap and shows the balance again.
        this.tv_shuaxinzhong.setVisibility(View.GONE);
        this.tv_zongyue_nums.setVisibility(View.VISIBLE);
        // The prefix "今日收入 " is 5 characters, so colouring from 5 to the end marks only the
        // amount, e.g. an amount of "1.50" gives a 9-character string and a span from 5 to 9.
        SpannableString s = new SpannableString("今日收入 " + Tools.getDefartMoney(UserInfo.getInstance().getIncome()));
        s = ToolSpan.addForeColorSpan(s, 5, s.length(), getResources().getColor(R.color.tool_yellow));
        this.tv_jinrishouru.setText(s);
        this.tv_chenggongduihuan.setText("成功兑换 " + Tools.getDefartMoney(UserInfo.getInstance().getSuccessful_exchange()));
        java.lang.String credits = UserInfo.getInstance().getCredits();
        float f = 0.0f;
        try {
            // A balance that cannot be parsed as a float is shown as 0.0.
            f = Float.valueOf(Tools.getDefartMoney(credits)).floatValue();
        } catch (Exception e) {
        }
        this.tv_zongyue_nums.setText(f + "");
        // Sign-in status "0" hides both the red dot and the streak tip; any other value shows
        // them.
        this.root.findViewById(R.id.img_qiandao_hong).setVisibility(UserInfo.getInstance().getStatus_signin().equals("0") ? View.GONE : View.VISIBLE);
        this.tv_qiandao_tips.setVisibility(UserInfo.getInstance().getStatus_signin().equals("0") ? View.GONE : View.VISIBLE);
    }

    /**
     * Requests the hall page and, on success, fans the response out to the headline pager, both
     * task lists, the top navigation and the title badge.
     */
    private void doPostDate() {
        long netBegin = System.currentTimeMillis();
        HashMap<java.lang.String, java.lang.String> maps = new HashMap<>();
        maps.put("auth", UserInfo.getInstance().getAuth());
        maps.put("type", "0");
        maps.put("pagesize", "10");
        maps.put("phonename", ToolMobile.getPhoneName());
        maps.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // getUrl(1001) picks the hall endpoint from HttpUrl's table.
        ToolHttp.dopost(maps, HttpUrl.getInstance().getUrl(1001), new IHttpRequest() {
            @Override
            public void onSucess(java.lang.String json) {
                // The response can arrive after the user left; no views are touched then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                FragmentTaskHall.this.missLoading();
                // The success toast appears only when this load was started by a pull-to-refresh.
                if (FragmentTaskHall.this.swipeRefreshLayout != null && FragmentTaskHall.this.swipeRefreshLayout.isRefreshing()) {
                    FragmentTaskHall.this.swipeRefreshLayout.setRefreshing(false);
                    ToolDialog.ShowToast(FragmentTaskHall.this.getContext(), "刷新成功");
                }
                long start = System.currentTimeMillis();
                try {
                    long t = System.currentTimeMillis();
                    ItemHall itemHall = (ItemHall) ToolJson.Json2Object(json, ItemHall.class);
                    long t2 = System.currentTimeMillis();

                    Log.i("xx", "ItemHall:" + (t2 - t));
                    // Status 0 is success; anything else shows the server's message and the error
                    // layout.
                    if (itemHall.status == 0) {

                        // The advert is requested after each successful load; its result is
                        // handled by iGetAdvert.
                        ToolUpdateMoney.getHallItamAdvart(FragmentTaskHall.this.iGetAdvert);
                        FragmentTaskHall.this.invitation_tips = itemHall.invitation_tips;
                        FragmentTaskHall.this.invitation_status = itemHall.invitation_status + "";
                        // The invitation values reach the adapter before initTaskVertical notifies
                        // it below, so the refreshed rows already use them.
                        FragmentTaskHall.this.adapterVer.invitation_status = FragmentTaskHall.this.invitation_status;
                        FragmentTaskHall.this.adapterVer.invitation_tips = FragmentTaskHall.this.invitation_tips;
                        // Separate request for the rotating strip; setItemUserTasks restarts the
                        // rotation that loadDate stopped.
                        postUserTasks();
                        long t3 = System.currentTimeMillis();
                        Log.i("xx", "setItemUserTasks:" + (t3 - t2));
                        FragmentTaskHall.this.initToplines(itemHall.headlines);
                        long t4 = System.currentTimeMillis();
                        Log.i("xx", "initToplines:" + (t4 - t3));
                        FragmentTaskHall.this.initTaskHorizon(itemHall.mytasks);
                        FragmentTaskHall.this.initTaskVertical(itemHall.recommend);

                        TopView.initTopView(root, itemHall.homenav, getActivity());
                        // Jump back to the top at once, then a zero-distance smooth scroll, so the
                        // refreshed page starts at the top.
                        FragmentTaskHall.this.scrollview.scrollTo(0, 0);
                        FragmentTaskHall.this.scrollview.smoothScrollTo(0, 0);
                        // Returning here also skips the balance refresh below.
                        if (FragmentTaskHall.this.layout_tips_title_num == null) {
                            return;
                        }
                        // A count of 0 hides the title badge; any other value is shown as its
                        // number.
                        if (itemHall.num == 0) {
                            FragmentTaskHall.this.layout_tips_title_num.setVisibility(View.GONE);
                        } else {
                            FragmentTaskHall.this.layout_tips_title_num.setVisibility(View.VISIBLE);
                            FragmentTaskHall.this.tv_tips_title_num.setText(itemHall.num + "");
                        }


                    } else {
                        ToolDialog.ShowToast(getActivity(), com.melvilia.tool.ToolJson.getResponseMessage(json));
                        showError();
                    }


                    // Balance refresh after the page load; the new values arrive through
                    // onMoneyChanged.
                    ToolUpdateMoney.getMoney(new ToolUpdateMoney.IGetMoneyListener() {
                        public void onSucess() {

                        }
                    });
                } catch (Exception e) {
                    // A response that does not parse is treated like a server error.
                    e.printStackTrace();
                    showError();
                }
                long e2 = System.currentTimeMillis();
                LD.i((e2 - start) + "ms 加载页面耗时");
                Log.i("TaskHall", "页面加载时间：" + (e2 - start) + "毫秒");
                Log.i("TaskHall", "总体消耗时间：" + (e2 - netBegin) + "毫秒");
            }

            @Override
            public void onError(java.lang.String json) {
                // A network failure ends any pull spinner, shows the error layout with its retry
                // button and toasts a server error.
                if (FragmentTaskHall.this.swipeRefreshLayout != null) {
                    FragmentTaskHall.this.swipeRefreshLayout.setRefreshing(false);
                }
                showError();
                ToolDialog.ShowToast(getActivity(), "服务器异常");
            }
        });
    }

    /**
     * Fetches the recent user task feed with no parameters. A parse failure passes null, which
     * hides the strip; a network error changes nothing, so the rotation stopped by loadDate stays
     * stopped.
     */
    private void postUserTasks() {

        ToolHttp.dopost(new HashMap<java.lang.String, java.lang.String>(), Config.BASE_URL_API + "api/awardinfo.html", new IHttpRequest() {
            @Override
            public void onSucess(java.lang.String jsonObject) {

                try {
                    ItemUserTask mode = (ItemUserTask) ToolJson.Json2Object(jsonObject.toString(), ItemUserTask.class);
                    setItemUserTasks(mode.data);
                } catch (Exception e) {
                    setItemUserTasks(null);
                }
            }

            @Override
            public void onError(java.lang.String jsonObject) {

            }
        });


    }

    /**
     * Fills one strip row with a bean: avatar, a sentence of nickname, time, task name and award,
     * with the time and the award coloured.
     */
    private void initItemTaskBean(ItemUserTaskBean mode, FragmentTaskHall.ViewHolder holder1) {

        // Skips work when the fragment is detached or its activity is finishing, because the
        // colours need a context.
        if (getContext() == null || getActivity().isFinishing()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(mode.icon, holder1.img_head, ImageLoderConfigUtils.loading_big);
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(mode.nickname)) {
            // Names are cut to 5 characters and task names to 9; the bean itself is changed, so
            // later rotations through the same bean keep the shortened text.
            int nameLent = Math.min(mode.nickname.length(), 5);
            mode.nickname = mode.nickname.substring(0, nameLent);
        }
        if (!TextUtils.isEmpty(mode.task_name)) {
            int tasknameLent = Math.min(mode.task_name.length(), 9);
            mode.task_name = mode.task_name.substring(0, tasknameLent);
        }


        sb.append(mode.nickname);
        // Each length taken after an append marks a span boundary: nickname end, time end, task
        // text end and money end; red covers the time, orange covers the money.
        int userNameLength = sb.length();
        sb.append(DateFormatUtils.getDefaultformatTime(mode.created));

        int timeLength = sb.length();

        sb.append("完成了<" + mode.task_name + ">赚了");
        int taskLength = sb.length();
        int deno = StringUtils.praseToInt(mode.award);
        // Awards below 100 are raised by 100, e.g. "30" becomes "130"; the bean keeps the new
        // value, and because it is no longer below 100 later calls leave it alone.
        if (deno < 100) {
            mode.award = (100 + StringUtils.praseToInt(mode.award)) + "";
        }

        sb.append(Tools.getDefartMoney(mode.award) + "元");
        int moneyLength = sb.length();

        SpannableString sp = new SpannableString(sb);
        sp = ToolSpan.addForeColorSpan(sp, userNameLength, timeLength, ContextCompat.getColor(getContext(), R.color.tool_red));


        sp = ToolSpan.addForeColorSpan(sp, taskLength, moneyLength, ContextCompat.getColor(getContext(), R.color.tool_orange));
        holder1.tv_news1.setText(sp);


        // The bean is stored as the tag of the row and the avatar so click handlers can read it
        // back.
        holder1.layout_usertask1.setTag(mode);
        holder1.img_head.setTag(mode);
    }


    /**
     * Stores the task list and restarts the rotating strip; a null or empty list hides the strip
     * instead.
     */
    public void setItemUserTasks(ArrayList<ItemUserTaskBean> listTasksDate) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (listTasksDate == null || listTasksDate.size() == 0) {
            root.findViewById(R.id.layout_usertasxk).setVisibility(View.GONE);
            return;
        }

        root.findViewById(R.id.layout_usertasxk).setVisibility(View.VISIBLE);
        listTasks = listTasksDate;

        updateUserTaskAnima();
    }

    /**
     * Fills both rows from the current list, parks the second row below the first and starts the
     * background timer thread.
     */
    public void updateUserTaskAnima() {
        if (listTasks == null || listTasks.size() == 0) {
            root.findViewById(R.id.layout_usertasxk).setVisibility(View.GONE);
            return;
        }
        root.findViewById(R.id.layout_usertasxk).setVisibility(View.VISIBLE);
        // Must be cleared before the thread starts, or its loop would end at once; loadDate's
        // destoryItem call sets it again before any reload.
        isDestory = false;
        final FragmentTaskHall.ViewHolder holder1 = listViewLayouts.get(0);
        final FragmentTaskHall.ViewHolder holder2 = listViewLayouts.get(1);

        top = holder1.layout_usertask1.getTop();
        // Taken from the laid-out row and used as the slide distance by every rotation step.
        item_height = holder1.layout_usertask1.getHeight();

        // With one task both rows show it; otherwise the pair is tasks 0 and 1, swapped when index
        // is odd, e.g. index 3 gives task 1 on top and task 0 parked.
        ItemUserTaskBean mode1 = listTasks.size() == 1 ? listTasks.get(0) : listTasks.get(index % 2);
        initItemTaskBean(mode1, holder1);
        ItemUserTaskBean mode2 = listTasks.size() == 1 ? listTasks.get(0) : listTasks.get((index + 1) % 2);
        initItemTaskBean(mode2, holder2);
        holder1.layout_usertask1.setOnClickListener(onClickListenerNew);
        holder2.layout_usertask1.setOnClickListener(onClickListenerNew);
        holder1.img_head.setOnClickListener(onClickListenerIcon);
        holder2.img_head.setOnClickListener(onClickListenerIcon);


        // The second row is moved down one row height with zero duration, parking it out of view
        // until the first rotation step.
        ObjectAnimator out3 = new ObjectAnimator();
        out3 = ObjectAnimator.ofFloat(holder2.layout_usertask1, "translationY", 0, item_height);
        out3.setDuration(0);

        animSet1 = new AnimatorSet();
        animSet1.play(out3);
        animSet1.start();


        /***
         * 事件循环触发
         */
        handler.postDelayed(new Runnable() {
            // Started 100 ms later. The thread sleeps 2 s, then posts message 0 while the stop
            // flag is clear; the flag is checked again after waking so no step is posted after
            // destoryItem.
            public void run() {
                thread = new Thread(new Runnable() {
                    public void run() {
                        while (!FragmentTaskHall.this.isDestory) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!FragmentTaskHall.this.isDestory) {
                                try {
                                    FragmentTaskHall.this.handler.sendEmptyMessage(0);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                });
                FragmentTaskHall.this.thread.start();
            }
        }, 100);


    }

    /**
     * Stops the strip rotation. The interrupt wakes the sleeping thread so it sees the flag at
     * once; before any thread exists the resulting NullPointerException is caught and ignored.
     */
    public void destoryItem() {
        this.isDestory = true;
        try {
            this.thread.interrupt();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the headline pager and its dot indicator; an empty or null list leaves the section
     * as it was.
     */
    private void initToplines(ArrayList<ItemHomeAppItem> listData) {
        if (listData == null || listData.size() == 0) {
            return;
        }

        this.root.findViewById(R.id.layout_topline).setVisibility(View.VISIBLE);

        this.listPoints = new ArrayList<>();
        this.viewPager = (AutoScrollViewPager) this.root.findViewById(R.id.viewPager);
        LinearLayout viewGroup = (LinearLayout) this.root.findViewById(R.id.viewGroup);

        // Old dots are removed so a reload does not add a second row of dots.
        viewGroup.removeAllViews();
        AdapterTopline adapterTopline = new AdapterTopline(getChildFragmentManager(), listData);
        viewPager.setAdapter(adapterTopline);
        for (int i = 0; i < listData.size(); i++) {

            ImageView point = new ImageView(getContext());
            point.setLayoutParams(new ViewGroup.LayoutParams(Tools.dip2px(getContext(), 8.0f), Tools.dip2px(getContext(), 8.0f)));
            this.listPoints.add(point);
            // The first dot starts dark to match page 0; the rest start light.
            if (i == 0) {
                point.setImageResource(R.drawable.ic_circle_gray);
            } else {
                point.setImageResource(R.drawable.ic_circle_gray_light);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(Tools.dip2px(getContext(), 8.0f), Tools.dip2px(getContext(), 8.0f)));
            lp.leftMargin = Tools.dip2px(getContext(), 2.0f);
            lp.rightMargin = Tools.dip2px(getContext(), 2.0f);
            viewGroup.addView(point, lp);
        }
        // The previous listener is removed so repeated loads do not stack listeners that read
        // outdated dot lists.
        if (this.toplinePageListener != null) {
            this.viewPager.removeOnPageChangeListener(this.toplinePageListener);
        }
        this.toplinePageListener = new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int arg0) {
                // Positions are wrapped by the number of dots, e.g. with 5 headlines page 7 lights
                // dot 2.
                int pos = arg0 % listPoints.size();
                for (int i = 0; i < listPoints.size(); i++) {
                    ImageView img = listPoints.get(i);
                    if (i == pos) {
                        img.setImageResource(R.drawable.ic_circle_gray);
                    } else {
                        img.setImageResource(R.drawable.ic_circle_gray_light);
                    }
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        };
        this.viewPager.addOnPageChangeListener(this.toplinePageListener);
        // While a finger drags the pager, pull-to-refresh is disabled so horizontal swipes are not
        // taken as a pull; lifting or cancelling enables it again. Returning false lets the pager
        // handle the touch itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        viewPager.startAutoScroll();
    }

    /**
     * Binds the loading and error views and wires the retry button to a full reload; both layouts
     * start hidden.
     */
    private void initLoading() {
        this.networkErrorLayout = this.root.findViewById(R.id.layout_error);
        this.commonLoadingLayout = this.root.findViewById(R.id.layout_loading);
        this.refresh = (TextView) this.root.findViewById(R.id.refresh);
        this.tv_tips = (TextView) this.root.findViewById(R.id.tv_tips);
        this.root.findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FragmentTaskHall.this.loadDate(true);
            }
        });
        missLoading();
    }


    /**
     * Full-screen loader on, error layout off.
     */
    private void showLoading() {
        this.networkErrorLayout.setVisibility(View.GONE);
        this.commonLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error layout with its retry text. The click listener is set again because
     * showFinishData replaces the same button's listener with a sign-in action.
     */
    private void showError() {
        this.networkErrorLayout.setVisibility(View.VISIBLE);
        this.commonLoadingLayout.setVisibility(View.GONE);
        this.refresh.setVisibility(View.VISIBLE);
        this.tv_tips.setVisibility(View.VISIBLE);
        this.root.findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FragmentTaskHall.this.loadDate(true);
            }
        });
    }

    /**
     * Hides both the loader and the error layout so the content shows.
     */
    private void missLoading() {
        this.networkErrorLayout.setVisibility(View.GONE);
        this.commonLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the error layout as an empty-state message without a retry button.
     */
    private void showNoData() {
        this.networkErrorLayout.setVisibility(View.VISIBLE);
        this.commonLoadingLayout.setVisibility(View.GONE);
        this.refresh.setVisibility(View.GONE);
        this.tv_tips.setVisibility(View.VISIBLE);
        this.tv_tips.setText("您还没有获取积分哦~");
    }

    /**
     * Reuses the error layout as an all-tasks-done message whose button leads to sign-in, behind a
     * login prompt for guests.
     */
    private void showFinishData() {
        this.networkErrorLayout.setVisibility(View.VISIBLE);
        this.commonLoadingLayout.setVisibility(View.GONE);
        this.refresh.setVisibility(View.VISIBLE);
        this.tv_tips.setVisibility(View.VISIBLE);
        this.tv_tips.setText("哇塞，大厅任务都做完了~");
        this.refresh.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent();
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener o = new ToolDialog.IDialogOkOnlickListener() {
                        public void onclick(View v) {
                            it.putExtra("loginresult", "true");
                            it.setClass(FragmentTaskHall.this.getActivity(), ActLogin.class);
                            FragmentTaskHall.this.getActivity().startActivityForResult(it, FRAGMENTHALL_SIGN_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能签到，你确定现在登录吗？", FragmentTaskHall.this.getActivity(), o);
                    return;
                }
                it.setClass(FragmentTaskHall.this.getActivity(), ActSignIn.class);
                FragmentTaskHall.this.startActivity(it);
            }
        });
    }

    /**
     * Creates the vertical list and its adapter on the first call, then refills it from the given
     * section; null hides the section.
     */
    private void initTaskVertical(ItemHall.Recommend mode) {
        if (this.layout_item_list_vertical == null) {
            this.layout_item_list_vertical = (ListView) this.root.findViewById(R.id.layout_item_list_vertical);
            // The adapter holds listRecommond itself, so the list is cleared and refilled in place
            // instead of being replaced.
            this.adapterVer = new AdapterAppVertical(this.listRecommond, getActivity());
            this.layout_item_list_vertical.setAdapter(this.adapterVer);
            this.layout_item_list_vertical.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TaskUtils.doTaskTypes(listRecommond.get(position), getActivity());
                }
            });
        }
        // Section title and tip come from the server as HTML markup.
        if (mode != null) {
            ((TextView) this.root.findViewById(R.id.item_text_name_list)).setText(Html.fromHtml(mode.title_name));
            ((TextView) this.root.findViewById(R.id.item_text_produ_1_llll)).setText(Html.fromHtml(mode.title_tips));
        }

        this.listRecommond.clear();
        // A null section, null data or empty data hides the whole block.
        if (mode == null || mode.data == null || mode.data.size() == 0) {
            this.root.findViewById(R.id.layout_listview_hall_item_vertical).setVisibility(View.GONE);
        } else {
            this.root.findViewById(R.id.layout_listview_hall_item_vertical).setVisibility(View.VISIBLE);
            for (int i = 0; i < mode.data.size(); i++) {
                this.listRecommond.add(mode.data.get(i));
            }
        }
        this.adapterVer.notifyDataSetChanged();
    }

    /**
     * Same pattern as initTaskVertical for the horizontal "my tasks" row, backed by listMyTasks.
     */
    private void initTaskHorizon(ArrayList<ItemHomeAppItem> listDate) {
        if (this.layout_listview_hall_item_horizon == null) {
            this.layout_listview_hall_item_horizon = (HorizontalListView) this.root.findViewById(R.id.gv_youxi_l_h);
            this.adapterHor = new AdapterAppHorizon(this.listMyTasks, getActivity());
            this.layout_listview_hall_item_horizon.setAdapter(this.adapterHor);
            this.layout_listview_hall_item_horizon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions outside the current list are ignored, so a tap during a refill
                    // does not open a wrong or missing item.
                    if (FragmentTaskHall.this.listMyTasks.size() > 0 && position < FragmentTaskHall.this.listMyTasks.size()) {
                        TaskUtils.doTaskTypes(FragmentTaskHall.this.listMyTasks.get(position), FragmentTaskHall.this.getActivity());
                    }
                }
            });
        }

        this.listMyTasks.clear();
        // Null or empty data hides the row.
        if (listDate == null || listDate.size() == 0) {
            this.root.findViewById(R.id.layout_listview_hall_item_horizon).setVisibility(View.GONE);
        } else {
            this.root.findViewById(R.id.layout_listview_hall_item_horizon).setVisibility(View.VISIBLE);
            for (int i = 0; i < listDate.size(); i++) {
                this.listMyTasks.add(listDate.get(i));
            }
        }
        this.adapterHor.notifyDataSetChanged();
    }

    /**
     * Binds the banner, the sign-in and red packet buttons and the mail icon.
     */
    private void initView() {
        this.bannerLayout = this.root.findViewById(R.id.banner_layout);
        this.autoScrollViewPager = (AutoScrollViewPager) this.root.findViewById(R.id.banner_view_pager);
        this.root.findViewById(R.id.layout_qiandao).setOnClickListener(this);
        this.root.findViewById(R.id.title_right_img_1).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                MailCenterActivity.launch(getActivity());
            }
        });

        this.tv_qiandao_tips = (TextView) this.root.findViewById(R.id.tv_qiandao_tips);
        SpannableString ss = new SpannableString("连续签到100%奖励");
        // Characters 4 to 8 of "连续签到100%奖励" are "100%", which is coloured red.
        ss = ToolSpan.addForeColorSpan(ss, 4, 8, getResources().getColor(R.color.tool_red));

        this.tv_qiandao_tips.setText(ss);
        this.root.findViewById(R.id.img_hongbao).setOnClickListener(this);
    }

    /**
     * Sets the title text and keeps the title bar and the mail red dot for later use.
     */
    private void initTitle() {
        ((TextView) this.root.findViewById(R.id.title_text)).setText("任务大厅");

        this.layoutTitle = this.root.findViewById(R.id.layout_title);
        this.redCircle = (TextView) this.root.findViewById(R.id.red_circle1);
    }

    /**
     * Binds the balance header and the entry buttons that route through onClick.
     */
    private void initListTop() {
        this.root.findViewById(R.id.tv_jinrishouru).setOnClickListener(this);
        this.root.findViewById(R.id.tv_chenggongduihuan).setOnClickListener(this);
        this.root.findViewById(R.id.layout_duihuanzhongxin).setOnClickListener(this);
        this.root.findViewById(R.id.layout_canyujilu).setOnClickListener(this);
        this.root.findViewById(R.id.layout_shiwan_title).setOnClickListener(this);
        this.root.findViewById(R.id.layout_shiwan_buttom).setOnClickListener(this);
        this.root.findViewById(R.id.layout_shiwan_title_h).setOnClickListener(this);

        SpannableString tips = new SpannableString("满10元即可提现兑换");
        // Characters 1 to 3 of "满10元即可提现兑换" are "10", which is coloured dark red.
        tips = ToolSpan.addForeColorSpan(tips, 1,3, ContextCompat.getColor(getActivity(),R.color.tool_red_dark));
        ((TextView) this.root.findViewById(R.id.tv_man10yuan)).setText(tips);

        this.scrollview = (MyScrollView) this.root.findViewById(R.id.scrollview);
        this.scrollview.setTopView(this.root.findViewById(R.id.layout_title));

        this.tv_shuaxinzhong = (TextView) this.root.findViewById(R.id.tv_shuaxinzhong);
        this.tv_zongyue_nums = (TextView) this.root.findViewById(R.id.tv_zongyue_nums);
        this.tv_jinrishouru = (TextView) this.root.findViewById(R.id.tv_jinrishouru);
        this.tv_chenggongduihuan = (TextView) this.root.findViewById(R.id.tv_chenggongduihuan);
        this.layout_tips_title_num = this.root.findViewById(R.id.layout_tips_title_num);
        this.tv_tips_title_num = (TextView) this.root.findViewById(R.id.tv_tips_title_num);
        // The title badge stays hidden until a load reports a non-zero count.
        this.layout_tips_title_num.setVisibility(View.GONE);

        // Manual balance refresh for logged-in users, limited by the startAlarm cooldown; guests
        // only get the statistics event.
        this.tv_zongyue_nums.setOnClickListener(new OnClickListener() {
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
     * Collects the two strip rows from the layout; the first becomes the visible row at index 0 of
     * listViewLayouts.
     */
    public void initUserTasks() {
        FragmentTaskHall.ViewHolder[] holders = new ViewHolder[]{new ViewHolder(), new ViewHolder()};
        holders[0].layout_usertask1 = this.root.findViewById(R.id.layout_usertask1);
        holders[0].img_head = (ImageView) this.root.findViewById(R.id.img_head);
        holders[0].tv_news1 = (TextView) this.root.findViewById(R.id.tv_news1);

        holders[1].layout_usertask1 = this.root.findViewById(R.id.layout_usertask2);
        holders[1].img_head = (ImageView) this.root.findViewById(R.id.img_head2);
        holders[1].tv_news1 = (TextView) this.root.findViewById(R.id.tv_news2);
        this.listViewLayouts.add(holders[0]);
        this.listViewLayouts.add(holders[1]);
    }

    /**
     * Routes the header and entry buttons. Login-gated entries ask guests to log in and start the
     * login screen with the code onActivityResult uses to repeat this tap.
     */
    public void onClick(View v) {
        // One Intent is shared by each branch and by the login dialog callbacks, which add the
        // "loginresult" extra before starting login.
        Intent it = new Intent();
        switch (v.getId()) {

            case R.id.img_hongbao:
                new RedBagUtils().showPop(getActivity());
                break;
            case R.id.layout_duihuanzhongxin:
                EventUtils.onEvent(getActivity(), "hall_exchange_center");
                ExchangeCenterActivity1.startToExchangeCenterActivity1(getActivity());

                break;
            case R.id.layout_shiwan_title:
            case R.id.layout_shiwan_buttom:
                // Both buttons open the full task list through TaskUtils.
                TaskUtils.doTaskTypes(TaskUtils.getItem(HallEnum.task_list_all), getActivity());
                break;
            case R.id.layout_canyujilu:
            case R.id.layout_shiwan_title_h:
                EventUtils.onEvent(getActivity(), "hall_join_record");
                if (UserInfo.getInstance().isLogin()) {
                    it.setClass(getActivity(), TaskRecordTabActivity.class);
                    startActivity(it);
                } else {
                    ToolDialog.IDialogOkOnlickListener o = new ToolDialog.IDialogOkOnlickListener() {
                        public void onclick(View v) {
                            it.putExtra("loginresult", "true");
                            it.setClass(FragmentTaskHall.this.getActivity(), ActLogin.class);
                            FragmentTaskHall.this.getActivity().startActivityForResult(it, FRAGMENTHALL_ZUAN_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看参与记录，你确定现在登录吗？", getActivity(), o);
                }
                break;
            case R.id.layout_qiandao:
                ToolTJDB.onEventTag(getActivity(), "home_money_sign", UserInfo.getInstance().getUid());
                EventUtils.onEvent(getActivity(), "hall_sign");
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener o = new ToolDialog.IDialogOkOnlickListener() {
                        public void onclick(View v) {
                            it.putExtra("loginresult", "true");
                            it.setClass(FragmentTaskHall.this.getActivity(), ActLogin.class);
                            FragmentTaskHall.this.getActivity().startActivityForResult(it, FRAGMENTHALL_SIGN_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能签到，你确定现在登录吗？", getActivity(), o);
                    return;
                }
                it.setClass(getActivity(), ActSignIn.class);
                startActivity(it);
                break;
            case R.id.tv_chenggongduihuan:
                ToolTJDB.onEventTag(getActivity(), "home_money_out", UserInfo.getInstance().getUid());
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener o = new ToolDialog.IDialogOkOnlickListener() {
                        public void onclick(View v) {
                            it.putExtra("loginresult", "true");
                            it.setClass(FragmentTaskHall.this.getActivity(), ActLogin.class);
                            FragmentTaskHall.this.getActivity().startActivityForResult(it, FRAGMENTHALL_YIDUIHUAN_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看兑换记录，你确定现在登录吗？", getActivity(), o);
                    return;
                }
                it.setClass(getActivity(), ExchangeRecordActivity.class);
                startActivity(it);
                break;
            case R.id.tv_jinrishouru:
                ToolTJDB.onEventTag(getActivity(), "home_money_in", UserInfo.getInstance().getUid());
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener o = new ToolDialog.IDialogOkOnlickListener() {
                        public void onclick(View v) {
                            it.putExtra("loginresult", "true");
                            it.setClass(FragmentTaskHall.this.getActivity(), ActLogin.class);
                            FragmentTaskHall.this.getActivity().startActivityForResult(it, FRAGMENTHALL_JINRISHOURU_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看收入明细，你确定现在登录吗？", getActivity(), o);
                    return;
                }
                it.setClass(getActivity(), ActInOutRecodList.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    public void onDestroy() {
        destoryItem();
        ToolUpdateMoney.getInstall().unregister(this);
        super.onDestroy();
    }

    /**
     * Repeats the tapped action after a successful login by clicking the same view again. Login is
     * started through the host activity, so these codes arrive here only when that activity passes
     * its results on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login does nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case FRAGMENTHALL_SIGN_LOGIN:
                this.root.findViewById(R.id.layout_qiandao).performClick();
                return;
            case FRAGMENTHALL_ZUAN_LOGIN:
                this.root.findViewById(R.id.layout_canyujilu).performClick();
                return;
            // 106 is the code used by the one-yuan entry in initOneYuanLayout.
            case 106:
                this.root.findViewById(R.id.one_yuan_img).performClick();
                return;
            case FRAGMENTHALL_JINRISHOURU_LOGIN:
                this.root.findViewById(R.id.tv_jinrishouru).performClick();
                return;
            case FRAGMENTHALL_YIDUIHUAN_LOGIN:
                this.root.findViewById(R.id.tv_chenggongduihuan).performClick();
                return;
            // Only a toast here; it depends on whether the user already has an invite.
            case FRAGMENTHALL_YAOQINGMA_LOGIN:
                if (UserInfo.getInstance().hasInvite()) {
                    ToolDialog.ShowToast(AppMelvilia.context, "您已领取过红包了");
                    return;
                } else {
                    ToolDialog.ShowToast(AppMelvilia.context, "请重新领取...");
                    return;
                }
            default:
                return;
        }

    }

    /**
     * Views of one rotating strip row.
     */
    private class ViewHolder {
        public ImageView img_head;
        public View layout_usertask1;
        public TextView tv_news1;
    }

    //一元任务
    private void initOneYuanLayout() {
        // Guests get a login prompt; logged-in users open the one-yuan task screen.
        oneYuanLayout = root.findViewById(R.id.one_yuan_img);
        oneYuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "hall_one_yuan_exchange");
                if (UserInfo.getInstance().isLogin()) {
                    OneYuanTaskActivity.gotoActivity(getActivity());
                } else {
                    ToolDialog.showTwoBtnDialog("需要登录才能查看参与记录，你确定现在登录吗？", getActivity(),
                            new ToolDialog.IDialogOkOnlickListener() {
                                @Override
                                public void onclick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("loginresult", "true");
                                    intent.setClass(getActivity(), ActLogin.class);
                                    // Same literal 106 that onActivityResult matches to tap this
                                    // entry again.
                                    getActivity().startActivityForResult(intent, 106);
                                }
                            });
                }
            }
        });
    }

    /**
     * Shows the one-yuan entry only on a device that passes the emulator, Xposed and root checks
     * and for a user whose one-yuan flag is not 0.
     */
    private void oneYuanLayoutShowOrHide() {
        if (oneYuanLayout != null) {
            Tools.isDeviceEmulator(getActivity(), new EmulatorCheckListener() {
                @Override
                public void onCallback(final boolean isEmulator, final java.lang.String javaOrNative) {
                    // The check reports back later; a finished activity is skipped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // View changes are posted to the main thread because the callback thread is
                    // not assumed to be it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isEmulator || Tools.getXPosedJarInstalledVersion() > 0 || ShellUtils.checkRootPermission()) {
                                oneYuanLayout.setVisibility(View.GONE);
                            } else {
                                if (UserInfo.getInstance().getIsOneYuan() == 0) {
                                    oneYuanLayout.setVisibility(View.GONE);
                                } else {
                                    oneYuanLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    //展示新手引导界面
    private void showNoviceGuideLayout() {
        // Opens the novice guide once per install, only on the first tab of TabHomeActivity and
        // not while the special banner dialog is open; when skipped, the flag stays set and the
        // next banner load tries again.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        boolean isFirst = SPManager.getValue(getActivity(), "home_novice_guide_is_first", true);
        if (isFirst) {
            if (getActivity() instanceof TabHomeActivity) {
                if (((TabHomeActivity) getActivity()).currentTabPosition != 0) {
                    return;
                }
            } else {
                return;
            }
            if (isWorldCupShow) {
                return;
            }
            // The flag is cleared before launching so a second call during the launch does not
            // open the guide twice.
            SPManager.saveValue(getActivity(), "home_novice_guide_is_first", false);
            NoviceGuideActivity.launch(getActivity());
        }
    }

    //余额发生变化
    @Override
    public void onMoneyChanged() {
        // Repaints the balance header and reapplies the red packet rule used in onResume.
        initViewHeaderMoney(true);
        if (!UserInfo.getInstance().hasInvite() && !hasYQMLocal()) {
            root.findViewById(R.id.img_hongbao).setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_advert).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.img_hongbao).setVisibility(View.GONE);

        }

    }

    /**
     * Banner entry whose id is "65"; it drives the one-time dialog in initBannerData.
     */
    ItemHomeAppItem wordCupBen = null;//世界杯广告bean

    //初始化Banner
    private void initBannerData() {
        // Requests the banner list on each resume and builds the auto-scrolling pager. It also
        // decides between the one-time banner dialog and the novice guide, so only one of them
        // opens per load.
        final List<ItemHomeAppItem> beanList = new ArrayList<>();
        TaskApi.requestBanner(new RequestCallback<java.lang.String>() {
            @Override
            public void onSuccess(java.lang.String response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (JSONUtils.isResponseOK(response)) {
                    beanList.clear();
                    JSONArray jsonArray = JSONUtils.formatJSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        ItemHomeAppItem itemHomeAppItem = new ItemHomeAppItem();
                        // Each banner is copied field by field into a new ItemHomeAppItem; missing
                        // fields become empty strings through optString.
                        itemHomeAppItem.id = jsonObject.optString("id");
                        itemHomeAppItem.pathurl = jsonObject.optString("pathurl");
                        itemHomeAppItem.taskstypes = jsonObject.optString("taskstypes");
                        itemHomeAppItem.title = jsonObject.optString("title");
                        itemHomeAppItem.tasks_id = jsonObject.optString("tasks_id");
                        itemHomeAppItem.icon = jsonObject.optString("icon");
                        beanList.add(itemHomeAppItem);
                        if ("65".equals(itemHomeAppItem.id)) {
                            wordCupBen = itemHomeAppItem;
                        }
                    }
                    // The dialog opens only while the saved flag is 0 and the flag is set to 1
                    // right after, so it appears once; isWorldCupShow blocks the novice guide
                    // until one of its buttons is pressed.
                    if (wordCupBen != null && SPManager.getValue(getActivity(), "is_show_world_cup_dialog") == 0) {
                        isWorldCupShow = true;
                        DialogUtils.showWorldCupDialog(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isWorldCupShow = false;
                                // Web-type banners open their URL directly; any other type goes
                                // through the normal task click path.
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

                    // Auto-scroll only starts with more than one banner; an empty list hides the
                    // banner area.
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
                    // A failed status or a network error still gives the novice guide its chance
                    // and hides the banner.
                    showNoviceGuideLayout();
                    bannerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e, boolean isCallbackError) {
                bannerLayout.setVisibility(View.GONE);
                showNoviceGuideLayout();
            }
        });
    }


    /**
     * After a 3 s delay asks whether to show the novice red packet notice. The saved value
     * "<day>#<times>" limits it to count showings per day.
     */
    private void requestNoviceRedPackets() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                TaskApi.requestNoviceRedBackets(new RequestCallback<java.lang.String>() {
                    @Override
                    public void onSuccess(java.lang.String response) {
                        if (JSONUtils.isResponseOK(response)) {
                            JSONObject jsonObject = JSONUtils.formatJSONObject(response);
                            int isShow = jsonObject.optInt("data");
                            int count = jsonObject.optInt("count");

                            java.lang.String todayStr = DateFormatUtils.formatTodayToyyyyMMdd();
                            // An empty saved value leaves lastDate empty and sptimes 0, so the
                            // first check always differs from today.
                            java.lang.String spStr = SPManager.getValue(getActivity(), "novice_notice", "");
                            java.lang.String lastDate = "";
                            int sptimes = 0;
                            if (!TextUtils.isEmpty(spStr)) {
                                java.lang.String[] split = spStr.split("#");
                                if (split != null && split.length > 0) {
                                    lastDate = split[0];
                                }
                                if (split != null && split.length > 1) {
                                    sptimes = StringUtils.praseToInt(split[1]);
                                }
                            }

                            if (isShow == 1) {
                                // Shown on a new day or while fewer than count showings happened
                                // today, e.g. "<today>#2" with count 3 shows it and saves
                                // "<today>#3". The number is not reset on a new day:
                                // "<yesterday>#5" with count 3 shows once and saves "<today>#6",
                                // which blocks further showings that day.
                                if (!todayStr.equals(lastDate) || sptimes < count) {
                                    SPManager.saveValue(getActivity(), "novice_notice",
                                            DateFormatUtils.formatTodayToyyyyMMdd() + "#" + (++sptimes));

                                    ToolDialog.showTwoBtnDialogHtmlString(JSONUtils.getMessage(response), getActivity(), "温馨提示", "去领取", "知道了", new ToolDialog.IDialogOkOnlickListener() {
                                        @Override
                                        public void onclick(View v) {
                                            // The confirm button opens the novice exclusive
                                            // screen; the other button only closes the dialog.
                                            NoviceExclusiveActivity.launch(getActivity());
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isCallbackError) {

                    }
                });
            }
        }, 3000);
    }
}
