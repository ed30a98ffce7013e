/*
 * Shows one task's detail screen and guides the user through the task's current flow step:
 * loading, claiming or giving up, downloading and launching the app, and submitting proof. Data
 * arrives in a fixed chain of requests: task info, then app info, then the flow list. Each success
 * posts a code to MyHandler, which starts the next step, and any failure shows the retry layout.
 * The flow response sets my_floworder, and getCurrentFlow uses it to pick the step whose status,
 * attribute, isapply and sub_mode decide the status banner and the bottom buttons. On each resume,
 * recorded play time for the task's package is sent to the server, and success reloads the flows;
 * upload results and claim or give-up results also reload them.
 */
package com.melvilia.zuan.module.taskdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolData;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.dialog.ToolPopSelect;
import com.melvilia.tool.dialog.ToolPopSelectTaskSelect;
import com.melvilia.tool.dialog.ToolPopSelectTaskSelect.ItemSelect;
import com.melvilia.tool.dialog.anim.PopAnimationMoney;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.activity.AboutActivity;
import com.melvilia.tool.download.activity.OneKeyFeedbackActivity;
import com.melvilia.tool.download.database.UploadInfoDbHelper;
import com.melvilia.tool.download.manager.AppRequestManager;
import com.melvilia.tool.download.utils.DialogUtils;
import com.melvilia.tool.ToolNetwork;
import com.melvilia.tool.encrypt.Encrpty_MD5;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.gettongji.ToolTJ;
import com.melvilia.tool.gettongji.ToolTJDB;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.share.ToolShare;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.DownloadButtonBarView;
import com.melvilia.tool.view.TimeCountTextView;
import com.melvilia.tool.view.activity.ToolWebViewActivity;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemAppInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemFlowInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemTaskInfo;
import com.melvilia.zuan.module.taskhall.TaskViewUtils;
import com.melvilia.zuan.module.taskhall.uploadsource.ActUploadResource;
import com.melvilia.zuan.module.taskhall.uploadsource.WebDialog;
import com.melvilia.zuan.service.apptime.ToolAppTimes;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.ViewUtils;
import com.melvilia.zuan.utils.huanxin.HuanXinUtil;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//任务详情页面
@SuppressLint("DefaultLocale")
public class ActTaskDetailWeike extends BaseActivity implements ITaskDetailView, ITaskDetailViewTaskPast, OnClickListener {
    //上传截图请求Code
    public static final int REQUEST_UPLOAD_IMAGE = 0;
    //上传资料请求Code
    public static final int REQUEST_UPLOAD_INFORMATION = 1;
    //完整的应用信息
    public ItemAppInfo appInfo;
    //完整的任务信息
    private ItemTaskInfo taskInfo;
    /**
     * Read from the "taskid" extra in onCreate; an empty value finishes the activity before any
     * view is wired, so every later request has an id to send.
     */
    private String taskid;//任务id
    /**
     * Parsed flow response. data holds every step from the server; listData is what the web view
     * and the status banner read, possibly trimmed in requestBflowInfo. It stays null until the
     * first flow response, and getCurrentFlow treats null as no current step.
     */
    private ItemFlowInfo flowinfo;
    /**
     * These three buttons are bound in initDownloadView, where all start hidden;
     * initButtomByMyFloworder later decides which ones appear and how wide they are.
     */
    public Button btn_lingqu;
    public Button btn_upload_resourece;
    public Button btn_upload_openurl;
    /**
     * Bound in initDownloadView, which also registers its packageReceiver; onDestroy unregisters
     * it. initDownloadData gives it the app's download parameters once app info arrives.
     */
    public DownloadButtonBarView downloadButton;
    /**
     * Auto-retract countdown for image_title_title_dianwo; startAlarm replaces it, while
     * cancleAlarm and onDestroy cancel it and set it to null.
     */
    private CountDownTimer timer;
    /**
     * MyHandler instance that links the load steps: network callbacks post a what-code here
     * instead of calling the next step directly.
     */
    private Handler handler;
    /**
     * Codes handled by MyHandler. The load chain runs 0 (postCAppInfo), then 1 (show content and
     * checkAndPostFlowInfo), then 2 (button refresh after flows). Code 3 reloads flows with the
     * activity-bound request, and 6 shows the uninstall-first dialog without an uninstall button.
     */
    private final int CODE_DIALOG_NOTLOCALAPP = 6;//没有安装本地应用
    private final int CODE_POST_FLOWINFO = 3;//刷新列表
    private final int CODE_INIT_BUTTOM = 2;//刷新底部按钮
    private final int CODE_CHECK_POST_FLOWINFO = 1;//初始化任务流程和其他东西
    private final int CODE_POST_CAPPINFO = 0;//初始化简单的信息
    /**
     * Error and loading overlays bound in initLoading; showLoading, showError, missLoading and
     * showNoData switch between them, so they must be bound before loadDate runs.
     */
    private View networkErrorLayout;
    private View commonLoadingLayout;
    /**
     * Flow-area tip text, bound in initBase. It shows upgrade tips, the device-limit notice and
     * the red "no flow yet" text from missRenwuliucheng.
     */
    private TextView tv_renwuliucheng_tips;
    private TextView refresh;//刷新按钮
    private TextView tv_tips;//提示文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_detail_weike);
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));//设置标题栏颜色
        // The handler must exist before any request is sent, since every success callback posts to
        // it.
        handler = new MyHandler();
        taskid = getIntent().getStringExtra("taskid");//任务id
        // Defaults to 0 when the extra is absent, which is the case for both static launchers
        // below; it is forwarded to the server in postATaskInfo.
        fromType = getIntent().getIntExtra("fromType", 0);//任务来源
        if (TextUtils.isEmpty(taskid)) {
            ToolDialog.ShowToast(getApplicationContext(), "未找到该任务~");
            finish();
            return;
        }
        // Order matters. initLoading binds the overlays that loadDate's showLoading uses.
        // initDownloadView assigns downloadButton, which postCAppInfo's response later passes to
        // initDownloadData, so that response must arrive after onCreate has finished.
        initBase();//初始化基本信息
        initTitle();//初始化标题
        initLoading();//初始化loading界面
        loadDate();//加载主页面数据
        initDownloadView();//对应用下载各种相关初始化
        initDianwo();//初始化点我出来的
        EventUtils.onEvent(getActivity(), "task_detail_dsp");

    }

    private void initBase() {
        tv_renwuliucheng_tips = (TextView) findViewById(R.id.tv_renwuliucheng_tips);
    }

    private int fromType = 0;

    @Override
    protected void onResume() {
        // Runs on every return to the screen, such as after the user has played the task app, so
        // recorded play time is checked here; before appInfo loads, the check returns at once.
        super.onResume();
        //查已完成状态
        checkTheAppTimes();
        DownloadManager.getInstance(getActivity()).onActivityResume(getActivity());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs a detail-page time event with event_starttime, event_endtime and taskid, then
        // ToolTJ.doPost sends the queued statistics.
        ToolTJDB.onEventTaskTime(getApplicationContext(), "detail_pagetime", UserInfo.getInstance().getUid(), event_starttime + "", event_endtime + "", taskid);
        ToolTJ.doPost();
    }

    //查看是否完成该task
    private void checkTheAppTimes() {
        // Play time is credited only for this task's app. The check needs appInfo, a package saved
        // in the app-time share file, and that package matching appInfo.packname; a different
        // package clears the stored time so it cannot count toward this task.
        if (null == appInfo) {
            return;
        }
        String pack = ToolShareParference.getShare("packageName", "", ToolShareParference.SHARE_FILE_NAME_APPTIME, getApplicationContext());
        if (TextUtils.isEmpty(pack)) {
            return;
        }
        if (!pack.equals(appInfo.packname)) {
            ToolAppTimes.getInstance().clearAppTime(getApplicationContext());
            return;
        }
        LD.d("checkTheAppTimes");
        // With no current step (flows not loaded yet, or my_floworder unmatched), the stored time
        // is kept for a later check, such as the one requestBflowInfo makes after flows arrive.
        ItemFlowInfo.Flow flow = getCurrentFlow();
        if (null == flow) {
            return;
        }
        long apptime = ToolAppTimes.getInstance().getAppTime(this, appInfo.packname);
        Log.i("xx", "游戏运行时间：" + apptime);
        //游戏时间大于0,并且任务流程等于试玩体验,并且是第一次安装这个 app 才算 完成 这个任务
        if (apptime > 0 && flow.flow_attribute == 0 && flow.flow_status == 0 && !TextUtils.isEmpty(ToolsApp.getFirstInstallTime(this, appInfo.packname))) {
            // flow.operators is the minimum play time, compared directly with apptime. For
            // example, operators 300 with apptime 120 shows the too-short toast and clears the
            // time, so the user must start a full session again.
            if (apptime < flow.operators) {
                ToolDialog.ShowToast(getApplicationContext(), "当前体验时间太短,任务未完成,请继续体验");
                ToolAppTimes.getInstance().clearAppTime(getApplicationContext());
                return;
            }
            //把游戏时间传到服务器
            Map<String, String> params = new HashMap<String, String>();
            // Request to url 1050 carrying user and device identifiers, the step id and the
            // measured time, with the encrypt mode set to ENCRYPT_RSA.
            params.put("auth", UserInfo.getInstance().getAuth());
            params.put("cdkey", ToolMobile.getCDKey(getApplicationContext()));
            params.put("tasks_id", taskid);
            params.put("tasksFlow_id", flow.id);
            params.put("times", apptime + "");
            //防止调试修改参数
            //当前是当期时间戳（秒）+id
            params.put("timekey", Encrpty_MD5.getMd5((System.currentTimeMillis() / 1000) + flow.id + UserInfo.getInstance().getUid()));
            params.put("uid", UserInfo.getInstance().getUid());
            // token is the MD5 of two joined digests: the first 28 hex characters of MD5(cdkey +
            // taskid + flow id), followed by MD5(uid + apptime) from its third character on. It
            // therefore changes whenever the step or the time changes.
            params.put("token", Encrpty_MD5.getMd5(Encrpty_MD5.getMd5(ToolMobile.getCDKey(getApplicationContext()) + taskid + flow.id).substring(0, 28) + Encrpty_MD5.getMd5(UserInfo.getInstance().getUid() + apptime).substring(2)));
            params.put("idkey", IDKeyUtils.getIDkey(getActivity()));
            params.put("vercode", Tools.getVersionCode(getApplicationContext()));
            params.put("vername", Tools.getVersionName(getApplicationContext()));
            params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            ToolHttp.dopost(this, params, HttpUrl.getInstance().getUrl(1050), new IHttpRequest() {

                @Override
                public void onSucess(String status) {
                    // Status 0 means the server took the time. Money is refreshed and the stored
                    // time is cleared before either outcome below, so the same session is not
                    // resent on the next resume.
                    try {
                        JSONObject json = new JSONObject(status);
                        if (0 == json.getInt("status")) {
                            ToolUpdateMoney.getMoney(null);//更新金额
                            ToolAppTimes.getInstance().clearAppTime(getApplicationContext());
                            json = json.optJSONObject("data");
                            long time = json.optLong("remaining_time");
                            // A negative remaining_time is the shortfall in seconds. Its absolute
                            // value is split by ToolData.secondToTime; element 2 is shown with the
                            // minute unit only when above zero, and element 3 always with the
                            // second unit.
                            if (time < 0) {
                                long[] timedetail = ToolData.secondToTime(Math.abs(time));
                                StringBuffer sb = new StringBuffer("任务未完成,还需要体验");
                                if (timedetail[2] > 0) {
                                    sb.append(timedetail[2] + "分钟");
                                }
                                sb.append(timedetail[3] + "秒");
                                ToolDialog.ShowToast(getApplicationContext(), sb.toString());
                            } else {
                                StringBuffer sb = new StringBuffer("当前任务已完成,获取奖励");
                                ItemFlowInfo.Flow flow = getCurrentFlow();
                                if (flow != null) {
                                    sb.append(Tools.getDefartMoney(flow.award) + "元");//奖励金额
                                }
                                ToolDialog.ShowToast(getApplicationContext(), sb.toString());
                                PopAnimationMoney pAm = new PopAnimationMoney(ActTaskDetailWeike.this);
                                pAm.showAsDropDown(findViewById(R.id.title_right_text));
                                handler.sendEmptyMessage(CODE_POST_FLOWINFO);
                            }
                        } else {
                            ToolDialog.ShowToast(getApplicationContext(), json.optString("message"));
                        }
                    } catch (Exception e) {
                        // Parse failures, including a response without a data object, end in the
                        // resubmit toast; the stored time was cleared only if status 0 had already
                        // been read.
                        ToolDialog.ShowToast(getApplicationContext(), "提交数据失败，请重新试玩");

                    }
                }

                @Override
                public void onError(String error) {
                    ToolDialog.ShowToast(getApplicationContext(), error);
                }
            });
        } else {
            //失败后清除记录
            ToolAppTimes.getInstance().clearAppTime(getApplicationContext());
        }
    }

    //加载主页面数据
    private void loadDate() {
        // Starting point of the whole load chain, also called by the retry button; it always
        // starts again from task info.
        showLoading();//显示loading
        postATaskInfo();//加载a任务信息
    }

    //请求b任务流程信息
    private void postBFlowInfo(boolean isNeedContext) {
        // isNeedContext picks the ToolHttp.dopost overload that takes the activity.
        // CODE_POST_FLOWINFO passes true and the other reload paths pass false; type is always
        // "0".
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put("taskid", taskid);
        params.put("type", "0");
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        if (isNeedContext) {
            ToolHttp.dopost(this, params, getFlowInfoUrl(), requestBflowInfo);
        } else {
            ToolHttp.dopost(params, getFlowInfoUrl(), requestBflowInfo);
        }
    }

    //获取地址url
    public String getFlowInfoUrl() {
        // Built from Config.BASE_URL_API rather than from HttpUrl's numbered table, unlike the
        // other requests in this screen.
        return Config.BASE_URL_API + "anothertask/weikeflowinfo.html";
    }

    //任务流程信息请求回调
    IHttpRequest requestBflowInfo = new IHttpRequest() {

        // Shared callback for every flow load. A non-zero status, empty data, a parse error or a
        // network error each end in missRenwuliucheng, which changes only the tip text.
        @Override
        public void onSucess(String status) {
            try {
                JSONObject json = new JSONObject(status);
                if (json.getInt("status") == 0) {
                    flowinfo = (ItemFlowInfo) ToolJson.JsonStringTObject(status, ItemFlowInfo.class);
                    if (null == flowinfo || null == flowinfo.data || flowinfo.data.size() == 0) {
                        missRenwuliucheng();
                        return;
                    }
                    //记录当前的指针
                    int index = 0;
                    for (int i = 0; i < flowinfo.data.size(); i++) {
                        ItemFlowInfo.Flow flow = flowinfo.data.get(i);
                        index++;
                        if (flow.flow_status == 0 || flow.flow_status == 1 || flow.flow_status == 3) {
                            my_floworder = flow.floworder;
                            break;
                        }
                    }
                    // Trimming rule: when the active step is among the first three and there are
                    // more than three steps, listData holds the first three plus a placeholder
                    // with flow_status -2. For example, six steps with the second one active give
                    // index 2, so three real steps plus the placeholder. Otherwise listData is the
                    // full data list.
                    if (index < 4 && flowinfo.data.size() > 3) {
                        //只显示4个任务流程
                        flowinfo.listData = new ArrayList<>();
                        for (int i = 0; i < 3; i++) {
                            try {
                                flowinfo.listData.add(flowinfo.data.get(i));
                            } catch (Exception e) {
                            }
                        }
                        ItemFlowInfo.Flow flow = new ItemFlowInfo.Flow();
                        flow.flow_status = -2;
                        flowinfo.listData.add(flow);
                    } else {
                        flowinfo.listData = flowinfo.data;
                    }
                    // The web view and banner read listData first, then checkTheAppTimes can use
                    // the now-known current step, and the button refresh runs last through the
                    // handler.
                    initRenwuliebiao();
                    initRenwustatus();
                    checkTheAppTimes();
                    handler.sendEmptyMessage(CODE_INIT_BUTTOM);
                } else {
                    missRenwuliucheng();
                }
            } catch (Exception e) {
                missRenwuliucheng();
            }
        }

        @Override
        public void onError(String err) {
            missRenwuliucheng();
        }
    };
    /**
     * floworder of the step the user is on, set only in requestBflowInfo; getCurrentFlow matches
     * steps against it.
     */
    private int my_floworder = -1;//当前用户的状态指针

    //初始化任务状态区域
    private void initRenwustatus() {
        // Builds the status banner from listData.get(0), the first listed step, not from
        // getCurrentFlow. Each branch starts with both banner parts and the divider hidden, then
        // shows only what that status needs.
        View line_renwustatus = findViewById(R.id.line_renwustatus);
        if (flowinfo != null && flowinfo.listData != null && flowinfo.listData.size() != 0) {
            final View layout_renwustatus_tips = findViewById(R.id.layout_renwustatus_tips);
            final View layout_renwustatus_daojishi = findViewById(R.id.layout_renwustatus_daojishi);
            findViewById(R.id.layout_renwu_status).setVisibility(View.VISIBLE);
            layout_renwustatus_tips.setVisibility(View.GONE);
            layout_renwustatus_daojishi.setVisibility(View.GONE);
            line_renwustatus.setVisibility(View.GONE);
            final TextView tv_renwustatus_tips = (TextView) findViewById(R.id.tv_renwustatus_tips);
            TimeCountTextView tv_renwustatus_daojishi = (TimeCountTextView) findViewById(R.id.tv_renwustatus_daojishi);
            tv_renwustatus_tips.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tip forwards its clicks to the upload button, so viewing a pending or
                    // rejected submission goes through the same checks as submitting.
                    findViewById(R.id.btn_upload_resourece).performClick();
                }
            });
            // Only statuses 1 and 3 make the tip clickable again below.
            tv_renwustatus_tips.setClickable(false);
            final ItemFlowInfo.Flow flow = flowinfo.listData.get(0);
            switch (flow.flow_status) {
                case 0:
                    // Status 0 shows a countdown only when the step is claimed (isapply 1,
                    // isapply_status 0) and apply_time is positive; an open step that is not
                    // claimed hides the whole banner.
                    if (flow.isapply == 1 && flow.isapply_status == 0 && flow.apply_time > 0) {
                        //已领取，显示完成倒计时
                        layout_renwustatus_daojishi.setVisibility(View.VISIBLE);
                        line_renwustatus.setVisibility(View.VISIBLE);
                        tv_renwustatus_daojishi.setTextColor(getResources().getColor(R.color.tool_red));
                        tv_renwustatus_daojishi.setTextStartAndEnd("任务已领取，需要在", "内完成！");
                        tv_renwustatus_daojishi.setDateFormat(new TimeCountTextView.IFinishTickListener() {
                            @Override
                            public void onFiishTick() {
                                layout_renwustatus_daojishi.setVisibility(View.GONE);
                                layout_renwustatus_tips.setVisibility(View.VISIBLE);
                                tv_renwustatus_tips.setText("任务已结束");
                                // When the countdown runs out, the banner switches to the ended
                                // text and onTaskPast reports this step id to the server.
                                onTaskPast(flow.id);
                            }
                        }, flow.apply_time);
                        break;
                    }
                    findViewById(R.id.layout_renwu_status).setVisibility(View.GONE);
                    break;
                case 1: {
                    layout_renwustatus_tips.setVisibility(View.VISIBLE);
                    line_renwustatus.setVisibility(View.VISIBLE);
                    // Two colour spans split the text at index 16: characters 0 to 15, up to and
                    // including the full-width exclamation mark, are orange, and the bracketed
                    // click hint after them is blue.
                    SpannableString ss = ToolSpan.addForeColorSpan(new SpannableString("亲，资料已提交，请耐心等待审核！（点击查看）"), 0, 16, ContextCompat.getColor(getApplication(), R.color.tool_orange));
                    tv_renwustatus_tips.setText(ToolSpan.addForeColorSpan(ss, 16, ss.length(), ContextCompat.getColor(getApplication(), R.color.tool_blue_dark)));
                    tv_renwustatus_tips.setClickable(true);
                    break;
                }
                // Approved: green text, and the whole bottom button bar is hidden because no
                // action is left.
                case 2:
                    layout_renwustatus_tips.setVisibility(View.VISIBLE);
                    line_renwustatus.setVisibility(View.VISIBLE);
                    tv_renwustatus_tips.setText("恭喜你，你参与的任务已审核通过！");
                    tv_renwustatus_tips.setTextColor(ContextCompat.getColor(getApplication(), R.color.btn_green_noraml));
                    findViewById(R.id.layout_buttom).setVisibility(View.GONE);
                    break;
                case 3: {
                    layout_renwustatus_tips.setVisibility(View.VISIBLE);
                    line_renwustatus.setVisibility(View.VISIBLE);
                    // Split at 17 here: characters 0 to 16, through the full stop, are dark red
                    // and the bracketed hint is blue. A non-empty flow.reason then replaces the
                    // whole text, dropping both spans but keeping the tip clickable.
                    SpannableString ss = ToolSpan.addForeColorSpan(new SpannableString("亲，审核没有通过，请修改后再提交。（点击查看）"), 0, 17, ContextCompat.getColor(getApplication(), R.color.tool_red_dark));
                    tv_renwustatus_tips.setText(ToolSpan.addForeColorSpan(ss, 17, ss.length(), ContextCompat.getColor(getApplication(), R.color.tool_blue_dark)));
                    tv_renwustatus_tips.setClickable(true);
                    if (!TextUtils.isEmpty(flow.reason)) {
                        tv_renwustatus_tips.setText(flow.reason);
                    }
                    break;
                }
                // Expired: red text, and the bottom bar is hidden as in the approved case.
                case ItemFlowInfo.FLOWSTATUS_OVERED:
                    layout_renwustatus_tips.setVisibility(View.VISIBLE);
                    line_renwustatus.setVisibility(View.VISIBLE);
                    tv_renwustatus_tips.setText("亲，当前任务没有在规定时间内完成，已过期，不能再参与啦");
                    tv_renwustatus_tips.setTextColor(ContextCompat.getColor(getApplication(), R.color.tool_red_dark));
                    findViewById(R.id.layout_buttom).setVisibility(View.GONE);
                    break;
                // Any other status, including the -2 placeholder, hides the banner.
                default:
                    findViewById(R.id.layout_renwu_status).setVisibility(View.GONE);
                    break;
            }
            return;
        }
        findViewById(R.id.layout_renwu_status).setVisibility(View.GONE);
        line_renwustatus.setVisibility(View.GONE);
    }

    //隐藏任务流程
    private void missRenwuliucheng() {
        // Replaces only the tip text with red wording; the caller decides whether the tip layout
        // and the web view are visible.
        String tips = "任务流程还未添加,请稍后再来！";
        SpannableString ss = new SpannableString(tips);
        ss = ToolSpan.addForeColorSpan(ss, 0, ss.length(), getResources().getColor(R.color.tool_red));
        tv_renwuliucheng_tips.setText(ss);
    }

    /**
     * Second link of the chain. It needs taskInfo for app_id and calls ToolHttp.doHtml with only
     * the app id. Success stores appInfo, fills the badges and the download button, then posts
     * CODE_CHECK_POST_FLOWINFO; a null parse finishes the screen, and other failures show the
     * retry layout.
     */
    private void postCAppInfo() {
        if (null == taskInfo) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", taskInfo.app_id);
        ToolHttp.doHtml(params, HttpUrl.getInstance().getUrl(1049), new IHttpRequest() {

            @Override
            public void onSucess(String status) {
                try {
                    JSONObject json = new JSONObject(status);
                    if (0 == json.getInt("status")) {
                        status = json.getString("data");
                        appInfo = (ItemAppInfo) ToolJson.JsonStringTObject(status, ItemAppInfo.class);
                        if (null == appInfo) {
                            ToolDialog.ShowToast(getApplicationContext(), "未找到该任务~");
                            finish();
                            return;
                        }
                        initCAppInfo();
                        initDownloadData();//对下载模块的数据进行初始化
                        handler.sendEmptyMessage(CODE_CHECK_POST_FLOWINFO);
                    } else {
                        ToolDialog.ShowToast(getActivity(), json.getString("message"));
                        showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToolDialog.ShowToast(getActivity(), "解析服务器数据失败");
                    showError();
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
                showError();
            }
        });
    }

    //加载
    private void postATaskInfo() {
        // First request of the chain (url 1047). It sends auth, device keys, phone name and
        // fromType. Success parses data into taskInfo, renders it and posts CODE_POST_CAPPINFO; a
        // null result finishes the screen, and any other failure shows the error layout with
        // retry.
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put("taskid", taskid);
        params.put("cdkey", ToolMobile.getCDKey(getApplicationContext()));
        params.put("ickey", IDKeyUtils.getIDkey(getApplicationContext()));
        String phonename = ToolMobile.getPhoneName();
        params.put("phonename", phonename);
        params.put("fromType", fromType + "");
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(params, HttpUrl.getInstance().getUrl(1047), new IHttpRequest() {

            @Override
            public void onSucess(String status) {
                try {
                    JSONObject json = new JSONObject(status);
                    if (0 == json.getInt("status")) {
                        status = json.getString("data");
                        taskInfo = (ItemTaskInfo) ToolJson.JsonStringTObject(status, ItemTaskInfo.class);
                        if (null == taskInfo) {
                            ToolDialog.ShowToast(getApplicationContext(), "未找到该任务~");
                            finish();
                            return;
                        }
                        initATaskInfo();
                        handler.sendEmptyMessage(CODE_POST_CAPPINFO);
                    } else {
                        ToolDialog.ShowToast(getActivity(), json.getString("message"));
                        showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToolDialog.ShowToast(getActivity(), "解析服务器数据失败");
                    showError();
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
                showError();
            }
        });
    }

    /**
     * 初始化loading界面
     */
    private void initLoading() {
        // Binds the overlay views and points retry at loadDate. Ending with missLoading also
        // starts the retract timer, since missLoading calls startAlarm.
        networkErrorLayout = findViewById(R.id.layout_error);
        commonLoadingLayout = findViewById(R.id.layout_loading);
        refresh = (TextView) findViewById(R.id.refresh);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDate();
            }
        });
        missLoading();
    }

    /**
     * 显示loading界面
     */
    private void showLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * loading加载失败,显示loading 中网络错误的布局
     */
    private void showError() {
        // Registers the same retry listener as initLoading again, and makes the refresh button
        // visible in case showNoData had hidden it.
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.VISIBLE);
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDate();
            }
        });
    }

    /**
     * 消失loading界面
     */
    private void missLoading() {
        // Hides both overlays and restarts the retract timer, so each finished load gives
        // image_title_title_dianwo another three seconds before yincangba runs.
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.GONE);
        startAlarm();
    }

    /**
     * 没有数据,显示loading中的没有数据列表
     */
    private void showNoData() {
        // Reuses the error layout with the refresh button hidden, leaving only the tip text.
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("您还没有获取积分哦~");
    }

    //初始化c应用主要参数
    protected void initCAppInfo() {
        if (null == appInfo) {
            return;
        }
        // security_status and ad_status each hide their badge and label when empty or "0"; any
        // other value leaves them as the layout has them. The network badge is hidden in every
        // case.
        String anquan = appInfo.security_status;
        String noad = appInfo.ad_status;
        if (TextUtils.isEmpty(anquan) || anquan.equals("0")) {
            findViewById(R.id.img_anquanrenzheng).setVisibility(View.GONE);
            findViewById(R.id.tv_anquanrenzheng).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(noad) || noad.equals("0")) {
            findViewById(R.id.img_wuguanggao).setVisibility(View.GONE);
            findViewById(R.id.tv_wuguanggao).setVisibility(View.GONE);
        }
        TextView tv_xuyaolianwang = ((TextView) findViewById(R.id.tv_xuyaolianwang));
         ImageView img_xuyaolianwang = ((ImageView) findViewById(R.id.img_xuyaolianwang));
        tv_xuyaolianwang.setVisibility(View.GONE);
        img_xuyaolianwang.setVisibility(View.GONE);
    }

    //初始化a任务主要参数
    public void initATaskInfo() {
        if (null == taskInfo) {
            return;
        }
        ImageView img = (ImageView) findViewById(R.id.img_logo);
        ImageLoader.getInstance().displayImage(taskInfo.icon, img, ImageLoderConfigUtils.loading_big);//显示图片
        ((TextView) findViewById(R.id.text_name)).setText(taskInfo.name);
        findViewById(R.id.tv_wuxiane).setVisibility(View.GONE);
        // attribute_grade above 0 is shown as "LV" plus the number, so 3 becomes LV3; 0 or below
        // hides the label.
        int dangqiangzhi = taskInfo.attribute_grade;
        TextView tv_dengji = (TextView) findViewById(R.id.tv_dengji);
        if (dangqiangzhi <= 0) {
           tv_dengji.setVisibility(View.GONE);
        } else {
            tv_dengji.setText("LV" + dangqiangzhi);
        }

        // force_past above 0 shows the no-interruption label; tapping it opens a dialog explaining
        // that one expired stage blocks the later ones.
        int tiqianjieshu = taskInfo.force_past;
        TextView tv_qiangzhiguoqi = (TextView) findViewById(R.id.tv_qiangzhiguoqi);
        if (tiqianjieshu <= 0) {
            tv_qiangzhiguoqi.setVisibility(View.GONE);
        } else {
            tv_qiangzhiguoqi.setVisibility(View.VISIBLE);
        }
        tv_qiangzhiguoqi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToolDialog.showOneBtnDialog("不能中断指的是任务参与过程中，如果其中一个环节出现了过期，那么后面的环节也将不能继续再参与了。", ActTaskDetailWeike.this, "知道了", null);
            }
        });
        TaskViewUtils.initRemainingTime(
                (TextView) findViewById(R.id.text_produ),
                taskInfo.remaining_time, taskInfo.partic_survey);//计算名额,以及更新数据
        TextView tv_produ_1 = (TextView) findViewById(R.id.text_produ_1);
        // remainder and remind are HTML from the server, rendered with Html.fromHtml; remind first
        // goes through removePfromHtml.
        if (!TextUtils.isEmpty(taskInfo.remainder)) {
            tv_produ_1.setText(Html.fromHtml(taskInfo.remainder));
        }
        ((TextView) findViewById(R.id.tv_money)).setText("+ " + Tools.getDefartMoney(taskInfo.bonus) + "元");
        String remind = taskInfo.remind;
        // An empty remind hides the tips block. The raw remind is also the confirm text in the
        // start-app click when force_tips is 1.
        if (TextUtils.isEmpty(remind)) {
            findViewById(R.id.layout_tips).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
            TextView tips = ((TextView) findViewById(R.id.text_tips));
            tips.setText(Html.fromHtml(removePfromHtml(remind)));
            tips.setLongClickable(true);
        }
        // participation_status codes "0" to "6" each set the corner label's text and background.
        // An empty value hides the label, and an unknown code leaves the layout default.
        String status = taskInfo.participation_status;
        TextView tv_jiaobiao_right = (TextView) findViewById(R.id.tv_jiaobiao_right);
        if (TextUtils.isEmpty(status)) {
            tv_jiaobiao_right.setVisibility(View.GONE);
        } else if (status.equals("0")) {//可参与
            tv_jiaobiao_right.setText("可参与");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_blue);
        } else if (status.equals("1")) {//已完成
            tv_jiaobiao_right.setText("已完成");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_green);
        } else if (status.equals("2")) {//已过期
            tv_jiaobiao_right.setText("已过期");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_gray);
        } else if (status.equals("3")) {//参与中
            tv_jiaobiao_right.setText("参与中");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_blue);
        } else if (status.equals("4")) {//已抢光
            tv_jiaobiao_right.setText("已抢光");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_red);
        } else if (status.equals("5")) {//已结束
            tv_jiaobiao_right.setText("已结束");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_gray);
        } else if (status.equals("6")) {//今日已满
            tv_jiaobiao_right.setText("今日已满");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_red);
        }
    }

    /**
     * Removes opening <p> tags and turns the literal <\p> closing tags into <br>, except a
     * trailing one, which is cut so no line break ends the text. For example, "<p>a<\p><p>b<\p>"
     * becomes "a<\p>b<\p>", loses its last 4 characters to give "a<\p>b", and ends as "a<br>b".
     */
    private String removePfromHtml(String remind2) {
        String remind = remind2.replace("<p>", "");
        if (remind.endsWith("<\\p>")) {
            remind = remind.substring(0, remind.length() - 4);
        }
        remind = remind.replace("<\\p>", "<br>");
        return remind;
    }

    //初始化任务流程列表
    private void initRenwuliebiao() {
        // Shows the first listData step's details HTML in the web view, with caching off and
        // JavaScript on, after ToolWebViewActivity.add100Width. It is called only from the flow
        // callback once listData is set, so flowinfo is non-null here.
        findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.GONE);
        findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
        findViewById(R.id.webview).setVisibility(View.VISIBLE);
        WebView webView = ((WebView) findViewById(R.id.webview));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ItemFlowInfo.Flow flow = null;
        if (flowinfo.listData != null && flowinfo.listData.size() > 0) {
            flow = flowinfo.listData.get(0);
        }
        if (null == flow) {
            webView.setVisibility(View.GONE);
            return;
        }
        webView.loadDataWithBaseURL(null, ToolWebViewActivity.add100Width(flow.details), "text/html", "utf-8", null);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.title_text)).setText("任务详情");
        // The right title area opens a menu with a customer-service item and a share item, in that
        // order; their positions 0 and 1 select the matching cases in onItemClickListener.
        findViewById(R.id.title_right_img).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_right).setClickable(true);
        findViewById(R.id.title_right_text).setVisibility(View.GONE);

        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setClickable(true);
        findViewById(R.id.layout_right).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                List<ToolPopSelect.ItemSelect> listSelect = new ArrayList<ToolPopSelect.ItemSelect>();
                ToolPopSelect.ItemSelect kefu = new ToolPopSelect.ItemSelect();
                kefu.text = "联系客服";
                kefu.drawableId = R.drawable.icon_kefu_xq;
                listSelect.add(kefu);
                ToolPopSelect.ItemSelect fenxiang = new ToolPopSelect.ItemSelect();
                fenxiang.text = "分享好友";
                fenxiang.drawableId = R.drawable.icon_fenxianghaoyou_xq;
                listSelect.add(fenxiang);
                ToolPopSelect popSelect = new ToolPopSelect(getActivity(), listSelect);
                popSelect.showAsDropDown(view, onItemClickListener);
            }
        });
    }

    private ImageView image_title_title;
    private ImageView image_title_title_dianwo;

    //初始化点我
    private void initDianwo() {
        // Starts with image_title_title_dianwo visible and image_title_title hidden; both send
        // clicks to this activity's onClick, which swaps them with animations.
        image_title_title = (ImageView) findViewById(R.id.image_title_title);
        image_title_title_dianwo = (ImageView) findViewById(R.id.image_title_title_dianwo);
        image_title_title.setVisibility(View.GONE);
        image_title_title_dianwo.setVisibility(View.VISIBLE);
        image_title_title.setOnClickListener(this);
        image_title_title_dianwo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_title_title_dianwo) {
            yincangba();
            // The help popup list is rebuilt on every open, and the tutorial entry is added only
            // when course_url is set, so positions shift by one depending on whether it is there.
            listDianwo.clear();
            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.course_url)) {
                listDianwo.add(new ItemSelect("图文教程", "快捷的完成任务就是这么简单", R.drawable.tak_deail_gonglue));
            }
            listDianwo.add(new ItemSelect("帮助中心", "在这里能找到你不明白的答案", R.drawable.tak_deail_help));
            listDianwo.add(new ItemSelect("玩家QQ群", "千人玩家群，你不在孤单一人", R.drawable.tak_deail_qq));
            listDianwo.add(new ItemSelect("在线客服", "1对1的为您服务，让您赚更多", R.drawable.tak_deail_kefu));
            ToolPopSelectTaskSelect paopao = new ToolPopSelectTaskSelect(this, listDianwo);
            paopao.show();
            paopao.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Items are matched by icon resource rather than position, which keeps each
                    // action correct whether or not the tutorial entry was added.
                    int path = listDianwo.get(position).drawableId;
                    switch (path) {
                        case R.drawable.tak_deail_gonglue:
                            WebViewActivity.launch(ActTaskDetailWeike.this, "图文教程", taskInfo.course_url);
                            break;
                        case R.drawable.tak_deail_help:
                            WebViewActivity.launch(ActTaskDetailWeike.this, "帮助中心", Config.BASE_URL_API + "faq/index.html");
                            break;
                        case R.drawable.tak_deail_kefu:
                            HuanXinUtil.startKeFu(getActivity());
                            break;
                        case R.drawable.tak_deail_qq:
                            AboutActivity.joinQQGroup(ActTaskDetailWeike.this);
                            break;

                    }
                }
            });
        } else if (v.getId() == R.id.image_title_title) {
            // Tapping image_title_title brings the other image back and restarts the retract
            // timer.
            chulaiba();
        }
    }

    /**
     * Backs the help popup: it is cleared and refilled on every open and read by position in the
     * item click.
     */
    List<ItemSelect> listDianwo = new ArrayList<>();

    /**
     * Slides image_title_title_dianwo 200 px to the right while fading it out over 100 ms; the
     * views swap only when the animation ends. The timer is cancelled here, including when this
     * call comes from the timer's own onFinish.
     */
    private void yincangba() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 200, 0, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(100);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(100);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnim);
        image_title_title_dianwo.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image_title_title.setVisibility(View.VISIBLE);
                image_title_title_dianwo.setVisibility(View.GONE);
            }
        });
        cancleAlarm();
    }

    /**
     * Reverse of yincangba, except the visibility swap happens at once rather than when the 100 ms
     * animation ends.
     */
    private void chulaiba() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                200, 0, 0, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(100);

        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(100);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnim);
        image_title_title_dianwo.startAnimation(set);
        image_title_title_dianwo.setVisibility(View.VISIBLE);
        image_title_title.setVisibility(View.GONE);
        startAlarm();
    }

    //    刷新底部按钮状态
    public void initButtomByMyFloworder() {
        ItemFlowInfo.Flow currentFlow = getCurrentFlow();
        btn_upload_resourece.setVisibility(View.VISIBLE);
        btn_upload_resourece.setClickable(true);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setClickable(true);
        if (null == currentFlow) {
            return;
        }
        int type = currentFlow.flow_attribute;
        int float_status = currentFlow.isapply_status;
        int float_show = currentFlow.isapply;
        List<View> list = new ArrayList<View>();
        // sub_mode 0 labels the button as submitting the task, and any other value as claiming the
        // reward; this matches the upload click, which opens sub_url in a web view when sub_mode
        // is not 0.
        if (currentFlow.sub_mode == 0) {
            btn_upload_resourece.setText("提交任务");
        } else {
            btn_upload_resourece.setText("领取奖励");
        }
        btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_orange_orangedark_circle);
        switch (type) {
            case 0:
                btn_upload_openurl.setVisibility(View.GONE);
                list.add(downloadButton);
                list.add(btn_upload_resourece);
                btn_upload_resourece.setVisibility(View.VISIBLE);
                // Without an app download link, the download button stays visible but cannot be
                // clicked.
                if (null == appInfo || TextUtils.isEmpty(appInfo.android)) {
                    downloadButton.setClickable(false);
                }
                break;
            case 1:
            case 2:
                btn_upload_openurl.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                // A rejected step (status 3) turns the upload button red with a see-reason label.
                if (currentFlow.flow_status == 3) {
                    btn_upload_resourece.setText("查看原因");
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
                }
                list.add(btn_upload_openurl);
                list.add(btn_upload_resourece);
                break;
            default:
                btn_upload_resourece.setVisibility(View.GONE);
                if (null == appInfo || TextUtils.isEmpty(appInfo.android)) {
                    downloadButton.setClickable(false);
                }
                break;
        }
        if (float_show == 0) {
            btn_lingqu.setVisibility(View.GONE);
            if (list.size() != 0) {
                initViewWidth(list);
            }
            return;
        } else {
            list.add(btn_lingqu);
            btn_lingqu.setVisibility(View.VISIBLE);
            // isapply_status 0 means the step is already claimed, so the button offers give-up in
            // grey; any other value offers claim in green.
            if (float_status != 0) {
                btn_lingqu.setText("领取");
                btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_greenlight_greenlightdark_circle);
                btn_lingqu.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn_lingqu.setText("放弃");
                btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
                btn_lingqu.setTextColor(getResources().getColor(R.color.grey_878787));
            }
        }
        initButtonButtomColor();
        initViewWidth(list);
    }

    /**
     * 设置按钮的灰色主题或颜色主题
     */
    public void initButtonButtomColor() {
        ItemFlowInfo.Flow flow = getCurrentFlow();
        if (flow == null) return;
        int flow_attribute = 0;
        int float_status = 0;
        int float_show = 0;
        if (flow != null) {
            flow_attribute = flow.flow_attribute;
            float_status = flow.isapply_status;
            float_show = flow.isapply;
        }
        if (float_show != 1 || float_status == 0) {
            switch (flow_attribute) {
                case 1:
                case 2:
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_orange_orangedark_circle);
                    if (flow.flow_status == 3) {
                        btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
                    }
                    btn_upload_resourece.setTextColor(getResources().getColor(R.color.white));
                    btn_upload_resourece.setClickable(true);

                    btn_upload_openurl.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
                    if (flow.flow_status == 3) {
                        btn_upload_openurl.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
                    }
                    btn_upload_openurl.setTextColor(getResources().getColor(R.color.white));
                    btn_upload_openurl.setClickable(true);
                    break;
            }
            downloadButton.initDownloadButtonStatus();
            isCanUpload = true;
        } else {
            switch (flow_attribute) {
                case 1:
                case 2:
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
                    btn_upload_resourece.setTextColor(getResources().getColor(R.color.grey_878787));
                    btn_upload_resourece.setClickable(false);

                    btn_upload_openurl.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
                    btn_upload_openurl.setTextColor(getResources().getColor(R.color.grey_878787));
                    btn_upload_openurl.setClickable(false);
                    break;
            }
            isCanUpload = false;
            downloadButton.setDownloadButtonGreyColor();
        }
    }

    /**
     * Size of one bar slot, set in initDownloadView: widthOne is a third of the screen width minus
     * 40 dp, and heightOne is 44 dp.
     */
    private int widthOne = 0;
    private int heightOne = 0;

    //设置宽度,高度
    public void initViewWidth(List<View> list) {
        // Sizes 1 to 3 bar views to fill the same total width: one view gets 3 × widthOne, two get
        // 1.5 × each, and three get 1 × each. For example, a 1080 px screen where 40 dp is 120 px
        // gives widthOne 320, so 960, 480 + 480, or 320 × 3. Any count other than 1 or 2 takes the
        // three-view branch, which reads indices 0 to 2.
        if (list.size() == 1) {
            ViewUtils.setViewWidth(list.get(0), widthOne * 3);
            ViewUtils.setViewHeight(list.get(0), heightOne);
        } else if (list.size() == 2) {
            ViewUtils.setViewWidth(list.get(0), widthOne * 3 / 2);
            ViewUtils.setViewHeight(list.get(0), heightOne);
            ViewUtils.setViewWidth(list.get(1), widthOne * 3 / 2);
            ViewUtils.setViewHeight(list.get(1), heightOne);
        } else {
            ViewUtils.setViewWidth(list.get(0), widthOne);
            ViewUtils.setViewHeight(list.get(0), heightOne);
            ViewUtils.setViewWidth(list.get(1), widthOne);
            ViewUtils.setViewHeight(list.get(1), heightOne);
            ViewUtils.setViewWidth(list.get(2), widthOne);
            ViewUtils.setViewHeight(list.get(2), heightOne);
        }
    }

    /**
     * 获取当前用户执行的这条流程
     *
     * @return Flow
     */
    public ItemFlowInfo.Flow getCurrentFlow() {
        // Searches the full data list, not the trimmed listData, for the first step whose
        // floworder equals my_floworder; returns null before flows load or when no step is active.
        if (null == flowinfo || null == flowinfo.data) {
            return null;
        }
        for (int i = 0; i < flowinfo.data.size(); i++) {
            ItemFlowInfo.Flow flow = flowinfo.data.get(i);
            if (flow.floworder == my_floworder) {
                return flow;
            }
        }
        return null;
    }

    private int timeOut = 0;
    /**
     * Retract delay in seconds; startAlarm turns it into milliseconds and sets timeOut to it
     * before counting down.
     */
    int TIME_OUT = 3;//允许的总时间

    private void startAlarm() {
        Log.i("xx", "startAlarm:" + timeOut);
        // Any earlier timer is cancelled first, so repeated calls never run two countdowns. With
        // TIME_OUT 3, a 3000 ms timer ticks every 1000 ms, decreasing timeOut, and calls yincangba
        // when it finishes.
        cancleAlarm();
        timeOut = TIME_OUT;
        timer = new CountDownTimer(TIME_OUT * 1000, 1000) {

            @Override
            public void onTick(long arg0) {
                timeOut--;
            }

            @Override
            public void onFinish() {
                timeOut = 0;
                yincangba();
            }
        };
        timer.start();
    }

    private void cancleAlarm() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Set by initButtonButtomColor; starts as true, so uploads are allowed until a claimable step
     * that is not yet claimed is shown.
     */
    boolean isCanUpload = true;//是否可以上传数据(改用户,是否做完任务)

    /**
     * 根据任务状态初始化任务流程区域
     */
    private void checkAndPostFlowInfo() {
        // Decides the flow area from taskInfo, which MyHandler reaches only after it is set.
        // upgrade_status 1 shows the upgrade tips, or hides the area when they are empty, and
        // loads no flows. device_status 1 hides the bottom bar and explains the device limit.
        // Otherwise flows load now, or after the countdown when countdown is positive.
        if (taskInfo.upgrade_status == 1) {
            if (TextUtils.isEmpty(taskInfo.upgrade_tips)) {
                findViewById(R.id.layout_renwuluicheng).setVisibility(View.GONE);
                findViewById(R.id.line_renwuliucheng).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_renwuluicheng).setVisibility(View.VISIBLE);
                findViewById(R.id.line_renwuliucheng).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
                findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
                findViewById(R.id.webview).setVisibility(View.GONE);
                tv_renwuliucheng_tips.setText(Html.fromHtml(taskInfo.upgrade_tips));
            }
        } else if (taskInfo.device_status == 1) {
            findViewById(R.id.layout_buttom).setVisibility(View.GONE);
            findViewById(R.id.layout_renwuluicheng).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
            findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.webview).setVisibility(View.GONE);
            if (TextUtils.isEmpty(taskInfo.help_tips)) {
                String tips = "当前任务已经超过了设备限制！查看原因";
                SpannableString ss = new SpannableString(tips);
                // The last four characters, the see-reason link, are blue and the rest red.
                ss = ToolSpan.addForeColorSpan(ss, 0, ss.length() - 4, getResources().getColor(R.color.tool_red));
                ss = ToolSpan.addForeColorSpan(ss, ss.length() - 4, ss.length(), getResources().getColor(R.color.tool_blue));
                tv_renwuliucheng_tips.setText(ss);
                findViewById(R.id.layout_renwuliucheng_tips).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("xx", "onclick");
                        String textss = "当前任务存在设备限制的要求,也就是说当前的设备,最多只允许" + taskInfo.limits + "个账号进行参与,超过了规定的数量以后,任务就不能在其他的账号下参与了,但是并不会影响之前参与的账号所获得的收入奖励,同时也不会影响游戏或应用的试玩体验。";
                        SpannableString ss = new SpannableString(textss);
                        //标红允许的账号数量
                        int start = "当前任务存在设备限制的要求,也就是说当前的设备,最多只允许".length();
                        int end = ("当前任务存在设备限制的要求,也就是说当前的设备,最多只允许" + taskInfo.limits).length();
                        ss = ToolSpan.addForeColorSpan(ss, start, end, getResources().getColor(R.color.tool_red));
                        ToolDialog.showOneBtnDialog(ss, getActivity(), "知道了", null);
                    }
                });
            } else {
                tv_renwuliucheng_tips.setText(Html.fromHtml(taskInfo.help_tips));
                findViewById(R.id.layout_renwuliucheng_tips).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The help web dialog opens only when help_url is set; otherwise the click
                        // does nothing.
                        if (!TextUtils.isEmpty(taskInfo.help_url)) {
                            WebDialog w = new WebDialog(ActTaskDetailWeike.this);
                            w.showAsDropDown(v, taskInfo.help_url);
                        }
                    }
                });
            }
        } else {
            //正常逻辑
            if (taskInfo.countdown <= 0) {
                findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
                findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
                findViewById(R.id.webview).setVisibility(View.VISIBLE);
                // An empty attribute skips the flow request and only shows the red tip.
                if (!TextUtils.isEmpty(taskInfo.attribute)) {
                    postBFlowInfo(false);//直接获取流程信息
                } else {
                    missRenwuliucheng();
                }
            } else {
                findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.GONE);
                findViewById(R.id.webview).setVisibility(View.GONE);
                TimeCountTextView tv_renwuliucheng_daojishi = (TimeCountTextView) findViewById(R.id.tv_renwuliucheng_daojishi);
                tv_renwuliucheng_daojishi.setDateFormat(new TimeCountTextView.IFinishTickListener() {
                    @Override
                    public void onFiishTick() {
                        findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
                        findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
                        findViewById(R.id.webview).setVisibility(View.VISIBLE);
                        postBFlowInfo(false);//直接获取流程信息
                    }
                }, taskInfo.countdown);
            }
        }
    }

    //        尝试激活后没有启动的情况下
    protected void showErrorStartApp(boolean needUinstall) {
        // Three spans on the joined text: the last two characters of example are red, all of
        // example2 is blue, and the last two characters of the whole text are blue. Offsets come
        // from the parts' lengths, so rewording a part moves its span with it. needUinstall adds a
        // button that uninstalls appInfo.packname and toasts if that fails.
        String example = "检测到您的设备已安装非手游赚推荐的应用,您需要先卸载之前安装的应用,才能获取到当前任务的参与资格,如有延迟问题请稍后再试或联系客服。\n\n① 卸载";
        String example1 = "已安装的应用\n\n② 回到任务";
        String example2 = "重新下载安装";
        String example3 = "\n\n③ 启动";
        String tips = example + example1 +
                example2 + example3;
        SpannableString ss = new SpannableString(tips);
        ss = ToolSpan.addForeColorSpan(ss, example.length() - 2, example.length(), getResources().getColor(R.color.tool_red));
        ss = ToolSpan.addForeColorSpan(ss, example.length() + example1.length(), example.length() + example1.length() + example2.length(), getResources().getColor(R.color.tool_blue));
        ss = ToolSpan.addForeColorSpan(ss, ss.length() - 2, ss.length(), getResources().getColor(R.color.tool_blue));
        if (needUinstall) {
            ToolDialog.showTwoBtnDialog(ss, this, "温馨提示", "立即卸载", "取消", new ToolDialog.IDialogOkOnlickListener() {
                @Override
                public void onclick(View view) {
                    if (appInfo != null) {
                        if (!ToolsApp.unInstallPackage(ActTaskDetailWeike.this, appInfo.packname)) {
                            ToolDialog.ShowToast(getApplicationContext(), "卸载失败");
                        }
                    }
                }
            });
        } else {
            ToolDialog.showTwoBtnDialog(ss, this, "温馨提示", "知道了", "取消", null);
        }
    }

    //    获取焦点
    protected void smoothTop() {
        // Moves focus to the fouch view; MyHandler calls this right after hiding the loading
        // overlay.
        View view = findViewById(R.id.fouch);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    private void initDownloadView() {
        // widthOne is computed before the first initViewWidth call below, which would otherwise
        // size the download button to zero.
        widthOne = (Tools.getScreenWidth(getApplicationContext()) - Tools.dip2px(getApplicationContext(), 40)) / 3;
        heightOne = Tools.dip2px(getApplicationContext(), 44);
        btn_upload_openurl = (Button) findViewById(R.id.btn_upload_openurl);
        btn_upload_openurl.setVisibility(View.GONE);
        btn_lingqu = (Button) findViewById(R.id.btn_lingqu);
        btn_lingqu.setVisibility(View.GONE);
        btn_lingqu.setTag("l");
        btn_upload_resourece = (Button) findViewById(R.id.btn_upload_resourece);
        btn_upload_resourece.setVisibility(View.GONE);
        btn_upload_resourece.setTag("u");
        //浮动领取
        btn_lingqu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts on getCurrentFlow. isapply_status other than 0 claims the step, while 0
                // (already claimed) asks for confirmation before giving up. Success comes back
                // through onSucessLingqu or onSucessFangqiLingqu.
                final ItemFlowInfo.Flow flow = getCurrentFlow();
                if (null == flow) {
                    return;
                }
                if (flow.isapply_status != 0) {
                    TaskDetailUtils.receiveTask(ActTaskDetailWeike.this, ActTaskDetailWeike.this, taskInfo.id, flow.id);
                } else {
                    SpannableString ss = new SpannableString("你确定要放弃任务吗，任务放弃以后10分钟内将不能再次领取了噢？");
                    // Span 16 to 20 covers characters 16 to 19, the ten-minute wait in the
                    // warning.
                    ss = ToolSpan.addForeColorSpan(ss, 16, 20, ContextCompat.getColor(ActTaskDetailWeike.this.getActivity(), R.color.tool_red_dark));
                    ToolDialog.showTwoBtnDialog(ss, ActTaskDetailWeike.this, "温馨提示", new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            TaskDetailUtils.giveUpTask(ActTaskDetailWeike.this, ActTaskDetailWeike.this, taskInfo.id, flow.id);
                        }
                    });
                }
            }
        });
        //任务上传
        btn_upload_resourece.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order: a current step must exist, isCanUpload must be true,
                // the status must not be -1 or 9 (not started) or 4 (expired), and then the
                // attribute decides.
                ItemFlowInfo.Flow flow = getCurrentFlow();
                if (null == flow) {
                    return;
                }
                if (!isCanUpload) {
                    if (flow.sub_mode == 0) {
                        ToolDialog.ShowToast(getApplicationContext(), "需要先领取任务，才能上传资料");
                    } else {
                        ToolDialog.ShowToast(getApplicationContext(), "需要先领取任务，才能领取奖励");
                    }
                    return;
                }
                int status = flow.flow_status;
                if (status == -1 || status == 9) {
                    ToolDialog.ShowToast(getApplicationContext(), "任务未开始");
                    return;
                } else if (status == 4) {
                    ToolDialog.ShowToast(getApplicationContext(), "已过期");
                    return;
                }
                switch (flow.flow_attribute) {
                    case 0:
                        // Attribute 0 first needs appInfo and the app installed on the device
                        // before it reaches the checks shared with 1 and 2.
                        if (null == appInfo) {
                            return;
                        }
                        if (!ToolsApp.isInstall(getApplicationContext(), appInfo.packname)) {
                            ToolDialog.ShowToast(getApplicationContext(), "需要安装应用才能参与任务");
                            return;
                        }
                        //已安装应用，继续按提交流程处理
                    case 1:
                    case 2:
                        // A claimable step that has not been claimed is refused here as well as by
                        // isCanUpload.
                        if (flow.isapply == 1 && flow.isapply_status != 0) {
                            ToolDialog.ShowToast(getApplicationContext(), "需要领取才能参与任务");
                            return;
                        }
                        // sub_mode 0 checks the participation limit before opening the upload
                        // screen; any other value opens sub_url in a web view.
                        if (flow.sub_mode == 0) {
                            reqTaskLimitWithIp(flow);
                        } else {
                            WebViewActivity.launch(getActivity(), "", flow.sub_url);
                        }
                        break;
                }

            }
        });
        downloadButton = (DownloadButtonBarView) findViewById(R.id.download_btn_view);
        downloadButton.setTag("d");
        List<View> list = new ArrayList<View>();
        list.add(downloadButton);
        initViewWidth(list);
        downloadButton.setOnStartAppListener(new DownloadButtonBarView.OnStartClickLisenter() {

            @SuppressLint({"InlinedApi", "NewApi"})
            @Override
            public boolean onStratClick(View v) {
                // Called when the download button launches the app, and returns false on every
                // path. The launch goes through doPostStartApp, after a confirm dialog showing
                // remind when force_tips is 1.
                if (taskInfo == null) {
                    ToolDialog.ShowToast(getApplicationContext(), "任务加载中，请稍候...");
                    return false;
                }
                if (taskInfo.force_tips == 1) {
                    ToolDialog.showTwoBtnDialogHtmlString(taskInfo.remind, getActivity(), "温馨提醒", "知道了", "取消", new ToolDialog.IDialogOkOnlickListener() {

                        @Override
                        public void onclick(View v) {
                            doPostStartApp();
                        }
                    });
                } else {
                    doPostStartApp();
                }
                return false;
            }
        });
        // Registered once here and unregistered in onDestroy.
        DownloadManager.getInstance(getActivity()).registerReceiver(getActivity(), downloadButton.packageReceiver);
        btn_upload_openurl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the current step's thirdurl in a web view for either attribute.
                ItemFlowInfo.Flow flow = getCurrentFlow();
                if (null == flow) {
                    return;
                }
                if (flow.flow_attribute == 1) {
                    WebViewActivity.launch(getActivity(), "", flow.thirdurl);
                } else {
                    WebViewActivity.launch(getActivity(), "", flow.thirdurl);
                }
            }
        });
    }

    //跳转页面之前发送安装时间
    protected void doPostStartApp() {
        // Requires appInfo. If an earlier first-install-time upload for this app is recorded as
        // failed, it is sent again and the install check runs only after it succeeds; otherwise
        // the check runs at once. The check gets this activity as its listener:
        // onSucessCheckInstallTime starts the app and onErrorCheckInstallTime shows the uninstall
        // dialog.
        if (UploadInfoDbHelper.newInstance(getApplicationContext()).isUploadTimeFail(appInfo.id)) {
            AppRequestManager.requestFirstInstallTime(ActTaskDetailWeike.this, appInfo.id, appInfo.packname, new IHttpRequest() {
                @Override
                public void onSucess(String result) {
                    TaskDetailUtils.checkAppInstallTime(ActTaskDetailWeike.this, appInfo.id, appInfo.packname, ActTaskDetailWeike.this, false, taskid);
                }

                @Override
                public void onError(String error) {
                    ToolDialog.ShowToast(getApplicationContext(), error);
                }
            });
        } else {
            TaskDetailUtils.checkAppInstallTime(ActTaskDetailWeike.this, appInfo.id, appInfo.packname, ActTaskDetailWeike.this, false, taskid);
        }
    }

    /**
     * 校验任务的参与限制，通过后跳转到上传资料页面
     *
     * @param flow
     */
    private void reqTaskLimitWithIp(final ItemFlowInfo.Flow flow) {
        // Url 1102 with only tasks_id. An OK response opens ActUploadResource for this step with
        // request code 0 (REQUEST_UPLOAD_IMAGE), and its RESULT_OK reloads flows in
        // onActivityResult; a refusal shows the server's message in a dialog.
        Map<String, String> params = new HashMap<>();
        params.put("tasks_id", taskid);
        ToolHttp.dopost(getActivity(), params, HttpUrl.getInstance().getUrl(1102), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                if (JSONUtils.isResponseOK(response)) {
                    ActUploadResource.gotoActUploadResourceForResult(ActTaskDetailWeike.this, taskid, flow.id, 0);
                } else {
                    ToolDialog.showOneBtnDialogCenter(JSONUtils.getMessage(response), getActivity(), "知道了", null);
                }
            }

            @Override
            public void onError(String err) {
                ToolDialog.ShowToast(getActivity(), err);
            }
        });
    }

    /**
     * 启动应用
     */
    private void startApp() {
        // Launches the package only while the current step is open (status 0), but reports
        // download statistics whenever appInfo exists.
        if (null == appInfo) {
            return;
        }
        ItemFlowInfo.Flow flow = getCurrentFlow();
        if (flow != null && flow.flow_status == 0) {
            ToolsSystem.startApp(getApplicationContext(), appInfo.packname);
        }
        AppRequestManager.requestDownloadStatistics(getApplicationContext(), taskInfo.app_id, appInfo.packname, appInfo.name);
    }

    /**
     * 对下载模块的数据进行赋值
     */
    public void initDownloadData() {
        // Called from postCAppInfo's callback, where taskInfo and appInfo are both set; a
        // non-empty task downurl takes the place of the app's android link.
        Map<String, String> params = new HashMap<String, String>();
        params.put("downloadUrl", TextUtils.isEmpty(taskInfo.downurl) ? appInfo.android : taskInfo.downurl);
        params.put("id", appInfo.id);
        params.put("logo", appInfo.logo);
        params.put("logo160", appInfo.logo_160);
        params.put("name", appInfo.name);
        params.put("packageName", appInfo.packname);
        params.put("size", appInfo.size);
        if (taskInfo != null) {
            params.put("downloadTips", taskInfo.download_tips);
        } else {
            params.put("downloadTips", "");
        }
        downloadButton.initDownloadData(params);
    }

    @Override
    public void onDestroy() {
        // An unregister failure is caught and logged, so teardown still cancels the timer and
        // reaches super.onDestroy.
        try {
            DownloadManager.getInstance(getActivity()).unregisterReceiver(getActivity(), downloadButton.packageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * 反馈
     */
    private void feedback() {
        // Opens OneKeyFeedbackActivity with the app id, the package and feedback url 1040; does
        // nothing before appInfo loads.
        if (appInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("appId", appInfo.id);
            intent.putExtra("packname", appInfo.packname);
            intent.putExtra("feedbackUrl", HttpUrl.getInstance().getUrl(1040));
            intent.setClass(getActivity(), OneKeyFeedbackActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Both install-check failures, for starting and for uploading, lead to the dialog with the
     * uninstall button.
     */
    @Override
    public void onErrorCheckInstallTime(String err) {
        showErrorStartApp(true);
    }

    @Override
    public void onSucessCheckInstallTime() {
        startApp();
    }

    @Override
    public void onErrorCheckInstallTimeForUploadInfo(String err) {
        showErrorStartApp(true);
    }

    @Override
    public void onSucessCheckInstallTimeForUploadInfo() {
        // After the upload-side install check passes, the participation limit is checked for the
        // current step.
        ItemFlowInfo.Flow flow = getCurrentFlow();
        if (null == flow) {
            return;
        }
        reqTaskLimitWithIp(flow);
    }

    /**
     * A failed claim or give-up changes nothing on screen.
     */
    @Override
    public void onErrorLingqu(int result, String msg) {

    }

    @Override
    public void onSucessLingqu() {
        // A successful claim reloads flows and money, and at once shows the grey give-up state
        // before the reload's own button refresh arrives.
        rePostBFlowInfo();
        btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
        btn_lingqu.setTextColor(getResources().getColor(R.color.grey_878787));
        btn_lingqu.setText("放弃");
    }

    @Override
    public void onErrorFangqiLingqu(String msg) {

    }

    @Override
    public void onSucessFangqiLingqu() {
        // A successful give-up reloads flows and money, and at once shows the green claim state.
        rePostBFlowInfo();
        btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_greenlight_greenlightdark_circle);
        btn_lingqu.setTextColor(getResources().getColor(R.color.white));
        btn_lingqu.setText("领取");
    }

    @Override
    public void onTaskPast(String flowId) {
        /**
         * 读秒结束后，主动点击任务提前结束
         */
        TaskDetailUtils.onTaskPast(this, ActTaskDetailWeike.this, taskInfo.id, flowId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("xx", "requestCode,resultCode:" + requestCode + "," + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the two upload request codes reloads flows; a cancelled upload leaves
        // the screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_UPLOAD_IMAGE:
            case REQUEST_UPLOAD_INFORMATION:
                //刷新任务详情
                rePostBFlowInfo();
                break;
        }
    }

    @Override
    public void rePostBFlowInfo() {
        // Hides the web view and the countdown and shows the tip area while flows reload through
        // the overload without the activity, then refreshes money.
        findViewById(R.id.webview).setVisibility(View.GONE);
        findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
        findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
        postBFlowInfo(false);//直接获取流程信息
        ToolUpdateMoney.getMoney(null);//更新金额
    }


    /**
     * 播放视频的启动页面
     */
    private void start2PlayVideo(final ItemAppInfo.VideoInfo videoInfo) {
        // An empty video_play url only toasts. A network type of 1 plays at once, and any other
        // type first asks to confirm mobile-data use. video_way "1" opens VideoPlayActivity with
        // cover, url and taskid; any other value hands the url to an ACTION_VIEW intent.
        final String netUrl = videoInfo.video_play;
        if (TextUtils.isEmpty(netUrl)) {
            ToolDialog.ShowToast(getActivity(), "视频地址错误,请少稍后再试");
            return;
        }
        if (!ToolNetwork.isNetworkAvaliable(getActivity())) {
            ToolDialog.ShowToast(getActivity(), "没有网络,请检查网络");
        } else {
            if (ToolNetwork.getNetworkType(getActivity()) == 1) {
                if ("1".equals(videoInfo.video_way)) {
                    Intent intent = new Intent();
                    intent.putExtra("videoCover", videoInfo.video_cover);
                    intent.putExtra("videoUrl", videoInfo.video_play);
                    intent.putExtra("taskid", taskid);//任务id
                    intent.setClass(getActivity(), VideoPlayActivity.class);
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(netUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } else {
                DialogUtils.showDialog(getActivity(),
                        "亲,你正在使用手机流量,观看视频将消耗您的流量费用,您确定要这样做吗?", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if ("1".equals(videoInfo.video_way)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("videoCover", videoInfo.video_cover);
                                    intent.putExtra("videoUrl", videoInfo.video_play);
                                    intent.putExtra("taskid", taskid);
                                    intent.setClass(getActivity(), VideoPlayActivity.class);
                                    startActivity(intent);
                                } else {
                                    Uri uri = Uri.parse(netUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }
                        }, null);
            }
        }

    }

    /**
     * Opens this screen for a result with only taskid set, so fromType falls back to 0.
     */
    public static void startActivityForResult(Activity act, String taskId, int requestCode) {
        Intent intent = new Intent(act, ActTaskDetailWeike.class);
        intent.putExtra("taskid", taskId);
        act.startActivityForResult(intent, requestCode);

    }

    /**
     * Same as above without a result; fromType is also 0 here.
     */
    public static void gotoActivity(Activity act, String taskId) {
        Intent intent = new Intent(act, ActTaskDetailWeike.class);
        intent.putExtra("taskid", taskId);
        act.startActivity(intent);
    }

    OnItemClickListener onItemClickListener = new OnItemClickListener() {

        // Handles title-menu items by position: 0 opens customer service, 1 shares with the user's
        // avatar as logo when set, 2 opens feedback, and 3 removes the task after confirmation.
        // Positions 0 to 2 log a tag event first.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            switch (arg2) {
                case 0:
                    ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_title_right_kf", UserInfo.getInstance().getUid(), taskid);
                    String id = taskid;
                    String name = taskid;
                    if (null != taskInfo) {
                        name = taskInfo.name + "-" + taskid;
                    }
                    HuanXinUtil.startKeFu(getActivity());
                    break;
                case 1:
                    ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_title_right_fx", UserInfo.getInstance().getUid(), taskid);
                    ToolShare.ItemShare share = new ToolShare.ItemShare();
                    String headImage = UserInfo.getInstance().getAvatar();
                    if (!TextUtils.isEmpty(headImage)) {
                        share.url_logo = headImage;
                    }
                    new ToolShare(getActivity(), share).showAsDropDown();
                    break;
                case 2:
                    ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_title_right_fk", UserInfo.getInstance().getUid(), taskid);
                    //反馈
                    feedback();
                    break;
                case 3:
                    // Removing needs taskInfo.id, so it is refused while the task is still
                    // loading.
                    if (taskInfo == null) {
                        ToolDialog.ShowToast(getApplicationContext(), "任务加载中,请稍后");
                        return;
                    }
                    ToolDialog.showTwoBtnDialog("移除当前任务以后，会把任务的显示放进\"已结束\"的状态列表中。（如果任务没有真的结束，依然可以正常参与，只是换了个地方显示而已。)", ActTaskDetailWeike.this, new ToolDialog.IDialogOkOnlickListener() {
                        public void onclick(View arg0) {
                            TaskDetailUtils.deleteTaskItem(ActTaskDetailWeike.this, taskInfo.id, UserInfo.getInstance().getAuth());
                        }
                    });

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs each load step on the thread that created it, the main thread in onCreate, when a
     * network callback posts its code.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_DIALOG_NOTLOCALAPP:
                    showErrorStartApp(false);
                    break;
                case CODE_CHECK_POST_FLOWINFO:
                    // After app info arrives: hide loading, move focus to the top, then decide the
                    // flow area, which may request flows.
                    missLoading();
                    smoothTop();
                    checkAndPostFlowInfo();
                    break;
                case CODE_INIT_BUTTOM:
                    initButtomByMyFloworder();
                    break;
                case CODE_POST_FLOWINFO:
                    postBFlowInfo(true);
                    break;
                case CODE_POST_CAPPINFO:
                    postCAppInfo();
                    break;
            }
        }
    }
}
