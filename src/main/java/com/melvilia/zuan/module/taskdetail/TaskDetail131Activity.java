/*
 * Shows the detail screen for the task named by the "taskid" extra, loads its data through a chain
 * of requests, and drives buttons for claiming, giving up, downloading, starting and submitting
 * the task. Task info (URL 1047) fills the header. App info (URL 1049) then fills the badges and
 * the download button. checkAndPostFlowInfo then decides whether to fetch the flow list, and that
 * response sets flowinfo and my_floworder and lays out the status row, the step guide and the
 * bottom buttons. The stage hops go through MyHandler. Most click handlers share getCurrentFlow,
 * and results from TaskDetailUtils come back through the two view interfaces and usually re-fetch
 * the flow list.
 */
package com.melvilia.zuan.module.taskdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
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
import com.melvilia.tool.dialog.ActPictureListShow;
import com.melvilia.tool.dialog.ToolPopSelect;
import com.melvilia.tool.dialog.ToolPopSelectTaskSelect;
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
import com.melvilia.tool.view.MyGridView;
import com.melvilia.tool.view.TimeCountTextView;
import com.melvilia.tool.view.activity.ToolWebViewActivity;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ImageAdapter;
import com.melvilia.zuan.module.taskdetail.adapter.ItemAppInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemFlowInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemFlowInfo.Flow;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both task-detail view interfaces so TaskDetailUtils can report claim, give-up,
 * install-time and expiry results back here, and View.OnClickListener so the two title help icons
 * can share onClick, which tells them apart by id.
 */
public class TaskDetail131Activity extends BaseActivity
        implements ITaskDetailView, ITaskDetailViewTaskPast, View.OnClickListener {

    private TextView refresh;
    /**
     * Claim/give-up button, tagged "l". Its label switches between 领取 and 放弃 from the current
     * flow's isapply_status, and again right after the claim or give-up callbacks.
     */
    public Button btn_lingqu;

    /* 下载按钮View */
    public Button btn_upload_resourece;
    /**
     * Opens the current flow's thirdurl in a web view. It is made visible only for flow_attribute
     * 1 or 2.
     */
    public Button btn_upload_openurl;
    /**
     * Download/start bar, tagged "d". Its packageReceiver is registered in initDownloadView and
     * unregistered in onDestroy, and its start callback leads to doPostStartApp.
     */
    public DownloadButtonBarView downloadButton;

    /**
     * Loading and error overlays. showLoading, showError, showNoData and missLoading each set
     * both, so at most one of them is visible.
     */
    private View commonLoadingLayout;
    private View networkErrorLayout;
    /**
     * Message codes for MyHandler's what field. They live apart from the REQUEST_UPLOAD_* request
     * codes, so a shared value such as 1 causes no clash.
     */
    private final int CODE_DIALOG_NOTLOCALAPP = 6;
    private final int CODE_POST_CAPPINFO = 0;
    private final int CODE_INIT_BUTTOM = 2;

    private final int CODE_POST_FLOWINFO = 3;

    /**
     * Request codes for screens started for a result. onActivityResult treats both alike and
     * re-fetches the flow list on RESULT_OK.
     */
    public static final int REQUEST_UPLOAD_INFORMATION = 1;

    public static final int REQUEST_UPLOAD_IMAGE = 0;
    private final int CODE_CHECK_POST_FLOWINFO = 1;
    private TextView tv_tips;
    /**
     * Set only by a successful task-info response and null before that, which is why click
     * handlers check it first.
     */
    private ItemTaskInfo taskInfo;
    /**
     * Set by the app-info response, which is requested only after taskInfo exists.
     * checkTheAppTimes, startApp and feedback return early while it is null.
     */
    public ItemAppInfo appInfo;

    private TextView tv_renwuliucheng_tips;
    /**
     * Created in onCreate on the main thread, so it delivers messages on the main looper after the
     * current callback has returned.
     */
    private Handler handler;
    /**
     * Auto-hide countdown for the expanded help icon. startAlarm replaces it, while cancleAlarm
     * and onDestroy cancel it and set it to null.
     */
    private CountDownTimer timer;
    /**
     * image_title_title is the collapsed help tab and image_title_title_dianwo the expanded icon.
     * initDianwo, yincangba and chulaiba each leave one visible and the other gone.
     */
    private ImageView image_title_title, image_title_title_dianwo;

    /**
     * Container for the three-step guide filled by init131Data. It is shown in the branches that
     * lead to a flow-list fetch and hidden for upgrade, device-limit and countdown states.
     */
    private View asoLayout;
    /**
     * Shows key3's images from listUrls. Tapping an image opens the full picture list at that
     * image.
     */
    private MyGridView myGridView;

    private TextView stepOneTv, stepOneContentTv, stepTwoTv, stepThreeTv, stepTwoTipsTv;
    private ImageView stepTwoImg;

    /**
     * stepTipsLayout is shown only when key2 carries a non-empty remind.
     */
    private View stepTipsLayout, stepOneContentLayout;

    /**
     * Starts this screen for a result that the caller receives under code. Only "taskid" is set,
     * so fromType falls back to 0.
     */
    public static void startActivityForResult(Activity activity, String taskid, int code) {
        Intent intent = new Intent(activity, TaskDetail131Activity.class);
        intent.putExtra("taskid", taskid);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Plain launch with the task id. If the id is empty, onCreate toasts and finishes at once.
     */
    public static void gotoActivity(Activity activity, String taskid) {
        Intent intent = new Intent(activity, TaskDetail131Activity.class);
        intent.putExtra("taskid", taskid);
        activity.startActivity(intent);
    }

    /**
     * Read from the "fromType" extra (default 0) and sent as a string with the task-info request.
     */
    private int fromType = 0;

    /**
     * Stops before any view setup when taskid is missing. Otherwise the order matters: initLoading
     * must run before loadDate, because showLoading touches the overlays it looks up.
     * downloadButton is assigned in initDownloadView after loadDate, but it is first used only
     * after a MyHandler hop, which runs once onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_detail_131);
        ToolsSystem.changeTitleBarColor(getActivity(), getResources().getColor(R.color.tool_blue));
        // Must exist before loadDate, because the task-info callback posts CODE_POST_CAPPINFO to
        // it.
        handler = new MyHandler();
        taskid = getIntent().getStringExtra("taskid");
        fromType = getIntent().getIntExtra("fromType", 0);
        if (TextUtils.isEmpty(taskid)) {
            ToolDialog.ShowToast(getApplicationContext(), "未找到该任务~");
            finish();
            return;
        }

        initBase();
        initTitle();
        initLoading();
        init131View();
        loadDate();
        initDownloadView();
        initDianwo();
        EventUtils.onEvent(getActivity(), "task_detail_dsp");
    }

    /**
     * Starts with the expanded help icon showing and the collapsed tab hidden. Both route their
     * taps to this activity's onClick.
     */
    private void initDianwo() {
        image_title_title = (ImageView) findViewById(R.id.image_title_title);
        image_title_title_dianwo = (ImageView) findViewById(R.id.image_title_title_dianwo);
        image_title_title.setVisibility(View.GONE);
        image_title_title_dianwo.setVisibility(View.VISIBLE);
        image_title_title.setOnClickListener(this);
        image_title_title_dianwo.setOnClickListener(this);
    }

    private void initBase() {
        tv_renwuliucheng_tips = (TextView) findViewById(R.id.tv_renwuliucheng_tips);
    }

    /**
     * Re-checks the recorded play time each time the user comes back, for example after trying the
     * app. It then lets DownloadManager update its state for this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkTheAppTimes();

        DownloadManager.getInstance(getActivity()).onActivityResume(getActivity());
    }

    /**
     * Runs on every stop, not only on finish, so a dwell record with taskid and uid is written for
     * each visit that leaves the foreground. ToolTJ.doPost then follows the record call.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 记录详情页停留时长
        ToolTJDB.onEventTaskTime(getApplicationContext(), "detail_pagetime",
                UserInfo.getInstance().getUid(), event_starttime + "", event_endtime + "", taskid);
        ToolTJ.doPost();
    }

    /**
     * Image URLs for key3, shared by the grid adapter and the picture-viewer intent. It is
     * refilled only when a response carries at least one image.
     */
    ArrayList<String> listUrls = new ArrayList<>();

    /**
     * Binds the step-guide views. Tapping step one's content passes its displayed text (the
     * rendered value, not the raw HTML) to Tools.copy and toasts 复制成功.
     */
    private void init131View() {
        myGridView = (MyGridView) findViewById(R.id.gird_view);

        stepOneTv = (TextView) findViewById(R.id.step_one_tv);
        stepOneContentTv = (TextView) findViewById(R.id.step_one_content_tv);
        stepOneContentLayout = findViewById(R.id.step_one_content_layout);

        stepTwoTv = (TextView) findViewById(R.id.step_two_tv);
        stepTwoImg = (ImageView) findViewById(R.id.step_two_iv);
        stepTwoTipsTv = (TextView) findViewById(R.id.step_two_tips_tv);

        stepThreeTv = (TextView) findViewById(R.id.step_three_tv);

        asoLayout = findViewById(R.id.aso_layout);
        stepTipsLayout = findViewById(R.id.step_tips_layout);

        stepOneContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.copy(getActivity(), stepOneContentTv.getText().toString());
                ToolDialog.ShowToast(getActivity(), "复制成功");
            }
        });

        // Passes the whole listUrls list plus the tapped index i, so ActPictureListShow can open
        // at that image.
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ActPictureListShow.class);
                intent.putStringArrayListExtra("list", listUrls);
                intent.putExtra("position", i);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the asodata object of the flow-info response. key1 gives a title and a copyable value,
     * key2 a title, an image URL and an optional remind, and key3 a title and an image array. A
     * missing asodata or key object throws inside the try, so all later steps are skipped and
     * those views keep their earlier content.
     */
    private void init131Data(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONObject asodataJson = json.optJSONObject("asodata");


            JSONObject items1Json = asodataJson.optJSONObject("key1");
            String title1 = items1Json.optString("title");
            stepOneTv.setText(Html.fromHtml(title1));

            String getValue = items1Json.optString("value");
            stepOneContentTv.setText(Html.fromHtml(getValue));
            // Text size depends on the raw string length, HTML tags included. "ABC123" (6 chars)
            // shows at 32 sp and "ABCDEFG" (7) at 18 sp. An empty value leaves the size as it was.
            if (!TextUtils.isEmpty(getValue)) {
                if (getValue.length() <= 6) {
                    stepOneContentTv.setTextSize(32);
                } else {
                    stepOneContentTv.setTextSize(18);
                }
            }


            JSONObject items2Json = asodataJson.optJSONObject("key2");
            String title2 = items2Json.optString("title");
            stepTwoTv.setText(Html.fromHtml(title2));

            // Universal Image Loader fetches the image asynchronously and shows loading_big as the
            // placeholder.
            ImageLoader.getInstance().displayImage(items2Json.optString("value"), stepTwoImg,
                    ImageLoderConfigUtils.newOptions(R.drawable.loading_big));

            String remind = items2Json.optString("remind");
            if (!TextUtils.isEmpty(remind)) {
                stepTipsLayout.setVisibility(View.VISIBLE);
                stepTwoTipsTv.setText(Html.fromHtml(items2Json.optString("remind")));
            } else {
                stepTipsLayout.setVisibility(View.GONE);
            }

            JSONObject items3Json = asodataJson.optJSONObject("key3");
            String title3 = items3Json.optString("title");
            stepThreeTv.setText(Html.fromHtml(title3));

            JSONArray imgArray = items3Json.optJSONArray("img");
            // With a null or empty image array, listUrls keeps its previous contents and the grid
            // keeps its previous adapter.
            if (null != imgArray && imgArray.length() > 0) {
                listUrls.clear();
                for (int i = 0; i < imgArray.length(); i++) {
                    listUrls.add(imgArray.optString(i));
                }

                ImageAdapter imageAdapter = new ImageAdapter(getActivity(), listUrls);
                myGridView.setAdapter(imageAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否做过，做过要，上传时间
     */
    private void checkTheAppTimes() {
        // Uploads the play time recorded for this task's app. If the stored package name is empty,
        // nothing was recorded. If it differs from appInfo.packname, the record is cleared. Upload
        // happens only when time is above 0, flow_attribute is 0 and flow_status is 0. A failed
        // check clears the record, but a missing current flow returns and keeps it for a later
        // call.
        if (appInfo == null) {
            return;
        }
        String sharePackNane =
                ToolShareParference.getShare("packageName", "", ToolShareParference.SHARE_FILE_NAME_APPTIME,
                        getApplicationContext());
        if (TextUtils.isEmpty(sharePackNane)) {
            return;
        }
        if (!sharePackNane.equals(appInfo.packname)) {
            ToolAppTimes.getInstance().clearAppTime(getApplicationContext());
            return;
        }

        // 上传时间，需要获取当前的流程id

        LD.d("checkTheAppTimes");
        final Flow myFlow = getCurrentFlow();
        if (myFlow == null) {
            return;
        }
        // 获取记录的应用运行时间
        long time = ToolAppTimes.getInstance().getAppTime(getActivity(), appInfo.packname);
        Log.i("xx", "游戏运行时间：" + time);
        // Example: with operators 180, a time of 120 gives the too-short toast and clears the
        // record, while 200 goes on to the upload. Time 0 falls into the else branch and is
        // cleared.
        if (time > 0 && myFlow.flow_attribute == 0 &&
                myFlow.flow_status == 0) {
            // An empty first-install time for the package clears the record and stops without
            // uploading.
            String firstTime = ToolsApp.getFirstInstallTime(getActivity(), appInfo.packname);
            if (TextUtils.isEmpty(firstTime)) {
                ToolAppTimes.getInstance().clearAppTime(getApplicationContext());
                return;
            }
            if (time < myFlow.operators) {
                String message = "当前体验时间太短,任务未完成,请继续体验";
                ToolDialog.ShowToast(getApplicationContext(), message);
                ToolAppTimes.getInstance().clearAppTime(getApplicationContext());
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", UserInfo.getInstance().getAuth());
            params.put("cdkey", ToolMobile.getCDKey(getApplicationContext()));
            params.put("tasks_id", taskid);
            params.put("tasksFlow_id", myFlow.id);
            params.put("times", time + "");
            // timekey is the MD5 of a string made by joining the current Unix seconds, the flow id
            // and the uid. The long is concatenated, not added, because the next operand is a
            // String.
            params.put("timekey",
                    Encrpty_MD5.getMd5((System.currentTimeMillis() / 1000) + myFlow.id + UserInfo.getInstance()
                            .getUid()));
            params.put("uid", UserInfo.getInstance().getUid());
            String TOKEN_COFF = ToolMobile.getCDKey(getApplicationContext());
            // token is the MD5 of two joined parts: the first 28 characters of md5(cdkey + taskid
            // + flow id), then md5(uid + time) from its third character on.
            params.put("token", Encrpty_MD5.getMd5(Encrpty_MD5.getMd5(TOKEN_COFF + taskid +
                            myFlow.id).substring(0, 28) +
                            Encrpty_MD5.getMd5(UserInfo.getInstance().getUid() + time).substring(2)));
            params.put("idkey", IDKeyUtils.getIDkey(getActivity()));
            params.put("vercode", Tools.getVersionCode(getApplicationContext()));
            params.put("vername", Tools.getVersionName(getApplicationContext()));
            params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

            // Posted with the activity passed in, like the attached flow reload. Results arrive in
            // onSucess or onError below.
            ToolHttp.dopost(getActivity(), params, HttpUrl.getInstance().getUrl(1050),
                    new IHttpRequest() {
                        @Override
                        public void onSucess(String content) {
                            try {
                                JSONObject json = new JSONObject(content);
                                // Status 0 means the server accepted the time. The balance is
                                // refreshed and the record is cleared before the response is
                                // examined further.
                                if (json.getInt("status") == 0) {
                                    ToolUpdateMoney.getMoney(null);
                                    // 不管是否完成了，都清除，
                                    ToolAppTimes.getInstance().clearAppTime(getApplicationContext());
                                    // A negative remaining_time means the task still needs more
                                    // time. For example, -95 becomes 95 and goes through
                                    // ToolData.secondToTime. Index 2 is shown as minutes only when
                                    // it is above 0, and index 3 is always shown as seconds,
                                    // giving "…还需要体验1分钟35秒" or just "…35秒".
                                    long remaining_times = json.optJSONObject("data").optLong("remaining_time");
                                    if (remaining_times < 0) {// 体验时间不够
                                        long allTime = Math.abs(remaining_times);
                                        long[] time = ToolData.secondToTime(allTime);
                                        StringBuffer sb = new StringBuffer("任务未完成,还需要体验");
                                        if (time[2] > 0) {
                                            sb.append(time[2] + "分钟");
                                        }
                                        sb.append(time[3] + "秒");
                                        ToolDialog.ShowToast(getApplicationContext(), sb.toString());
                                    } else {
                                        // 任务完成了,
                                        StringBuffer sb = new StringBuffer("当前任务已完成,获取奖励");
                                        // Looks up the current flow again at response time to show
                                        // its award. The reward animation drops from
                                        // title_right_text, and CODE_POST_FLOWINFO then reloads
                                        // the flow list with the activity attached.
                                        Flow myFlow = getCurrentFlow();
                                        if (myFlow != null) {
                                            sb.append(Tools.getDefartMoney(myFlow.award) + "元");
                                        }
                                        ToolDialog.ShowToast(getApplicationContext(), sb.toString());
                                        new PopAnimationMoney(TaskDetail131Activity.this).showAsDropDown(
                                                findViewById(R.id.title_right_text)
                                        );
                                        handler.sendEmptyMessage(CODE_POST_FLOWINFO);
                                    }
                                } else {
                                    ToolDialog.ShowToast(getApplicationContext(), json.optString("message"));
                                }
                            } catch (Exception e) {
                                String message = "提交数据失败，请重新试玩";
                                ToolDialog.ShowToast(getApplicationContext(), message);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            ToolDialog.ShowToast(getApplicationContext(), error);
                        }
                    });
            return;
        } else {
            // Every case that fails the upload conditions, including time 0 or a different
            // attribute or status, drops the record.
            ToolAppTimes.getInstance().clearAppTime(getApplicationContext());
        }
    }

    /**
     * Seconds before the expanded help icon hides itself. startAlarm builds a timer of 1000 *
     * TIME_OUT ms that ticks every second.
     */
    int TIME_OUT = 3;

    /**
     * Decremented on each tick and set to 0 on finish. Only the log line in startAlarm reads it.
     */
    private int timeOut = 0;

    private String taskid;

    /**
     * Entry point of the loading chain, also used by the retry button. It only starts the first
     * request; later stages follow through callbacks and MyHandler.
     */
    private void loadDate() {
        showLoading();
        postATaskInfo();
    }

    /**
     * 刷新任务流程信息
     *
     * @param loading 为 true 时带上当前 Activity 发起请求
     */
    private void postBFlowInfo(boolean loading) {
        // type is always "0". Both variants share requestBflowInfo, so every flow fetch ends in
        // the same parsing and layout. Only CODE_POST_FLOWINFO passes true.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("taskid", taskid);
        map.put("type", "0");
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

        if (loading) {
            ToolHttp.dopost(getActivity(), map, getFlowInfoUrl(), requestBflowInfo);
        } else {
            ToolHttp.dopost(map, getFlowInfoUrl(), requestBflowInfo);
        }
    }

    /**
     * Built from Config.BASE_URL_API plus a fixed path, unlike the other requests here, which take
     * numbered URLs from HttpUrl.
     */
    public String getFlowInfoUrl() {
        return Config.BASE_URL_API + "anothertask/weikeflowinfo.html";
    }


    /**
     * Replaced by each successful flow response. data holds the full server list, and listData the
     * possibly trimmed list used for display.
     */
    private ItemFlowInfo flowinfo;

    /**
     * 任务状态，在这里定
     */
    private void initRenwustatus() {
        // The status row follows the first entry of listData, not getCurrentFlow. A missing or
        // empty list hides the row and its divider.
        View view_line = findViewById(R.id.line_renwustatus);
        if (flowinfo == null || flowinfo.listData == null || flowinfo.listData.size() == 0) {
            findViewById(R.id.layout_renwu_status).setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            return;
        }

        final View layout_renwutips = findViewById(R.id.layout_renwustatus_tips);
        final View layout_renwudaojishi = findViewById(R.id.layout_renwustatus_daojishi);
        findViewById(R.id.layout_renwu_status).setVisibility(View.VISIBLE);


        // Starts with both panels and the divider hidden, so a panel from an earlier response does
        // not stay on screen.
        layout_renwutips.setVisibility(View.GONE);
        layout_renwudaojishi.setVisibility(View.GONE);
        view_line.setVisibility(View.GONE);

        final TextView tv_renwustatustips = (TextView) findViewById(R.id.tv_renwustatus_tips);
        final TimeCountTextView tv_renwudaojishi = (TimeCountTextView)
                findViewById(R.id.tv_renwustatus_daojishi);

        SpannableString string;
        // The tips text forwards taps to the upload button's click handler. It stays non-clickable
        // unless the under-review or rejected case turns it back on.
        tv_renwustatustips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.btn_upload_resourece).performClick();
            }
        });
        tv_renwustatustips.setClickable(false);

        final ItemFlowInfo.Flow flowItem = flowinfo.listData.get(0);
        switch (flowItem.flow_status) {
            case 0: // 未完成 进行中
                // The deadline countdown shows only when the flow must be claimed (isapply 1), has
                // been claimed (isapply_status 0) and has an apply_time above 0. When it runs out,
                // the row switches to 任务已结束 and onTaskPast reports the flow id.
                if (flowItem.isapply == 1 && flowItem.isapply_status == 0
                        && flowItem.apply_time > 0) { // 已领取
                    layout_renwudaojishi.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                    tv_renwudaojishi.setTextColor(getResources().getColor(R.color.tool_red));
                    tv_renwudaojishi.setTextStartAndEnd("任务已领取，需要在", "内完成！");
                    tv_renwudaojishi.setDateFormat(new TimeCountTextView.IFinishTickListener() {
                        @Override
                        public void onFiishTick() {
                            layout_renwudaojishi.setVisibility(View.GONE);
                            layout_renwutips.setVisibility(View.VISIBLE);
                            tv_renwustatustips.setText("任务已结束");
                            onTaskPast(flowItem.id);
                        }
                    }, flowItem.apply_time);
                } else {
                    findViewById(R.id.layout_renwu_status).setVisibility(View.GONE);
                }
                break;

            case 1: // 审核中
                layout_renwutips.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);
                String text = "亲，资料已提交，请耐心等待审核！（点击查看）";
                // Orange covers characters 0-15, up to and including the full-width exclamation
                // mark. The trailing （点击查看） is dark blue.
                string = new SpannableString(text);
                string = ToolSpan.addForeColorSpan(string, 0, 16,
                        ContextCompat.getColor(getApplication(), R.color.tool_orange));
                tv_renwustatustips.setText(ToolSpan.addForeColorSpan(string, 16, string.length(),
                        ContextCompat.getColor(getApplication(), R.color.tool_blue_dark)));
                tv_renwustatustips.setClickable(true);
                break;

            case 2: // 已通过
                layout_renwutips.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);
                tv_renwustatustips.setText("恭喜你，你参与的任务已审核通过！");
                tv_renwustatustips.setTextColor(
                        ContextCompat.getColor(getApplication(), R.color.btn_green_noraml));
                // An approved flow hides the whole bottom button bar.
                findViewById(R.id.layout_buttom).setVisibility(View.GONE);
                break;

            case 3: // 未通过
                layout_renwutips.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);

                text = "亲，审核没有通过，请修改后再提交。（点击查看）";
                string = new SpannableString(text);
                // Dark red covers characters 0-16, up to and including 。, and the trailing （点击查看）
                // is dark blue.
                string = ToolSpan.addForeColorSpan(string, 0, 17,
                        ContextCompat.getColor(getApplication(), R.color.tool_red_dark));
                tv_renwustatustips.setText(ToolSpan.addForeColorSpan(string, 17, string.length(),
                        ContextCompat.getColor(getApplication(), R.color.tool_blue_dark)));
                tv_renwustatustips.setClickable(true);
                // A non-empty server reason replaces the coloured text entirely, but the row stays
                // clickable.
                if (!TextUtils.isEmpty(flowItem.reason)) {
                    tv_renwustatustips.setText(flowItem.reason);
                }
                break;

            case ItemFlowInfo.FLOWSTATUS_OVERED: // 已过期
                layout_renwutips.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);

                text = "亲，当前任务没有在规定时间内完成，已过期，不能再参与啦";
                tv_renwustatustips.setText(text);
                tv_renwustatustips.setTextColor(
                        ContextCompat.getColor(getApplication(), R.color.tool_red_dark));
                // An expired flow, like an approved one, hides the bottom bar so nothing more can
                // be submitted.
                findViewById(R.id.layout_buttom).setVisibility(View.GONE);
                break;
            default:
                // Any other status hides the whole row.
                findViewById(R.id.layout_renwu_status).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取任务流程信息，失败
     */
    private void missRenwuliucheng() {
        // Shared fallback for every flow-info failure and for tasks without an attribute. It only
        // sets the tips text and leaves panel visibility to the caller.
        String text = "任务流程还未添加,请稍后再来！";
        SpannableString string = new SpannableString(text);
        string = ToolSpan.addForeColorSpan(string, 0, string.length(),
                getResources().getColor(R.color.tool_red));
        tv_renwuliucheng_tips.setText(string);
    }

    /**
     * 获取基础数据
     */
    private void postCAppInfo() {
        // Second stage of the chain. It needs taskInfo for app_id and sends only that id through
        // ToolHttp.doHtml. On success it fills the badges and download data, then queues
        // CODE_CHECK_POST_FLOWINFO. A null parse result closes the screen.
        if (taskInfo == null) {
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appid", taskInfo.app_id);
        ToolHttp.doHtml(map,
                HttpUrl.getInstance().getUrl(1049),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            if (json.getInt("status") == 0) {
                                String content_data = json.getString("data");
                                appInfo = (ItemAppInfo) ToolJson.JsonStringTObject
                                        (content_data, ItemAppInfo.class);
                                if (appInfo == null) {
                                    ToolDialog.ShowToast(getApplicationContext(), "未找到该任务~");
                                    finish();
                                    return;
                                }
                                initCAppInfo();
                                initDownloadData();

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

    /**
     * 获取任务基础数据
     */
    private void postATaskInfo() {
        // First stage of the chain. It sends auth, the device keys, phone name and fromType. On
        // success taskInfo is shown before CODE_POST_CAPPINFO queues the app-info stage, so app
        // info is never requested for a missing task.
        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("taskid", taskid);
        map.put("cdkey", ToolMobile.getCDKey(getApplicationContext()));
        map.put("ickey", IDKeyUtils.getIDkey(getApplicationContext()));
        map.put("phonename", ToolMobile.getPhoneName());
        map.put("fromType", "" + fromType);
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl
                (1047), new IHttpRequest() {
            @Override
            public void onSucess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.getInt("status") == 0) {
                        String content_data = json.getString("data");

                        taskInfo = (ItemTaskInfo) ToolJson.JsonStringTObject(content_data, ItemTaskInfo
                                .class);
                        if (taskInfo == null) {
                            ToolDialog.ShowToast(getApplicationContext(), "未找到该任务~");
                            finish();
                            return;
                        }
                        initATaskInfo();
                        handler.sendEmptyMessage(CODE_POST_CAPPINFO);
                    } else {
                        // A non-zero status shows the server message and the error overlay, whose
                        // refresh button restarts from loadDate.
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
     * 加载数据loading
     */
    private void initLoading() {
        // Ends with missLoading, which hides both overlays and also starts the help-icon auto-hide
        // timer.
        networkErrorLayout = findViewById(R.id.layout_error);
        commonLoadingLayout = findViewById(R.id.layout_loading);
        refresh = (TextView) findViewById(R.id.refresh);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDate();
            }
        });

        missLoading();
    }

    /**
     * 显示loading
     */
    private void showLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示错误
     */
    private void showError() {
        // Re-attaches the retry listener also set in initLoading. refresh and tv_tips are made
        // visible again because showNoData hides refresh.
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.VISIBLE);
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDate();
            }
        });
    }

    /**
     * 取消loading
     */
    private void missLoading() {
        // Called at start-up and when app info arrives. Each call restarts the help-icon timer
        // through startAlarm.
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.GONE);

        startAlarm();
    }

    /**
     * Variant of the error overlay with no retry button and a fixed message about having no points
     * yet.
     */
    private void showNoData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("您还没有获取积分哦~");
    }

    /**
     * 安全认证，无广告，联网类型
     */
    protected void initCAppInfo() {
        // An empty or "0" security or ad status hides both the icon and the label of that badge;
        // any other value leaves them as laid out. The network badge is always hidden.
        if (appInfo == null) {
            return;
        }
        String anquan = appInfo.security_status;
        String ad = appInfo.ad_status;
        if (TextUtils.isEmpty(anquan) || anquan.equals("0")) {
            findViewById(R.id.img_anquanrenzheng).setVisibility(View.GONE);
            findViewById(R.id.tv_anquanrenzheng).setVisibility(View.GONE);
        }

        if ((TextUtils.isEmpty(ad) || ad.equals("0"))) {
            findViewById(R.id.img_wuguanggao).setVisibility(View.GONE);
            findViewById(R.id.tv_wuguanggao).setVisibility(View.GONE);
        }

        TextView tv_xuyaolianwang = (TextView) findViewById(R.id.tv_xuyaolianwang);
        ImageView img_xuyaolianwang = (ImageView) findViewById(R.id.img_xuyaolianwang);
        tv_xuyaolianwang.setVisibility(View.GONE);
        img_xuyaolianwang.setVisibility(View.GONE);
    }

    /**
     * Fills the header from taskInfo. Optional parts hide on a non-positive or empty value: grade
     * 0 hides the level tag and grade 3 shows "LV3". force_past 0 hides the can't-interrupt tag,
     * which explains itself in a dialog when tapped.
     */
    public void initATaskInfo() {
        if (taskInfo == null) {
            return;
        }

        TextView text_name = (TextView) findViewById(R.id.text_name);
        text_name.setText(taskInfo.name);

        TextView paoshang_tv = (TextView) findViewById(R.id.tv_wuxiane);
        paoshang_tv.setVisibility(View.GONE);

        int dengji = taskInfo.attribute_grade;
        TextView dengjitextview = (TextView) findViewById(R.id.tv_dengji);
        if (dengji <= 0) {
            dengjitextview.setVisibility(View.GONE);
        } else {
            dengjitextview.setText("LV" + dengji);
        }

        int guoqihoubuneng = taskInfo.force_past;
        TextView tv_qiangzhiguoqi = (TextView) findViewById(R.id.tv_qiangzhiguoqi);
        if (guoqihoubuneng <= 0) {
            tv_qiangzhiguoqi.setVisibility(View.GONE);
        } else {
            tv_qiangzhiguoqi.setVisibility(View.VISIBLE);
        }

        tv_qiangzhiguoqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolDialog.showOneBtnDialog("不能中断指的是任务参与过程中，如果其中一个环节出现了过期，那么后面" +
                        "的环节也将不能继续再参与了。", getActivity(), "知道了", null);
            }
        });

        // 下面是时间

        TextView text_produ = (TextView) findViewById(R.id.text_produ);
        // TaskViewUtils formats the remaining-time text from remaining_time and partic_survey.
        TaskViewUtils.initRemainingTime(
                text_produ,
                taskInfo.remaining_time,
                taskInfo.partic_survey

        );

        TextView tv_produ_1 = (TextView) findViewById(R.id.text_produ_1);
        String remainder = taskInfo.remainder;
        // An empty remainder leaves the text that the layout already had.
        if (!TextUtils.isEmpty(remainder)) {
            tv_produ_1.setText(Html.fromHtml(remainder));
        }

        ((TextView) findViewById(R.id.tv_money)).setText("+ " + Tools.getDefartMoney(taskInfo.bonus) + "元");


        // remind has its paragraph tags rewritten by removePfromHtml before HTML rendering. An
        // empty remind hides the whole tips block.
        String tip = taskInfo.remind;

        if (TextUtils.isEmpty(tip)) {
            findViewById(R.id.layout_tips).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
            TextView text_tips = (TextView) findViewById(R.id.text_tips);
            text_tips.setText(Html.fromHtml(removePfromHtml(tip)));
            text_tips.setLongClickable(true);
        }

        // 任务状态先通过任务表
        String status = taskInfo.participation_status;
        // participation_status codes "0" to "6" map to the corner label's text and background. An
        // unknown code leaves the label visible as the layout set it.
        TextView tv_jiaobiao_right = (TextView) findViewById(R.id.tv_jiaobiao_right);
        if (TextUtils.isEmpty(status)) {
            tv_jiaobiao_right.setVisibility(View.GONE);
        } else {
            if (status.equals("0")) {// 可参与
                tv_jiaobiao_right.setText("可参与");
                tv_jiaobiao_right.setBackgroundResource(R.drawable.right_blue);
            } else if (status.equals("1")) {// 已完成
                tv_jiaobiao_right.setText("已完成");
                tv_jiaobiao_right.setBackgroundResource(R.drawable.right_green);
            } else if (status.equals("2")) {// 已过期
                tv_jiaobiao_right.setText("已过期");
                tv_jiaobiao_right.setBackgroundResource(R.drawable.right_gray);
            } else if (status.equals("3")) {// 参与中
                tv_jiaobiao_right.setText("参与中");
                tv_jiaobiao_right.setBackgroundResource(R.drawable.right_blue);
            } else if (status.equals("4")) {// 已抢光
                tv_jiaobiao_right.setText("已抢光");
                tv_jiaobiao_right.setBackgroundResource(R.drawable.right_red);
            } else if (status.equals("5")) {// 已结束
                tv_jiaobiao_right.setText("已结束");
                tv_jiaobiao_right.setBackgroundResource(R.drawable.right_gray);
            } else if (status.equals("6")) { // 6 今日已满
                tv_jiaobiao_right.setText("今日已满");
                tv_jiaobiao_right.setBackgroundResource(R.drawable.right_red);
            }
        }
    }

    /**
     * Removes every "<p>", drops one trailing "<\p>" (backslash form), and turns any remaining
     * "<\p>" into "<br>". Example: "<p>a<\p><p>b<\p>" becomes "a<br>b".
     */
    private String removePfromHtml(final String tip) {

        String result = tip.replace("<p>", "");
        if (result.endsWith("<\\p>")) {
            result = result.substring(0, result.length() - "<\\p>".length());
        }
        result = result.replace("<\\p>", "<br>");
        return result;
    }

    /**
     * 任务流程列表
     */
    private void initRenwuliebiao() {
        // Runs only after a non-empty flow response, so flowinfo is set. It loads the first
        // listData entry's details HTML, passed through add100Width, with caching off and
        // JavaScript on. Both process panels and the web view are set gone at the start.
        findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.GONE);
        findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
        findViewById(R.id.webview).setVisibility(View.GONE);

        WebView webview = (WebView) findViewById(R.id.webview);

        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        // 是否允许脚本窗口
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 自适应屏幕
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // With no first flow, the method stops before loading anything and the web view stays
        // gone.
        Flow flow = null;
        if (flowinfo.listData != null && flowinfo.listData.size() > 0) {
            flow = flowinfo.listData.get(0);
        }

        if (flow == null) {
            webview.setVisibility(View.GONE);
            return;
        }
        webview.loadDataWithBaseURL(null, ToolWebViewActivity.add100Width(flow.details), "text/html", "utf-8",
                null);
    }


    /**
     * Sets up the title bar. Back calls onBackPressed, and the right layout opens a two-item menu
     * (customer service, share). Taps on that menu go to onItemClickListener, which
     * initRightOnItemClickListener builds before the click listener is attached.
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.title_text)).setText("任务详情");
        findViewById(R.id.title_right_img).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_right).setClickable(true);
        findViewById(R.id.title_right_text).setVisibility(View.GONE);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setClickable(true);


        /*ToolPopSelect.OnItemClickListener 对应的Adapter class*/
        initRightOnItemClickListener();
        findViewById(R.id.layout_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ToolPopSelect.ItemSelect> list = new ArrayList<ToolPopSelect.ItemSelect>();
                ToolPopSelect.ItemSelect item = new ToolPopSelect.ItemSelect();
                item.text = "联系客服";
                item.drawableId = R.drawable.icon_kefu_xq;
                list.add(item);

                ToolPopSelect.ItemSelect item1 = new ToolPopSelect.ItemSelect();
                item1.text = "分享好友";
                item1.drawableId = R.drawable.icon_fenxianghaoyou_xq;
                list.add(item1);

                new ToolPopSelect(getActivity(), list).showAsDropDown(view, onItemClickListener);
            }
        });
    }

    /**
     * Built once in initTitle and reused every time the menu opens. Its switch positions follow
     * the order in which items are added.
     */
    AdapterView.OnItemClickListener onItemClickListener;

    /**
     * 右侧按钮点击事件
     */
    private void initRightOnItemClickListener() {
        // Positions 0 and 1 match the two menu items, and positions 2 (feedback) and 3 (remove
        // task) are handled too. Each branch first logs a statistics tag with uid and taskid.
        onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_title_right_kf",
                                UserInfo.getInstance().getUid(), taskid);
                        String taskName = taskid;
                        if (taskInfo != null) {
                            taskName = taskInfo.name + "-" + taskid;
                        }
                        HuanXinUtil.startKeFu(getActivity());
                        break;
                    case 1:
                        ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_title_right_fx",
                                UserInfo.getInstance().getUid(), taskid);
                        ToolShare.ItemShare itemShare = new ToolShare.ItemShare();
                        // Share uses the user's avatar as logo when one is set; the other share
                        // fields keep ItemShare's defaults.
                        String logo = UserInfo.getInstance().getAvatar();
                        if (!TextUtils.isEmpty(logo)) {
                            itemShare.url_logo = logo;
                        }
                        ToolShare toolShare = new ToolShare(getActivity(), itemShare);
                        toolShare.showAsDropDown();
                        break;
                    case 2:
                        ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_title_right_fk",
                                UserInfo.getInstance().getUid(), taskid);
                        feedback();
                        break;
                    case 3: // 删除任务
                        // Removing needs taskInfo.id, so it refuses until task info has loaded.
                        // The dialog says the task only moves to the 已结束 list.
                        if (taskInfo == null) {
                            ToolDialog.ShowToast(getApplicationContext(), "任务加载中,请稍后");
                            return;
                        }
                        ToolDialog.showTwoBtnDialog("移除当前任务以后，会把任务的显示放进\"已结束\"的状态列表中。（如果任务没有真的结束，依然可以正常参与，只是换了个地方显示而已。)",
                                getActivity(), new ToolDialog.IDialogOkOnlickListener() {
                                    @Override
                                    public void onclick(View view) {
                                        TaskDetailUtils.deleteTaskItem(getActivity(), taskInfo.id,
                                                UserInfo.getInstance().getAuth());
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Tapping the expanded icon collapses it and rebuilds the help menu each time, with the
        // tutorial entry only when course_url is set. Tapping the collapsed tab brings the icon
        // back out.
        if (view.getId() == R.id.image_title_title_dianwo) {
            yincangba();
            listDianwo.clear();
            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.course_url)) {
                listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("图文教程", "快捷的完成任务就是这么简单",
                        R.drawable.tak_deail_gonglue));
            }
            listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("帮助中心", "在这里能找到你不明白的答案",
                    R.drawable.tak_deail_help));

            listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("玩家QQ群", "千人玩家群，你不在孤单一人",
                    R.drawable.tak_deail_qq));

            listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("在线客服", "1对1的为您服务，让您赚更多",
                    R.drawable.tak_deail_kefu));

            ToolPopSelectTaskSelect toolPopSelectTaskSelect = new ToolPopSelectTaskSelect
                    (getActivity(), listDianwo);
            toolPopSelectTaskSelect.show();
            toolPopSelectTaskSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Dispatches by drawableId rather than position, so the optional tutorial
                    // entry at the top does not shift the handling of the other entries.
                    switch (listDianwo.get(i).drawableId) {
                        case R.drawable.tak_deail_gonglue:
                            WebViewActivity.launch(getActivity(), "图文教程", taskInfo.course_url);
                            break;

                        case R.drawable.tak_deail_help:
                            WebViewActivity.launch(getActivity(), "帮助中心", Config.BASE_URL_API + "faq/index" +
                                            ".html");
                            break;

                        case R.drawable.tak_deail_qq:
                            AboutActivity.joinQQGroup(getActivity());
                            break;

                        case R.drawable.tak_deail_kefu:
                            HuanXinUtil.startKeFu(getActivity());
                            break;
                    }
                }
            });
        } else if (view.getId() == R.id.image_title_title) {
            chulaiba();
        }
    }

    /**
     * Rebuilt each time the help menu opens. The popup's listener reads it by index, so it must
     * stay unchanged while the popup is open.
     */
    List<ToolPopSelectTaskSelect.ItemSelect> listDianwo = new ArrayList<ToolPopSelectTaskSelect
            .ItemSelect>();

    /**
     * 隐藏帮
     */
    private void yincangba() {
        // Slides the expanded icon 200 px right while fading it out over 100 ms. Visibilities are
        // swapped only when the animation ends. It also cancels the auto-hide timer, so the timer
        // cannot fire again after a manual collapse.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 200, 0, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(100);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        image_title_title_dianwo.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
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
     * 出来吧
     */
    private void chulaiba() {
        // Reverse of yincangba: slides in from 200 px with a fade-in, switches visibility right
        // away rather than at the animation's end, and restarts the auto-hide countdown.
        TranslateAnimation translateAnimation = new TranslateAnimation(200, 0, 0, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(100);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(100);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        image_title_title_dianwo.startAnimation(animationSet);
        image_title_title_dianwo.setVisibility(View.VISIBLE);
        image_title_title.setVisibility(View.GONE);
        startAlarm();
    }

    private void startAlarm() {
        Log.i("xx", "startAlarm:" + timeOut);
        // Cancels any running timer first, so only one countdown exists. Example: after chulaiba,
        // ticks decrement timeOut from 3, and after 3000 ms onFinish collapses the icon through
        // yincangba.
        cancleAlarm();
        timeOut = TIME_OUT;
        timer = new CountDownTimer(1000 * TIME_OUT, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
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
        // A null timer is ignored, so repeated calls are harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 流程或者弹窗，UI
     *
     */
    private void checkAndPostFlowInfo() {
        // Third stage, run only from CODE_CHECK_POST_FLOWINFO after app info has loaded, so
        // taskInfo is non-null here. Branches in priority order: upgrade notice, device limit,
        // countdown already over (fetch flows), otherwise a countdown that fetches flows when it
        // ends. Only the last two request the flow list.
        if (taskInfo.upgrade_status == 1) { // 升级
            if (TextUtils.isEmpty(taskInfo.upgrade_tips)) {
                findViewById(R.id.layout_renwuluicheng).setVisibility(View.GONE);
                findViewById(R.id.line_renwuliucheng).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_renwuluicheng).setVisibility(View.VISIBLE);
                findViewById(R.id.line_renwuliucheng).setVisibility(View.VISIBLE);

                findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
                findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
                findViewById(R.id.webview).setVisibility(View.GONE);
                asoLayout.setVisibility(View.GONE);
                tv_renwuliucheng_tips.setText(Html.fromHtml(taskInfo.upgrade_tips));
            }
        } else if (taskInfo.device_status == 1) { // 当前设备，参与超过限制数量

            // Over the device limit, the bottom bar is hidden and only the explanation is shown.
            findViewById(R.id.layout_buttom).setVisibility(View.GONE);
            findViewById(R.id.layout_renwuluicheng).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
            findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.webview).setVisibility(View.GONE);
            asoLayout.setVisibility(View.GONE);

            // Without server help text, a local message is built: the last 4 characters, 查看原因, are
            // blue and the rest red. Tapping shows the limit explanation.
            if (TextUtils.isEmpty(taskInfo.help_tips)) {
                String text = "当前任务已经超过了设备限制！查看原因";
                SpannableString string = new SpannableString(text);
                string = ToolSpan.addForeColorSpan(string, 0, string.length() - 4,
                        getResources().getColor(R.color.tool_red));

                string = ToolSpan.addForeColorSpan(string, string.length() - 4, string.length(),
                        getResources().getColor(R.color.tool_blue));
                tv_renwuliucheng_tips.setText(string);
                findViewById(R.id.layout_renwuliucheng_tips).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("xx", "onclick");
                        String add = "当前任务存在设备限制的要求,也就是说当前的设备,最多只允许";
                        String appendText = "个账号进行参与,超过了规定的数量以后,任务就不能在其他的账号下参与了,但是并不会影响之前参与的账号所获得的收入奖励,同时也不会影响游戏或应用的试玩体验。";
                        // The red span covers exactly the limits text. For example, limits 2
                        // colours just "2" between the two fixed parts.
                        String text = add + taskInfo.limits + appendText;
                        SpannableString string = new SpannableString(text);
                        string = ToolSpan.addForeColorSpan(string, add.length(),
                                (add + taskInfo.limits).length(),
                                getResources().getColor(R.color.tool_red));
                        ToolDialog.showOneBtnDialog(string, getActivity(), "知道了", null);
                    }
                });

            } else {
                tv_renwuliucheng_tips.setText(Html.fromHtml(taskInfo.help_tips));

                findViewById(R.id.layout_renwuliucheng_tips).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty help_url makes the tap do nothing.
                        if (!TextUtils.isEmpty(taskInfo.help_url)) {
                            new WebDialog(getActivity()).showAsDropDown(v, taskInfo.help_url);
                        }
                    }
                });
            }


        } else if (taskInfo.countdown <= 0) {
            findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
            findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.webview).setVisibility(View.GONE);
            asoLayout.setVisibility(View.VISIBLE);
            // A task without an attribute gets the missing-process message instead of a flow
            // request.
            if (TextUtils.isEmpty(taskInfo.attribute)) {
                missRenwuliucheng();
            } else {
                postBFlowInfo(false);
            }
        } else { // 倒计时
            findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.GONE);
            findViewById(R.id.webview).setVisibility(View.GONE);
            asoLayout.setVisibility(View.GONE);
            TimeCountTextView tv_renwuliucheng_daojishi = (TimeCountTextView)
                    findViewById(R.id.tv_renwuliucheng_daojishi);
            // When the countdown ends, the panels switch as in the countdown-over branch and the
            // flow list is fetched without the activity attached.
            tv_renwuliucheng_daojishi.setDateFormat(
                    new TimeCountTextView.IFinishTickListener() {
                        @Override
                        public void onFiishTick() {
                            findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
                            findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
                            findViewById(R.id.webview).setVisibility(View.GONE);
                            asoLayout.setVisibility(View.VISIBLE);
                            postBFlowInfo(false);
                        }
                    }, taskInfo.countdown);
        }
    }

    /**
     * Builds the uninstall-and-reinstall instructions. The last two characters of ERROR_MEG (卸载)
     * are red, ERROR_MEG2 is blue, and the closing 启动 is blue. With showCheck, OK uninstalls
     * appInfo.packname and toasts if ToolsApp reports failure. Without it, OK does nothing.
     */
    protected void showErrorStartApp(boolean showCheck) {

        String ERROR_MEG = "检测到您的设备已安装非手游赚推荐的应用,您需要先卸载之前安装的应用,才能获取到当前任务的参与资格,如有延迟问题请稍后再试或联系客服。\n\n① 卸载";
        String ERROR_MEG1 = "已安装的应用\n\n② 回到任务";
        String ERROR_MEG2 = "重新下载安装";
        String ERROR_MEG3 = "\n\n③ 启动";

        SpannableString spd = new SpannableString(ERROR_MEG + ERROR_MEG1 + ERROR_MEG2 + ERROR_MEG3);


        spd = ToolSpan.addForeColorSpan(spd, ERROR_MEG.length() - 2, ERROR_MEG.length(), getResources()
                .getColor(R.color.tool_red));

        spd = ToolSpan.addForeColorSpan(spd, ERROR_MEG.length() + ERROR_MEG1.length(), ERROR_MEG.length()
                        + ERROR_MEG1.length() + ERROR_MEG2.length(),
                getResources().getColor(R.color.tool_blue));

        spd = ToolSpan.addForeColorSpan(spd, spd.length() - 2, spd.length(), getResources().getColor(R.color
                .tool_blue));

        if (showCheck) {
            ToolDialog.showTwoBtnDialog(spd, getActivity(), "温馨提示", "立即卸载", "取消", new
                    ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            if (appInfo != null) {
                                boolean boo = ToolsApp.unInstallPackage(getActivity(), appInfo.packname);
                                if (!boo) {
                                    ToolDialog.ShowToast(getApplicationContext(), "卸载失败");
                                }
                            }
                        }
                    });
        } else {
            ToolDialog.showTwoBtnDialog(spd, getActivity(), "温馨提示", "知道了", "取消", null);
        }
    }

    protected void smoothTop() {
        // Makes the fouch view focusable in touch mode before requesting focus. A view focusable
        // only outside touch mode refuses focus while the user is touching the screen.
        View foucViewView = findViewById(R.id.fouch);
        foucViewView.setFocusable(true);
        foucViewView.setFocusableInTouchMode(true);
        foucViewView.requestFocus();
    }

    /**
     * Lays out the bottom bar for the current flow. Attribute 0 pairs download with submit, 1 and
     * 2 pair open-URL with submit, and other attributes keep only the claim button if there is
     * one. With isapply 0 the claim button is hidden and colours are left as they are. Otherwise
     * it is appended and initButtonButtomColor sets the enabled or grey states.
     */
    public void initButtomByMyFloworder() {


        // 按钮的可能数据
        // 综合数据 btn list、
        // 放弃按钮
        Flow myflow = getCurrentFlow();
        // Both buttons are shown before the null check, so with no current flow they stay visible
        // and nothing else is changed.
        btn_upload_resourece.setVisibility(View.VISIBLE);
        btn_upload_resourece.setClickable(true);

        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setClickable(true);

        if (myflow == null) {
            return;
        }

        int operation = myflow.flow_attribute;

        // 是否已领取
        int is_receive = myflow.isapply_status;
        // 是否需要领取
        int quxiao = myflow.isapply;

        List<View> listview = new ArrayList<View>();

        // sub_mode 0 means uploading materials (提交任务); any other value sends the user to sub_url
        // (领取奖励). The submit click handler uses the same rule.
        if (myflow.sub_mode == 0) {
            btn_upload_resourece.setText("提交任务");
        } else {
            btn_upload_resourece.setText("领取奖励");
        }

        btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_orange_orangedark_circle);
        switch (operation) {
            case 0:
                btn_upload_openurl.setVisibility(View.GONE);
                listview.add(downloadButton);
                listview.add(btn_upload_resourece);
                btn_upload_resourece.setVisibility(View.VISIBLE);
                // Without an Android download URL, the download button stays visible but cannot be
                // clicked.
                if (appInfo == null || TextUtils.isEmpty(appInfo.android)) {
                    downloadButton.setClickable(false);
                }
                break;

            case 1:
            case 2:

                btn_upload_openurl.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                // A rejected flow (status 3) relabels submit as 查看原因 on a red background.
                if (myflow.flow_status == 3) {
                    btn_upload_resourece.setText("查看原因");
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
                }
                listview.add(btn_upload_openurl);
                listview.add(btn_upload_resourece);
                break;

            default:
                // Other attributes hide submit and add nothing to listview, which therefore holds
                // at most the claim button.
                btn_upload_resourece.setVisibility(View.GONE);
                if (appInfo == null || TextUtils.isEmpty(appInfo.android)) {
                    downloadButton.setClickable(false);
                }
                break;
        }


        // Example: attribute 0 with isapply 0 gives two views at 1.5 unit widths each. Attribute 0
        // with isapply 1 gives three views at one unit each.
        if (quxiao == 0) {
            btn_lingqu.setVisibility(View.GONE);
            if (listview.size() != 0) {
                initViewWidth(listview);
            }
            return;
        }


        listview.add(btn_lingqu);

        btn_lingqu.setVisibility(View.VISIBLE);

        if (is_receive == 0) { // 已领取了

            btn_lingqu.setText("放弃");
            btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
            btn_lingqu.setTextColor(getResources().getColor(R.color.grey_878787));

        } else {
            btn_lingqu.setText("领取");
            btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_greenlight_greenlightdark_circle);
            btn_lingqu.setTextColor(getResources().getColor(R.color.white));
        }

        initButtonButtomColor();
        initViewWidth(listview);
    }

    /**
     * Buttons are enabled when the flow needs no claim or has already been claimed: isCanUpload
     * becomes true and the download button restores its own status. Otherwise open-URL and submit
     * turn grey and unclickable, the download button greys out, and isCanUpload becomes false,
     * which the submit handler checks first.
     */
    public void initButtonButtomColor() {
        Flow myflow = getCurrentFlow();
        if (myflow == null) {
            return;
        }

        int operation = 0;
        int is_get = 0;
        int quxiao = 0;

        if (null != myflow) {
            operation = myflow.flow_attribute;
            is_get = myflow.isapply_status;
            quxiao = myflow.isapply;
        }

        if (quxiao != 1 || is_get == 0) { // 可以直接做

            switch (operation) {
                case 1:
                case 2:
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_orange_orangedark_circle);
                    // Rejected flows (status 3) switch both buttons to the red background even
                    // while enabled.
                    if (myflow.flow_status == 3) {
                        btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
                    }
                    btn_upload_resourece.setTextColor(getResources().getColor(R.color.white));
                    btn_upload_resourece.setClickable(true);
                    btn_upload_openurl.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
                    if (myflow.flow_status == 3) {
                        btn_upload_openurl.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
                    }
                    btn_upload_openurl.setTextColor(getResources().getColor(R.color.white));
                    btn_upload_openurl.setClickable(true);
                    break;
                default:
                    break;
            }

            downloadButton.initDownloadButtonStatus();

            isCanUpload = true;

        } else {
            switch (operation) {
                case 1:
                case 2:
                    btn_upload_openurl.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
                    btn_upload_openurl.setTextColor(getResources().getColor(R.color.grey_878787));
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
                    btn_upload_resourece.setTextColor(getResources().getColor(R.color.grey_878787));
                    btn_upload_openurl.setClickable(false);
                    btn_upload_resourece.setClickable(false);
                    break;
                default:
                    break;
            }

            isCanUpload = false;
            downloadButton.setDownloadButtonGreyColor();

        }
    }

    /**
     * Starts true and changes only in initButtonButtomColor. The submit button reads it before
     * checking the flow status.
     */
    boolean isCanUpload = true;

    /**
     * One third of the usable bar width and the fixed button height. Both are set in
     * initDownloadView before any sizing.
     */
    private int widthOne = 0;
    private int heightOne = 0;

    /**
     * 按按钮个数（1~3 个）分配宽高
     */
    public void initViewWidth(List<View> list) {

        // Spreads the buttons over three unit widths. Example: a 1080 px screen where 40 dp is 120
        // px gives widthOne 320. One button gets 960, two get 480 each and three get 320 each,
        // always at heightOne. Any size other than 1 or 2 takes the three-view branch, which needs
        // at least three entries.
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
     * floworder of the first flow with status 0, 1 or 3 in the latest response. It is -1 until
     * such a flow is found and keeps its earlier value when a later response has none.
     */
    private int my_floworder = -1;

    public Flow getCurrentFlow() {
        // Searches the full data list rather than listData, so flows trimmed from display are
        // still found. Returns null before flow info loads or when no floworder matches.
        if (flowinfo == null || flowinfo.data == null) {
            return null;
        }

        for (int i = 0; i < flowinfo.data.size(); i++) {
            Flow item = flowinfo.data.get(i);
            if (item.floworder == my_floworder) {
                return item;
            }
        }
        return null;
    }


    // 文件下载的布局
    private void initDownloadView() {
        // Unit width for the bottom bar: the screen width minus 40 dp, divided by 3. The height is
        // fixed at 44 dp.
        widthOne = (Tools.getScreenWidth(getApplicationContext()) - Tools.dip2px
                (getApplicationContext(), 40)) / 3;
        heightOne = Tools.dip2px(getApplicationContext(), 44);

        btn_upload_openurl = (Button) findViewById(R.id.btn_upload_openurl);
        btn_upload_openurl.setVisibility(View.GONE);

        btn_lingqu = (Button) findViewById(R.id.btn_lingqu);
        btn_lingqu.setVisibility(View.GONE);
        // The three bottom buttons are tagged "l", "u" and "d".
        btn_lingqu.setTag("l");

        btn_upload_resourece = (Button) findViewById(R.id.btn_upload_resourece);
        btn_upload_resourece.setVisibility(View.GONE);
        btn_upload_resourece.setTag("u");


        // Uses the current flow's isapply_status. 0 means already claimed, so the tap offers to
        // give up after a confirmation; any other value claims. Results come back through
        // onSucessLingqu and onSucessFangqiLingqu.
        btn_lingqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Flow myFlow = getCurrentFlow();
                if (myFlow == null) {
                    return;
                }

                if (myFlow.isapply_status == 0) { // 放弃
                    String tips = "你确定要放弃任务吗，任务放弃以后10分钟内将不能再次领取了噢？";
                    SpannableString spans = new SpannableString(tips);
                    // The span runs from the index of 10分钟 to that index plus its 4 characters, in
                    // dark red.
                    spans = ToolSpan.addForeColorSpan(spans, tips.indexOf("10分钟"), tips.indexOf
                            ("10分钟") +
                            "10分钟".length(),
                            ContextCompat.getColor(getActivity(), R.color.tool_red_dark));

                    ToolDialog.showTwoBtnDialog(spans, getActivity(),
                            "温馨提示",
                            new ToolDialog.IDialogOkOnlickListener() {

                                @Override
                                public void onclick(View view) {
                                    TaskDetailUtils.giveUpTask(getActivity(), TaskDetail131Activity.this,
                                            taskInfo.id, myFlow.id);
                                }
                            });

                } else {
                    TaskDetailUtils.receiveTask(getActivity(), TaskDetail131Activity.this, taskInfo
                            .id, myFlow.id);
                }

            }

        });

        btn_upload_resourece.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: the claim gate (isCanUpload), the not-started statuses
                // 9 and -1, expiry, then the attribute. Attribute 0 needs appInfo and an installed
                // package. It then shares the path of 1 and 2, which requires a claimed flow when
                // isapply is 1 and finally checks the limit before uploading (sub_mode 0) or opens
                // sub_url.
                final Flow myFlow = getCurrentFlow();
                if (myFlow == null) {
                    return;
                }

                if (!isCanUpload) {


                    if (myFlow.sub_mode == 0) {
                        ToolDialog.ShowToast(getApplicationContext(), "需要先领取任务，才能上传资料");
                    } else {
                        ToolDialog.ShowToast(getApplicationContext(), "需要先领取任务，才能领取奖励");
                    }
                    return;
                }

                switch (myFlow.flow_status) {
                    case 9:
                    case -1:
                        ToolDialog.ShowToast(getApplicationContext(), "任务未开始");
                        return;
                    case ItemFlowInfo.FLOWSTATUS_OVERED:
                        ToolDialog.ShowToast(getApplicationContext(), "已过期");
                        return;
                }

                switch (myFlow.flow_attribute) {
                    case 0: // 需要检测检测安装
                        if (appInfo == null) {
                            return;
                        }

                        // 先判断试玩的调整
                        boolean isInstall = ToolsApp.isInstall(getApplicationContext(), appInfo.packname);
                        // Not installed: the toast and break skip the shared path. Installed:
                        // there is no break, so control falls into case 1.
                        if (!isInstall) {
                            ToolDialog.ShowToast(getApplicationContext(), "需要安装应用才能参与任务");
                            break;
                        }

                    case 1:
                    case 2:
                        if (myFlow.isapply == 1) { // 可放弃
                            if (myFlow.isapply_status != 0) {
                                ToolDialog.ShowToast(getApplicationContext(), "需要领取才能参与任务");
                                return;
                            }
                        }

                        if (myFlow.sub_mode == 0) {
                            reqTaskLimitWithIp(myFlow);
                        } else { // 网址
                            WebViewActivity.launch(getActivity(), "", myFlow.sub_url);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        /******************downloadButton***************************/
        downloadButton = (DownloadButtonBarView) findViewById(R.id.download_btn_view);
        downloadButton.setTag("d");
        List<View> list = new ArrayList<View>();
        list.add(downloadButton);
        initViewWidth(list);
        // 点击开始体验事件监听
        downloadButton.setOnStartAppListener(new DownloadButtonBarView.OnStartClickLisenter() {
            @SuppressLint({"InlinedApi", "NewApi"})
            @Override
            public boolean onStratClick(View view) {

                if (taskInfo == null) {
                    ToolDialog.ShowToast(getApplicationContext(), "任务加载中，请稍候...");
                    return false;
                }

                // force_tips 1 first shows remind as a confirmation, and only OK goes on to the
                // install-time check. The listener returns false in every case.
                if (taskInfo.force_tips == 1) {
                    // 需要显示弹窗
                    ToolDialog.showTwoBtnDialogHtmlString(taskInfo.remind,
                            getActivity(), "温馨提醒", "知道了", "取消",
                            new ToolDialog.IDialogOkOnlickListener() {
                                @Override
                                public void onclick(View view) {
                                    doPostStartApp();
                                }
                            });
                } else {
                    doPostStartApp();
                }
                return false;
            }

        });
        // packageReceiver is registered here through DownloadManager with this activity and
        // unregistered the same way in onDestroy.
        DownloadManager.getInstance(getActivity()).registerReceiver(getActivity(), downloadButton
                .packageReceiver);


        btn_upload_openurl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the current flow's thirdurl with an empty title. Nothing happens before
                // flow info loads.
                final Flow myFlow = getCurrentFlow();
                if (myFlow == null) {
                    return;
                }
                if (myFlow.flow_attribute == 1) {
                    WebViewActivity.launch(getActivity(), "", myFlow.thirdurl);
                } else {
                    WebViewActivity.launch(getActivity(), "", myFlow.thirdurl);
                }
            }
        });


    }


    protected void doPostStartApp() {
        // Expects appInfo to be loaded. If the upload-info database marks this app's install-time
        // upload as failed, the first-install time is requested again before the check. Either way
        // checkAppInstallTime gets this activity as its callback, whose install-time success and
        // error methods start the app or offer to uninstall.
        UploadInfoDbHelper db = UploadInfoDbHelper.newInstance(getApplicationContext());
        if (db.isUploadTimeFail(appInfo.id)) {
            // 重传
            AppRequestManager.requestFirstInstallTime(getActivity(), appInfo.id, appInfo.packname, new
                    IHttpRequest() {
                        @Override
                        public void onSucess(String result) {
                            TaskDetailUtils.checkAppInstallTime(getActivity(), appInfo.id,
                                    appInfo.packname, TaskDetail131Activity.this, false,
                                    taskid);
                        }

                        @Override
                        public void onError(String error) {
                            ToolDialog.ShowToast(getApplicationContext(), error);
                        }
                    });
        } else {
            TaskDetailUtils.checkAppInstallTime(getActivity(), appInfo.id, appInfo.packname,
                    TaskDetail131Activity.this, false, taskid);
        }
    }


    private void reqTaskLimitWithIp(final Flow myFlow) {
        // Posts only the task id to URL 1102. A response that JSONUtils accepts as OK opens the
        // upload screen for result REQUEST_UPLOAD_IMAGE; otherwise the server message appears in a
        // centred dialog.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tasks_id", taskid);
        ToolHttp.dopost(getActivity(), params, HttpUrl.getInstance().getUrl
                (1102), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if (JSONUtils.isResponseOK(result)) {
                    ActUploadResource.gotoActUploadResourceForResult(getActivity(), taskid, myFlow.id
                            , REQUEST_UPLOAD_IMAGE);
                } else {
                    ToolDialog.showOneBtnDialogCenter(JSONUtils.getMessage(result), getActivity(),
                            "知道了", null);
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }


    private void startApp() {
        // The app is launched only when the current flow is in progress (status 0). The
        // download-statistics request with taskInfo.app_id is sent whenever appInfo exists.
        if (appInfo == null) {
            return;
        }

        Flow flow = getCurrentFlow();
        if (flow != null && flow.flow_status == 0) {
            ToolsSystem.startApp(getApplicationContext(), appInfo.packname);
        }
        // 启动计数接口
        AppRequestManager.requestDownloadStatistics(getApplicationContext(), taskInfo.app_id,
                appInfo.packname, appInfo.name);
    }

    /**
     * 下载按钮所需的数据
     */
    public void initDownloadData() {
        // Uses the task's own downurl when it is set and otherwise appInfo.android; every other
        // field comes from appInfo. It runs after both taskInfo and appInfo are set.
        Map<String, String> map = new HashMap<String, String>();
        map.put("downloadUrl", TextUtils.isEmpty(taskInfo.downurl)
                ? appInfo.android : taskInfo.downurl);
        map.put("id", appInfo.id);
        map.put("logo", appInfo.logo);
        map.put("logo160", appInfo.logo_160);
        map.put("name", appInfo.name);
        map.put("packageName", appInfo.packname);
        map.put("size", appInfo.size);

        if (taskInfo != null) {
            map.put("downloadTips", taskInfo.download_tips);
        } else {
            map.put("downloadTips", "");
        }
        downloadButton.initDownloadData(map);

    }


    @Override
    public void onDestroy() {
        // If onCreate finished early for an empty taskid, downloadButton is null and this line
        // throws; the catch absorbs that so the timer is still cancelled.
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

    private void feedback() {
        // Does nothing until appInfo loads. It passes the app id, package name and feedback URL
        // 1040 to the feedback screen.
        if (appInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("appId", appInfo.id);
            intent.putExtra("packname", appInfo.packname);
            intent.putExtra("feedbackUrl",
            HttpUrl.getInstance().getUrl(1040));
            intent.setClass(getActivity(), OneKeyFeedbackActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * A failed install-time check offers to uninstall the package.
     */
    @Override
    public void onErrorCheckInstallTime(String error) {
        showErrorStartApp(true);
    }

    @Override
    public void onSucessCheckInstallTime() {
        // 启动app
        startApp();
    }

    @Override
    public void onErrorCheckInstallTimeForUploadInfo(String error) {
        showErrorStartApp(true);
    }

    @Override
    public void onSucessCheckInstallTimeForUploadInfo() {
        // The upload-info variant goes straight to the limit check for the current flow and does
        // nothing without one.
        Flow myFlow = getCurrentFlow();
        if (myFlow == null) {
            return;
        }
        reqTaskLimitWithIp(myFlow);
    }

    @Override
    public void onErrorLingqu(int errorCode, String message) {

    }

    @Override
    public void onSucessLingqu() {


        // Re-fetches the flow list and sets the button to 放弃 straight away. The response then
        // rebuilds the whole bar.
        rePostBFlowInfo();
        btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
        btn_lingqu.setTextColor(getResources().getColor(R.color.grey_878787));
        btn_lingqu.setText("放弃");
    }

    @Override
    public void onSucessFangqiLingqu() {
        // Same as after a claim, but the button returns to 领取 on its green background.
        rePostBFlowInfo();
        btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_greenlight_greenlightdark_circle);
        btn_lingqu.setTextColor(getResources().getColor(R.color.white));
        btn_lingqu.setText("领取");
    }

    @Override
    public void onErrorFangqiLingqu(String error) {

    }

    @Override
    public void onTaskPast(String tag) {
        // Reports expiry of the flow whose id is tag. taskInfo must already be loaded.
        TaskDetailUtils.onTaskPast(getActivity(), TaskDetail131Activity.this, taskInfo.id, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("xx", "requestCode,resultCode:" + requestCode + "," + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the upload screens refreshes the flow list; other codes and results
        // are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_UPLOAD_INFORMATION: // 上传信息
            case REQUEST_UPLOAD_IMAGE: // 上传图片

                rePostBFlowInfo();
                break;
        }
    }

    @Override
    public void rePostBFlowInfo() {
        // Resets the process area to the tips panel, re-fetches the flows without the activity
        // attached, and refreshes the balance through ToolUpdateMoney.
        findViewById(R.id.webview).setVisibility(View.GONE);
        findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
        findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
        postBFlowInfo(false);
        ToolUpdateMoney.getMoney(null);
    }

    /**
     * Parses the whole response into ItemFlowInfo and picks the current flow. It then builds
     * listData, lays out the list and status row, retries the play-time upload, fills the step
     * guide and queues the bottom bar. A non-zero status, empty data or any exception falls back
     * to missRenwuliucheng.
     */
    IHttpRequest requestBflowInfo = new IHttpRequest() {
        @Override
        public void onSucess(String content) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.getInt("status") == 0) {
                    flowinfo = (ItemFlowInfo) ToolJson.JsonStringTObject
                            (content, ItemFlowInfo.class);
                    if (flowinfo == null || flowinfo.data == null || flowinfo.data
                            .size() == 0) {
                        missRenwuliucheng();
                        return;
                    }

                    // flownumb counts the flows up to and including the current one, or all of
                    // them when none matches. Example: 5 flows with the second one in review give
                    // flownumb 2 and set my_floworder to that flow's floworder.
                    int flownumb = 0;
                    for (int i = 0; i < flowinfo.data.size(); i++) {
                        Flow item = flowinfo.data.get(i);
                        flownumb++;
                        if (item.flow_status == 0 || item.flow_status == 1 || item
                                .flow_status == 3) {
                            my_floworder = item.floworder;
                            break;
                        }
                    }

                    // 流程多于3个且当前流程在前3个内时，只列前3个，再加一个占位项
                    if (flownumb < 4 && flowinfo.data.size() > 3) {

                        // Continuing the example, listData becomes flows 0-2 plus a placeholder
                        // with flow_status -2. With 3 or fewer flows, or with the current flow
                        // fourth or later, listData is data itself.
                        flowinfo.listData = new ArrayList<Flow>();
                        for (int i = 0; i < 3; i++) {

                            try {
                                flowinfo.listData.add(
                                        flowinfo.data.get(i));
                            } catch (Exception e) {
                            }
                        }

                        Flow otherflow = new Flow();
                        otherflow.flow_status = -2;
                        flowinfo.listData.add(otherflow);
                    } else {
                        flowinfo.listData = flowinfo.data;
                    }

                    // initRenwuliebiao and initRenwustatus read listData, so they must run after
                    // it is set. checkTheAppTimes now finds a current flow, and the bottom bar
                    // waits for CODE_INIT_BUTTOM.
                    initRenwuliebiao();
                    initRenwustatus();
                    checkTheAppTimes();
                    init131Data(content);
                    handler.sendEmptyMessage(CODE_INIT_BUTTOM);
                } else {
                    missRenwuliucheng();
                }
            } catch (Exception e) {
                missRenwuliucheng();
            }
        }

        @Override
        public void onError(String error) {
            missRenwuliucheng();
        }
    };

    /**
     * 异步
     */
    public class MyHandler extends Handler {
        /**
         * Runs each stage of the loading chain in its own main-thread message: app info after task
         * info, process setup after app info, the bottom bar after flow info, and an attached flow
         * reload after a reward.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_POST_CAPPINFO:
                    postCAppInfo();
                    break;
                case CODE_DIALOG_NOTLOCALAPP:
                    showErrorStartApp(false);
                    break;
                case CODE_INIT_BUTTOM:
                    initButtomByMyFloworder();
                    break;
                case CODE_CHECK_POST_FLOWINFO:
                    missLoading();
                    smoothTop();
                    checkAndPostFlowInfo();
                    break;
                case CODE_POST_FLOWINFO:
                    postBFlowInfo(true);
                    break;
            }
        }
    }

    private void start2PlayVideo(final ItemAppInfo.VideoInfo verdioinfo) {
        // Checks the path and connectivity first. On Wi-Fi it plays at once; on any other network
        // it asks first because of data costs. video_way "1" opens VideoPlayActivity with the
        // cover, URL and taskid, and any other value hands the URL to an ACTION_VIEW intent.
        final String videoPath = verdioinfo.video_play;
        if (TextUtils.isEmpty(videoPath)) {
            ToolDialog.ShowToast(getActivity(), "视频地址错误,请少稍后再试");
            return;
        }

        if (!ToolNetwork.isNetworkAvaliable(getActivity())) {
            ToolDialog.ShowToast(getActivity(), "没有网络,请检查网络");
            return;
        }

        int type = ToolNetwork.getNetworkType(getActivity());
        if (type == ConnectivityManager.TYPE_WIFI) {
            if ("1".equals(verdioinfo.video_way)) {
                Intent intent = new Intent();
                intent.putExtra("videoCover", verdioinfo.video_cover);
                intent.putExtra("videoUrl", verdioinfo.video_play);
                intent.putExtra("taskid", taskid);
                intent.setClass(getActivity(), VideoPlayActivity.class);
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(videoPath);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } else {
            DialogUtils.showDialog(getActivity(),
                    "亲,你正在使用手机流量,观看视频将消耗您的流量费用,您确定要这样做吗?", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if ("1".equals(verdioinfo.video_way)) {
                                Intent intent = new Intent();
                                intent.putExtra("videoCover", verdioinfo.video_cover);
                                intent.putExtra("videoUrl", verdioinfo.video_play);
                                intent.putExtra("taskid", taskid);
                                intent.setClass(getActivity(), VideoPlayActivity.class);
                                startActivity(intent);
                            } else {
                                Uri uri = Uri.parse(videoPath);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    }, null);
        }
    }
}
