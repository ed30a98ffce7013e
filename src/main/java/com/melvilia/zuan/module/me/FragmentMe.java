/*
 * Builds the "me" tab: it shows login state, avatar, nickname, balance, invite entry and
 * customer-service online status, and sends taps on each row to other screens. The view tree is
 * inflated once into root and reused. Each onResume re-binds it and refreshes it from the UserInfo
 * singleton. Balance changes arrive through the ToolUpdateMoney callback (registered in onCreate,
 * removed in onDestroy), and avatar uploads arrive through EventBus (registered in onAttach,
 * removed in onDetach). Rows that need an account offer a login dialog first. A hidden row
 * switches the stored server environment after rapid repeated taps.
 */
package com.melvilia.zuan.module.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.StringUtils;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.activity.AboutActivity;
import com.melvilia.tool.download.activity.SettingActivity;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.api.WorkDayApi;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeCenterActivity1;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.login.ActPerson;
import com.melvilia.zuan.module.me.login.login.bean.EBUploadAvadar;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.shoutucode.InviteCodeActivity;
import com.melvilia.zuan.module.me.signin.ActSignIn;
import com.melvilia.zuan.module.me.taskgetrecordlist.ActTaskGetRecodList;
import com.melvilia.zuan.module.taskhall.FragmentTaskHall;
import com.melvilia.zuan.module.taskhall.gonggao.ActGonggao;
import com.melvilia.zuan.module.taskrecord.TaskRecordTabActivity;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.DateFormatUtils;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.huanxin.HuanXinUtil;
import com.melvilia.zuan.utils.money.IMoneyChanged;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户个人信息＝我的页面fragment
 */
public class FragmentMe extends Fragment implements View.OnClickListener, IMoneyChanged {
    /**
     * Request codes handed to the login screen from the gated rows; onActivityResult maps each one
     * back to the row whose click it replays after a successful login.
     */
    private static final int FRAGMENTME_SHOUZHI_LOGIN = 4000;
    private static final int FRAGMENTME_SIGN_LOGIN = 4001;
    private static final int FRAGMENTME_DUIHUAN_LOGIN = 4002;
    private static final int FRAGMENTME_RENWUJILU_LOGIN = 4003;
    private static final int FRAGMENTIME_SHOUTU_ACTIVITY = 4004;
    private static final int FRAGMENTME_RENWUJILU_LINGQU_LOGIN = 4005;
    /**
     * Red dot on the settings row, shown in onResume while FragmentTaskHall.hasNewVersion is set.
     */
    ImageView settingRedCircle;
    private LayoutInflater inflater;
    private String userid;
    /**
     * Kept across view re-creation, so layout inflation, title setup and the first initView run
     * only while this is still null.
     */
    public View root;
    private TextView tv_yuee_money;
    private TextView inviteCodeTv;
    private TextView workdayTv;
    private View onlineView;
    /**
     * Non-null only while a 2.5 s tap window is running; the click handler checks it so that extra
     * taps do not start a second timer.
     */
    private TimeCount timeCount;
    private View changeEnvironmentView;

    /**
     * Taps on changeEnvironmentView counted within the current TimeCount window; reset to 0 when
     * the window ends or the switch fires.
     */
    private int changeClickNum;
    public View aboutUsRl;
    public TextView mqMessageCount;
    private TextView aboutUsTv;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        this.inflater = inflater;
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_me, null);
            initTitle();
            initView();
        }
        // A reused root may still be attached to the container from the previous view creation; a
        // View can have only one parent, so it is detached before being returned.
        ViewGroup vp = (ViewGroup) root.getParent();
        if (vp != null) {
            vp.removeView(root);
        }
        // Asked again on every view creation, so the online label reflects the time at which the
        // tab was rebuilt.
        requestWorkDay();
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the money singleton does not keep calling
        // back into a destroyed fragment.
        ToolUpdateMoney.getInstall().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered in onAttach and removed in onDetach, so avatar events are received only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it touches views; it repeats the login/avatar block of
     * initView so that a new avatar shows without waiting for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EBUploadAvadar avadar) {
        if (UserInfo.getInstance().isLogin()) {
            root.findViewById(R.id.layout_login_login).setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_login_nologin).setVisibility(View.GONE);

            ImageView person = (ImageView) root.findViewById(R.id.img_person);
            ImageLoader.getInstance().displayImage(UserInfo.getInstance().getAvatar(),
                    person, ImageLoderConfigUtils.logoOptions);
        } else {
            root.findViewById(R.id.layout_login_login).setVisibility(View.GONE);
            root.findViewById(R.id.layout_login_nologin).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        // initView is re-run here so that texts, listeners and login-dependent layouts reflect any
        // change made on another screen; initResumeView then corrects the sign-in dot, invite row
        // and balance.
        initView();
        initResumeView();

        if (UserInfo.getInstance().isLogin()) {
            String uid = UserInfo.getInstance().getUid();
            // The money request is skipped only when both the cached and the current uid are
            // empty. It is sent when the user changed or no credits are cached. Example: first
            // resume after login, userid null and uid "123", stores "123" and fetches; a later
            // resume with the same uid and credits present fetches nothing.
            if (TextUtils.isEmpty(userid) && TextUtils.isEmpty(uid)) {
                return;
            } else if (TextUtils.isEmpty(userid) || !uid.equals(userid) || TextUtils.isEmpty
                    (UserInfo.getInstance().getCredits())) {
                userid = uid;
                ToolUpdateMoney.getMoney(null);
            }
            inviteCodeTv.setText(("ID: " + UserInfo.getInstance().getExpand()));
            inviteCodeTv.setVisibility(View.VISIBLE);
        } else {
            inviteCodeTv.setVisibility(View.GONE);
        }

        // Static flag owned by the task hall screen, read here so that the settings red dot
        // follows it on every resume.
        if (FragmentTaskHall.hasNewVersion) {
            settingRedCircle.setVisibility(View.VISIBLE);
        } else {
            settingRedCircle.setVisibility(View.GONE);
        }
    }

    private void initView() {
        if (root == null) {
            return;
        }
        // The invite row visibility set here is overwritten by initResumeView on resume; here it
        // only sets the initial state when the view is first built.
        if (UserInfo.getInstance().hasInvite()) {
            root.findViewById(R.id.layout_yaoqingma).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.layout_yaoqingma).setVisibility(View.VISIBLE);
        }

        inviteCodeTv = (TextView) root.findViewById(R.id.invite_code_tv);
        workdayTv = (TextView) root.findViewById(R.id.work_day_tv);
        onlineView = root.findViewById(R.id.online_circle);

        changeEnvironmentView = root.findViewById(R.id.change_environment_view);
        aboutUsTv = (TextView) root.findViewById(R.id.about_tv);

        // 收支中心
        root.findViewById(R.id.layout_shouzhizhongxin).setOnClickListener(this);
        // 登录
        root.findViewById(R.id.layout_login).setOnClickListener(this);
        // 每日签到
        root.findViewById(R.id.layout_meiriqiandao).setOnClickListener(this);
        // 任务记录
        root.findViewById(R.id.layout_renwujilu).setOnClickListener(this);
        // 领取记录
        root.findViewById(R.id.layout_lingqujilu).setOnClickListener(this);
        // 登录 注册 no
        root.findViewById(R.id.btn_dengluzhuce_no).setOnClickListener(this);
        // 邀请码
        root.findViewById(R.id.layout_yaoqingma).setOnClickListener(this);
        // 兑换中心
        root.findViewById(R.id.layout_duihuanzhongxin).setOnClickListener(this);
        // 客服中心
        root.findViewById(R.id.layout_fenxianghaoyou).setOnClickListener(this);
        // 常见问题
        root.findViewById(R.id.layout_changjianwenti).setOnClickListener(this);
        // 设置
        root.findViewById(R.id.layout_shezhi).setOnClickListener(this);
        // 系统消息
        root.findViewById(R.id.layout_xitongxiaoxi).setOnClickListener(this);
        // Switches between the logged-in header (avatar and name) and the login/register prompt;
        // the avatar is loaded asynchronously by the image loader.
        if (UserInfo.getInstance().isLogin()) {
            root.findViewById(R.id.layout_login_login).setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_login_nologin).setVisibility(View.GONE);
            ImageView person = (ImageView) root.findViewById(R.id.img_person);
            ImageLoader.getInstance().displayImage(UserInfo.getInstance().getAvatar(),
                    person, ImageLoderConfigUtils.logoOptions);
        } else {
            root.findViewById(R.id.layout_login_login).setVisibility(View.GONE);
            root.findViewById(R.id.layout_login_nologin).setVisibility(View.VISIBLE);
        }

        // 输入好友邀请码，可获得 2 元奖励
        TextView v = (TextView) root.findViewById(R.id.tv_yaoqingma_tishi);
        // Indices 11 to 13 fall on the space and the digit after "可获得", so the reward amount is
        // drawn in the orange colour.
        SpannableString ss = ToolSpan.addForeColorSpan(new SpannableString("输入好友邀请码，可获得" +
                " 2 元奖励"), 11, 13, getResources().getColor(R.color.tool_orange));
        v.setText(ss);

        // 用户名赋值
        ((TextView) root.findViewById(R.id.tv_name)).setText(UserInfo.getInstance().getNickname());
        // 余额显示
        tv_yuee_money = (TextView) root.findViewById(R.id.tv_yuee_money);
        // Balance text is the credit string formatted by Tools.getDefartMoney with the yuan
        // suffix; the same expression is used in initResumeView and onMoneyChanged.
        tv_yuee_money.setText(Tools.getDefartMoney(UserInfo.getInstance().getCredits()) + "元");
        settingRedCircle = (ImageView) root.findViewById(R.id.setting_red_circle);
        mqMessageCount = (TextView) root.findViewById(R.id.mq_message_count);
        aboutUsRl = root.findViewById(R.id.rl_about_us);
        aboutUsRl.setOnClickListener(this);
        // Hidden environment switch. The first tap starts a 2500 ms timer ticking every 100 ms,
        // and each tap adds one to the counter. Example: ten taps inside 2.5 s are seen at the
        // next tick and trigger the switch; nine taps let the timer finish and reset the count.
        changeEnvironmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeCount == null) {
                    timeCount = new TimeCount(2500, 100);
                    timeCount.start();
                }
                changeClickNum++;
            }
        });
    }

    private void initResumeView() {
        ImageView im = (ImageView) root.findViewById(R.id.img_qiandao_hong);
        // A sign-in status of "0" hides the red sign-in dot; any other value shows it.
        if (UserInfo.getInstance().getStatus_signin().equals("0")) {
            Log.i("xx", "img_qiandao_hong gone");
            im.setVisibility(View.GONE);
        } else {
            Log.i("xx", "img_qiandao_hong visibile");
            im.setVisibility(View.VISIBLE);
        }
        // The login check sets the separator line and invite row, but the hasInvite block below
        // sets the same two views again.
        if (UserInfo.getInstance().isLogin()) {// 已登录
            root.findViewById(R.id.line_login).setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_yaoqingma).setVisibility(View.VISIBLE);
        } else {// 未登录
            root.findViewById(R.id.line_login).setVisibility(View.GONE);
            root.findViewById(R.id.layout_yaoqingma).setVisibility(View.GONE);
        }

        // Because it runs last, this block decides the final state: users without an invite see
        // the invite row and separator, and invited users see neither.
        if (!UserInfo.getInstance().hasInvite()) {
            root.findViewById(R.id.layout_yaoqingma).setVisibility(View.VISIBLE);
            root.findViewById(R.id.line_login).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.layout_yaoqingma).setVisibility(View.GONE);
            root.findViewById(R.id.line_login).setVisibility(View.GONE);
        }

        tv_yuee_money.setText(Tools.getDefartMoney(UserInfo.getInstance().getCredits()) + "元");
    }

    private void initTitle() {
        // 头布局
        ((TextView) root.findViewById(R.id.title_text)).setText("个人中心");
        root.findViewById(R.id.title_back).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.title_right_text).setVisibility(View.GONE);
        root.findViewById(R.id.title_right_img).setVisibility(View.INVISIBLE);
    }

    /**
     * 请求是否是工作日。
     */
    private void requestWorkDay() {
        // Asks the server whether today is a workday and uses the answer to show the
        // customer-service row as online or offline; on error the label and dot are hidden.
        WorkDayApi.requestWorkDay(new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                // The reply may arrive after the hosting activity has gone; the views and
                // getResources would then be unusable, so the callback does nothing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                workdayTv.setVisibility(View.VISIBLE);
                onlineView.setVisibility(View.VISIBLE);
                // Online only when the result parses to 0 and DateFormatUtils reports the current
                // time inside the 9 to 18 range. Example: "0" at 10:00 gives green "在线"; "1" at
                // any hour, or "0" at 20:00, gives the grey "离线请留言".
                if (StringUtils.praseToInt(result) == 0 && DateFormatUtils.isCurrentTimeAtRange
                        (9, 18)) {
                    workdayTv.setText("在线");
                    workdayTv.setTextColor(Color.parseColor("#00ff00"));
                    onlineView.setBackgroundResource(R.drawable.fragment_me_green_circle_bg);
                } else {
                    workdayTv.setText("离线请留言");
                    workdayTv.setTextColor(getResources().getColor(R.color.theme_grey_textcolor));
                    onlineView.setBackgroundResource(R.drawable.fragment_me_grey_circle_bg);
                }
            }

            @Override
            public void onError(String message) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                workdayTv.setVisibility(View.GONE);
                onlineView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by every branch; the dialog listeners capture it as final and fill
        // it only when the user confirms the login prompt.
        final Intent it = new Intent();
        switch (v.getId()) {
            // Both the no-login button and the header row open the profile screen when logged in
            // and the login screen otherwise.
            case R.id.btn_dengluzhuce_no:// 没有登录
            case R.id.layout_login:// 登录
                if (UserInfo.getInstance().isLogin()) {
                    it.setClass(getActivity(), ActPerson.class);
                } else {
                    it.setClass(getActivity(), ActLogin.class);
                }
                startActivity(it);
                EventUtils.onEvent(getActivity(), "me_personal_info");
                break;

            case R.id.layout_shouzhizhongxin: {// 收支中心
                EventUtils.onEvent(getActivity(), "me_income_detail");
                // Gated row: without login a two-button dialog is shown, and confirming starts
                // login for a result with FRAGMENTME_SHOUZHI_LOGIN, so the row can be re-clicked
                // after login; the return skips the break so that nothing else is launched.
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener listener = new ToolDialog
                            .IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            it.setClass(getActivity(), ActLogin.class);
                            // The "loginresult" extra is handed to the login screen with every
                            // login started for a result from these rows.
                            it.putExtra("loginresult", "true");
                            getActivity().startActivityForResult(it, FRAGMENTME_SHOUZHI_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看收支明细，你确定现在登录吗？",
                            getActivity(), listener);
                    return;
                }
                it.setClass(getActivity(), ActInOutRecodList.class);
                startActivity(it);
                break;
            }

            case R.id.layout_meiriqiandao: {// 每日签到
                EventUtils.onEvent(getActivity(), "me_sign_everyday");
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener listener = new ToolDialog
                            .IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            it.putExtra("loginresult", "true");
                            it.setClass(getActivity(), ActLogin.class);
                            getActivity().startActivityForResult(it, FRAGMENTME_SIGN_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能签到，你确定现在登录吗？",
                            getActivity(), listener);
                    return;
                }
                it.setClass(getActivity(), ActSignIn.class);
                startActivity(it);
                break;
            }

            case R.id.layout_duihuanzhongxin:// 兑换中心
                EventUtils.onEvent(getActivity(), "me_exchange_center");
                start2ExchangeActivity();
                break;

            case R.id.layout_renwujilu: {// 任务记录
                EventUtils.onEvent(getActivity(), "me_task_record");
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener listener = new ToolDialog
                            .IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            it.setClass(getActivity(), ActLogin.class);
                            it.putExtra("loginresult", "true");
                            getActivity().startActivityForResult(it, FRAGMENTME_RENWUJILU_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看任务记录，你确定现在登录吗？",
                            getActivity(), listener);
                    return;
                }
                TaskRecordTabActivity.launch(getActivity());
                break;
            }

            case R.id.layout_yaoqingma: {// 邀请码
                EventUtils.onEvent(getActivity(), "me_invite_code");
                // Unlike the other gated rows, confirming here starts login with plain
                // startActivity, so no request code comes back and the invite click is not
                // replayed.
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener listener = new ToolDialog
                            .IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            it.setClass(getActivity(), ActLogin.class);
                            startActivity(it);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("你还没有登录，不能获取奖励哦~",
                            getActivity(), listener);
                    return;
                }
                // A user who already has an invite gets a toast instead of the invite screen, so
                // the reward cannot be claimed twice from here.
                if (UserInfo.getInstance().hasInvite()) {
                    ToolDialog.ShowToast(getActivity(), "您已获取过奖励");
                    return;
                }
                it.setClass(getActivity(), InviteCodeActivity.class);
                getActivity().startActivityForResult(it, FRAGMENTIME_SHOUTU_ACTIVITY);
                break;
            }

            case R.id.layout_lingqujilu: {// 领取记录
                EventUtils.onEvent(getActivity(), "me_get_record");
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener listener = new ToolDialog
                            .IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            it.setClass(getActivity(), ActLogin.class);
                            it.putExtra("loginresult", "true");
                            getActivity().startActivityForResult(it, FRAGMENTME_RENWUJILU_LINGQU_LOGIN);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能查看任务记录，你确定现在登录吗？",
                            getActivity(), listener);
                    return;
                }
                it.setClass(getActivity(), ActTaskGetRecodList.class);
                startActivity(it);
                break;
            }

            case R.id.layout_fenxianghaoyou: {// 客服中心
                EventUtils.onEvent(getActivity(), "me_kefu_center");
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.IDialogOkOnlickListener listener = new ToolDialog
                            .IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            it.setClass(getActivity(), ActLogin.class);
                            it.putExtra("loginresult", "true");
                            // Request code 0 has no case in onActivityResult, so after login the
                            // customer-service click is not replayed.
                            getActivity().startActivityForResult(it, 0);
                        }
                    };
                    ToolDialog.showTwoBtnDialog("您还没有登录, 马上去登录?",
                            getActivity(), listener);
                    return;
                }
                HuanXinUtil.startKeFu(getActivity());
                break;
            }

            case R.id.layout_xitongxiaoxi: // 系统消息
                EventUtils.onEvent(getActivity(), "me_system_msg");
                ActGonggao.gotoActivity(getActivity());
                break;

            case R.id.layout_shezhi:// 设置
                EventUtils.onEvent(getActivity(), "me_setting");
                it.setClass(getActivity(), SettingActivity.class);
                startActivity(it);
                break;

            case R.id.layout_changjianwenti:// 常见问题
                EventUtils.onEvent(getActivity(), "me_help_center");
                it.setClass(getActivity(), WebViewActivity.class);
                // The help page receives the login flag, a URL from HttpUrl and the title as
                // extras for WebViewActivity.
                it.putExtra("isLogin", UserInfo.getInstance().isLogin());
                it.putExtra("url", HttpUrl.getInstance().getUrl(1015));
                it.putExtra("title", "常见问题");
                startActivity(it);
                break;
            case R.id.rl_about_us:
                // 关于我们
                EventUtils.onEvent(getActivity(), "me_about_us");
                AboutActivity.launch(getActivity());
                break;


            default:
                break;
        }
    }

    private void start2ExchangeActivity() {
        ExchangeCenterActivity1.startToExchangeCenterActivity1(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed logins end here, so only a successful login replays a row.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // performClick runs onClick again for the mapped row; the user is now logged in, so the
        // row goes straight to its target screen instead of the dialog.
        switch (requestCode) {
            case FRAGMENTME_SHOUZHI_LOGIN:
                root.findViewById(R.id.layout_shouzhizhongxin).performClick();
                break;
            case FRAGMENTME_SIGN_LOGIN:
                root.findViewById(R.id.layout_meiriqiandao).performClick();
                break;
            case FRAGMENTME_DUIHUAN_LOGIN:
                root.findViewById(R.id.layout_duihuanzhongxin).performClick();
                break;
            case FRAGMENTME_RENWUJILU_LOGIN:
                root.findViewById(R.id.layout_renwujilu).performClick();
                break;
            case FRAGMENTME_RENWUJILU_LINGQU_LOGIN:
                root.findViewById(R.id.layout_lingqujilu).performClick();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the register call in onCreate.
        ToolUpdateMoney.getInstall().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onMoneyChanged() {
        // The callback can arrive while tv_yuee_money or root is still null (registration happens
        // in onCreate, before onCreateView), so exceptions are caught and printed instead of
        // crashing.
        try {
            tv_yuee_money.setText(Tools.getDefartMoney(UserInfo.getInstance().getCredits()) +
                    "元");
            initResumeView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class so that it can reset the fragment's timeCount and changeClickNum fields
     * directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // The window ended without ten taps, so the count is discarded and the next tap starts
            // a new window.
            timeCount = null;
            changeClickNum = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Checked every 100 ms tick; the switch fires as soon as the count reaches 10 within
            // the window.
            if (changeClickNum >= 10) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Counter, timer and field are cleared first so that further ticks or taps cannot
                // trigger the switch a second time.
                changeClickNum = 0;
                cancel();
                timeCount = null;
                // Stored flag: "0" is production and "1" is test. When nothing is stored, the
                // default is "0" if Config.isTheMarket is true and "1" otherwise.
                String isMarket = ToolShareParference.getShare("isMarket", "" + (Config.isTheMarket ? 0 : 1),
                        getActivity());
                //"0"正式环境 "1"测试环境
                isMarket = "0".equals(isMarket) ? "1" : "0";
                // The toast reports the environment that was just switched to, which is the value
                // about to be saved.
                if ("0".equals(isMarket)) {
                    ToolDialog.ShowToast(getActivity(), "你已经处于正式环境");
                } else {
                    ToolDialog.ShowToast(getActivity(), "你已经处于测试环境");
                }
                // Saves the flag, clears the current user, reloads configuration through
                // AppMelvilia and opens the login screen, so the user signs in again against the
                // newly chosen environment.
                ToolShareParference.saveShare("isMarket", isMarket, getActivity());
                UserInfo.getInstance().clear();
                AppMelvilia.changeConfig();
                ActLogin.startLogin(getActivity());
            }
        }
    }

}
