/*
 * Shows the detail screen for one task and walks the user through its steps. Loading runs as a
 * chain: the task info is fetched first, then the app it promotes, then the task's step list, and
 * each request is started from the previous one's success handler through MyHandler messages. The
 * loaded taskInfo, appInfo and flowinfo fields, plus my_floworder taken from the step list, are
 * shared by all rendering and button logic; getCurrentFlow resolves the active step from them. The
 * bottom bar (download/start, submit, claim/give-up) is rebuilt after every step-list load. The
 * app-start path records play time through AppTimeManager and checks for the reward when the user
 * comes back, while a floating helper icon in the title bar hides itself after a short countdown.
 */
package com.melvilia.zuan.module.taskdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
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
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolDialog.IDialogOkOnlickListener;
import com.melvilia.tool.ToolJson;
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
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.gettongji.ToolTJ;
import com.melvilia.tool.gettongji.ToolTJDB;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.share.ToolShare;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.DownloadButtonBarView;
import com.melvilia.tool.view.TimeCountTextView;
import com.melvilia.tool.view.TimeCountTextView.IFinishTickListener;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.tool.view.listview.HorizontalListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskdetail.adapter.AdapterTaskDetailHorScrollPager;
import com.melvilia.zuan.module.taskdetail.adapter.AdapterTaskDetailHorScrollPager.ItemImage;
import com.melvilia.zuan.module.taskdetail.adapter.AdapterTaskDetailList;
import com.melvilia.zuan.module.taskdetail.adapter.ItemAppInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemFlowInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemTaskInfo;
import com.melvilia.zuan.module.taskdetail.tasklistitem.AdapterTaskDetailList1;
import com.melvilia.zuan.module.taskdetail.tasklistitem.Text_buttom_btn_Dialog;
import com.melvilia.zuan.module.taskhall.TaskViewUtils;
import com.melvilia.zuan.module.taskhall.uploadsource.ActUploadResource;
import com.melvilia.zuan.module.taskhall.uploadsource.WebDialog;
import com.melvilia.zuan.module.taskhall.uploadsource.WebDialogData;
import com.melvilia.zuan.service.apptime.AppTimeManager;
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

/**
 * Implements ITaskDetailView and ITaskDetailViewTaskPast so that TaskDetailUtils can report
 * install-time checks, claim and give-up results, and task expiry back to this screen. The
 * activity is also its own OnClickListener for the two title helper icons wired in initDianwo.
 */
@SuppressLint("DefaultLocale")
public class ActTaskDetail extends BaseActivity implements ITaskDetailView, ITaskDetailViewTaskPast, OnClickListener {
    /**
     * Request codes used when this screen starts another one for a result. onActivityResult treats
     * both the same way and reloads the step list only when the result is RESULT_OK.
     * REQUEST_UPLOAD_IMAGE is the code passed when opening ActUploadResource.
     */
    public static final int REQUEST_UPLOAD_IMAGE = 0;
    public static final int REQUEST_UPLOAD_INFORMATION = 1;
    private ImageView image_title_title;
    private ImageView image_title_title_dianwo;
    /**
     * Countdown that auto-hides the floating helper icon. startAlarm replaces it each time it
     * runs, and both cancleAlarm and onDestroy cancel it and clear the reference.
     */
    private CountDownTimer timer;
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper. Messages sent from network callbacks therefore run their step on the main thread
     * after the current callback has returned.
     */
    private Handler handler;
    /**
     * The CODE_ constants are the message what values that MyHandler.handleMessage dispatches on;
     * each one names the next step of the loading chain or a UI action.
     */
    private final int CODE_DIALOG_NOTLOCALAPP = 6;
    private ItemTaskInfo taskInfo;
    private final int CODE_POST_FLOWINFO = 3;
    private final int CODE_INIT_BUTTOM = 2;
    private ItemFlowInfo flowinfo;
    private final int CODE_CHECK_POST_FLOWINFO = 1;
    private final int CODE_POST_CAPPINFO = 0;
    /**
     * Filled by postCAppInfo. Many paths return early while it is still null, for example
     * checkAppTime, startApp, feedback and the introduction toggle.
     */
    public ItemAppInfo appInfo;
    /**
     * floworder of the active step, or -1 until a step list arrives. It is set to the first step
     * whose flow_status is 0, 1 or 3. When no step matches it keeps its previous value, so
     * getCurrentFlow then returns null unless an earlier order still matches.
     */
    private int my_floworder = -1;
    /**
     * Set by startApp when a timed play step launches the app. onResume clears it and, one second
     * later, asks the server whether the recorded play time earned the reward.
     */
    private boolean isTimeApp;
    private String taskid;
    /**
     * Read from the intent extra of the same name, with 0 as the default, and sent unchanged with
     * the task-info request.
     */
    private int fromType;
    private View networkErrorLayout;
    private View commonLoadingLayout;
    private TextView tv_tips;
    private TextView refresh;
    private TextView tv_renwuliucheng_tips;
    /**
     * Shared callback for postBFlowInfo. On status 0 it parses the step list, picks my_floworder,
     * builds listData for the normal-step list, renders both step lists, quietly checks a pending
     * play-time reward and queues the bottom-bar rebuild. A non-zero status, an empty list, a
     * parse exception or a network error all fall back to missRenwuliucheng.
     */
    IHttpRequest requestBflowInfo = new IHttpRequest() {
        @Override
        public void onSucess(String s) {
            try {
                JSONObject obj = new JSONObject(s);
                int status = obj.getInt("status");
                if (status == 0) {
                    flowinfo = (ItemFlowInfo) ToolJson.JsonStringTObject(s, ItemFlowInfo.class);
                    if (flowinfo == null || flowinfo.data == null || flowinfo.data.size() == 0) {
                        missRenwuliucheng();
                        return;
                    }
                    // waiqingushuliang counts the steps scanned up to and including the first
                    // active one. If no step is active, the loop runs to the end and the count
                    // equals the list size.
                    int waiqingushuliang = 0;
                    for (int i = 0; i < flowinfo.data.size(); i++) {
                        ItemFlowInfo.Flow minflow = flowinfo.data.get(i);
                        waiqingushuliang++;
                        if (minflow.flow_status == 0 || minflow.flow_status == 1 || minflow.flow_status == 3) {
                            my_floworder = minflow.floworder;
                            break;
                        }
                    }
                    // Truncation rule: when the active step is among the first three and there are
                    // more than three steps, only the first three are shown, followed by a
                    // placeholder with flow_status -2 that stands for the locked rest. Example:
                    // six steps with the second one active give a count of 2, so listData holds
                    // steps 1 to 3 plus the placeholder. With the fifth active the count is 5 and
                    // all six are shown; with none active the count is 6 and the full list is used
                    // as well.
                    if (waiqingushuliang < 4 && flowinfo.data.size() > 3) {
                        flowinfo.listData = new ArrayList<>();
                        for (int i = 0; i < 3; i++) {
                            try {
                                flowinfo.listData.add(flowinfo.data.get(i));
                            } catch (Exception ee) {
                            }
                        }
                        // The placeholder carries only flow_status -2. The click handler in
                        // initRenwuliebiao checks for that value and shows the locked-steps dialog
                        // instead of step details.
                        ItemFlowInfo.Flow flow = new ItemFlowInfo.Flow();
                        flow.flow_status = -2;
                        flowinfo.listData.add(flow);
                    } else {
                        flowinfo.listData = flowinfo.data;
                    }

                    // Both lists must be rebuilt from the new flowinfo before CODE_INIT_BUTTOM
                    // runs, because initButtomByMyFloworder reads the active step through
                    // getCurrentFlow and my_floworder.
                    initRenwuliebiao();
                    initRenwuliebiao1();
                    // Passing false keeps failures silent here, so a plain step-list load only
                    // speaks up when a reward was actually granted.
                    checkAppTime(false);
                    handler.sendEmptyMessage(CODE_INIT_BUTTOM);
                } else {
                    missRenwuliucheng();
                }
            } catch (Exception e) {
                missRenwuliucheng();
            }
        }

        @Override
        public void onError(String s) {
            missRenwuliucheng();
        }
    };
    /**
     * Expanded state of the notes section, which starts expanded, and of the app-introduction
     * section, which starts collapsed. Each is flipped only by the click listener wired in
     * initBeizhu or initYouxi, including clicks fired from code with performClick.
     */
    private boolean isOpenBeizhu = true;
    private boolean isOpenYouxijieshao;

    private HorizontalListView id_horizontalScrollView;
    /**
     * Screenshot items for the horizontal strip, appended by initCAppInfoYouxijieshao. The strip's
     * click handler indexes into this list by position, so it must stay in the adapter's order.
     */
    private ArrayList<AdapterTaskDetailHorScrollPager.ItemImage> listImages = new ArrayList<>();
    private ListView listview;
    private ListView listview_1;
    private AdapterTaskDetailList adapter;
    private AdapterTaskDetailList1 adapter_11;
    /**
     * Assigned in initDownloadView. initButtomByMyFloworder decides which of these buttons are
     * visible and how wide each one is.
     */
    public DownloadButtonBarView downloadButton;
    public Button btn_lingqu;
    public Button btn_upload_resourece;

    /**
     * Handles the title menu by position. Position 0 calls HuanXinUtil.startKeFu, 1 opens the
     * ToolShare popup with the user's avatar as logo when one is set, 2 opens feedback, and 3 asks
     * for confirmation and then removes the task through TaskDetailUtils.deleteTaskItem. Cases 0
     * to 2 first record a tagged stat event with the user id and the task id.
     */
    AdapterView.OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            switch (position) {
                case 0:
                    ToolTJDB.onEventTaskTag(getApplicationContext(),"detail_title_right_kf", UserInfo.getInstance().getUid(), taskid);
                    String left="",right="";
                    left=""+taskid;
                    if(null!=taskInfo){
                        right=taskInfo.name+"-"+taskid;
                    }
                    HuanXinUtil.startKeFu(getActivity());
                    break;
                case 1:
                    ToolTJDB.onEventTaskTag(getApplicationContext(),"detail_title_right_fx", UserInfo.getInstance().getUid(), taskid);
                    ToolShare.ItemShare itemShare=new ToolShare.ItemShare();
                    String avatar = UserInfo.getInstance().getAvatar();
                    if(!TextUtils.isEmpty(avatar)){
                        itemShare.url_logo=avatar;
                    }
                    new ToolShare(getActivity(), itemShare).showAsDropDown();
                    break;
                case 2:
                    ToolTJDB.onEventTaskTag(getApplicationContext(),"detail_title_right_fk", UserInfo.getInstance().getUid(), taskid);
                    feedback();
                    break;
                case 3:
                    // Removal needs taskInfo.id, so it is refused with a toast until the task info
                    // has loaded.
                    if(null==taskInfo){
                        ToolDialog.ShowToast(getApplicationContext(),"任务加载中,请稍后");
                        return;
                    }
                    ToolDialog.showTwoBtnDialog("移除当前任务以后，会把任务的显示放进\"已结束\"的状态列表中。" +
                            "（如果任务没有真的结束，依然可以正常参与，只是换了个地方显示而已。)",
                            ActTaskDetail.this, new IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            TaskDetailUtils.deleteTaskItem(ActTaskDetail.this, taskInfo.id, UserInfo.getInstance().getAuth());
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Runs the loading chain one step at a time on the main thread. CODE_POST_CAPPINFO requests
     * the app info once the task info is in, and CODE_CHECK_POST_FLOWINFO hides the loading
     * overlay, moves focus and decides how the step section is shown. CODE_INIT_BUTTOM rebuilds
     * the bottom buttons, CODE_POST_FLOWINFO reloads the steps with the activity passed to the
     * request, and CODE_DIALOG_NOTLOCALAPP shows the info-only reinstall dialog.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_POST_CAPPINFO:
                    postCAppInfo();
                    break;
                case CODE_POST_FLOWINFO:
                    postBFlowInfo(true);
                    break;
                case CODE_CHECK_POST_FLOWINFO:
                    missLoading();
                    smoothTop();
                    checkAndPostFlowInfo();
                    break;
                case CODE_INIT_BUTTOM:
                    initButtomByMyFloworder();
                    break;
                case CODE_DIALOG_NOTLOCALAPP:
                    showErrorStartApp(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param activity
     * @param taskid   任务的id，不是appid
     */
    public static void startActivityForResult(Activity activity, String taskid, int requestCode) {
        // Only the task id is put in the intent. fromType is not set, so the opened screen reads
        // its default of 0.
        Intent intent = new Intent(activity, ActTaskDetail.class);
        intent.putExtra("taskid", taskid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_detail);
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
        handler = new MyHandler();


        // A missing or empty task id ends the screen at once with a toast, before any view is
        // wired. onDestroy still runs in that case, which is why its receiver removal is wrapped
        // in a try.
        taskid = getIntent().getStringExtra("taskid");
        fromType = getIntent().getIntExtra("fromType", 0);
        if (TextUtils.isEmpty(taskid)) {
            ToolDialog.ShowToast(getApplicationContext(), "未找到该任务~");
            finish();
            return;
        }

        // The section toggles and the loading overlay are wired before loadDate starts the first
        // request, because the response handlers show, hide and click these views.
        initBase();

        initTitle();

        initYouxi();

        initBeizhu();

        initLoading();

        loadDate();

        initDownloadView();

        initDianwo();


        EventUtils.onEvent(getActivity(),"task_detail_dsp");
    }

    /**
     * The helper icon starts out shown and the small title icon hidden. Both views route their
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

    @Override
    protected void onResume() {
        super.onResume();

        // After returning from a timed app launch, waits one second and then asks for the
        // play-time reward. isTimeApp is cleared first so that later resumes do not repeat the
        // check.
        if (isTimeApp) {
            isTimeApp = false;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshAppTime();

                }
            }, 1000);

        }
        // Lets DownloadManager refresh its state for this screen on every resume, not only the
        // first.
        DownloadManager.getInstance(getActivity()).onActivityResume(getActivity());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the time spent on the page, using the event start and end times and the task id,
        // then calls ToolTJ.doPost.
        ToolTJDB.onEventTaskTime(getApplicationContext(), "detail_pagetime", UserInfo.getInstance().getUid(), String.valueOf(event_starttime), String.valueOf(event_endtime), taskid);
        ToolTJ.doPost();
    }

    /**
     * @param isTips 失败时是否提示
     */
    private void checkAppTime(boolean isTips) {
        if (appInfo == null) {
            return;
        }
        LD.d("checkTheAppTimes");
        final ItemFlowInfo.Flow flow = getCurrentFlow();
        if (flow == null) {
            return;
        }
        if (flow.flow_attribute != 0 || flow.flow_status != 0) {
            return;
        }
        AppTimeManager.getInstance().requestSuccess(getActivity(), taskid, flow.id, new IHttpRequest() {

            @Override
            public void onSucess(String result) {
                // The response can arrive after the screen has been closed or is finishing;
                // nothing is shown in that case.
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                if (ToolJson.isResponseOK(result)) {
                    StringBuffer tips = new StringBuffer("当前任务已完成,获取奖励");
                    if (flow != null) {
                        tips.append(Tools.getDefartMoney(flow.award) + "元");
                    }
                    ToolDialog.ShowToast(getApplicationContext(), tips.toString());
                    new PopAnimationMoney(ActTaskDetail.this).showAsDropDown(
                            findViewById(R.id.title_right_text));
                } else {
                    if (isTips) {
                        ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(result));
                    }
                }
            }

            @Override
            public void onError(String s) {
                if (isTips) {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(s));
                }
            }
        });
    }

    /**
     * Sends the same request behind the same gates as checkAppTime, but it is called from onResume
     * after a timed launch. It always toasts the server message on failure. On success it also
     * reloads the step list through refreshBFlowInfo so that the rewarded step shows its new
     * status.
     */
    private void refreshAppTime() {
        if (appInfo == null) {
            return;
        }
        LD.d("checkTheAppTimes");
        final ItemFlowInfo.Flow flow = getCurrentFlow();
        if (flow == null) {
            return;
        }
        if (flow.flow_attribute != 0 || flow.flow_status != 0) {
            return;
        }
        AppTimeManager.getInstance().requestSuccess(getActivity(), taskid, flow.id, new IHttpRequest() {

            @Override
            public void onSucess(String result) {
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                if (ToolJson.isResponseOK(result)) {
                    StringBuffer tips = new StringBuffer("当前任务已完成,获取奖励");
                    if (flow != null) {
                        tips.append(Tools.getDefartMoney(flow.award) + "元");
                    }
                    ToolDialog.ShowToast(getApplicationContext(), tips.toString());
                    new PopAnimationMoney(ActTaskDetail.this).showAsDropDown(
                            findViewById(R.id.title_right_text));
                    refreshBFlowInfo();
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(result));
                }
            }

            @Override
            public void onError(String s) {
                ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(s));
            }
        });
    }

    /**
     * Entry point of the loading chain, also used by the retry text. It shows the loading overlay
     * and then requests the task info; the app info and the step list follow from that request's
     * success.
     */
    private void loadDate() {
        showLoading();
        postATaskInfo();//第1步，获取任务信息，成功以后开启下面的获取应用的描述

    }

    /**
     * Requests the step list for taskid with the auth value from UserInfo and type 0, and the
     * response always goes to requestBflowInfo. When isshow is true it uses the dopost overload
     * that takes this activity; otherwise it uses the overload without it.
     */
    private void postBFlowInfo(boolean isshow) {
        HashMap<String, String> parammap = new HashMap<String, String>();
        parammap.put("auth", UserInfo.getInstance().getAuth());
        parammap.put("taskid", taskid);
        parammap.put("type", "0");
        parammap.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        if (isshow) {
            ToolHttp.dopost(this, parammap, getFlowInfoUrl(), requestBflowInfo);
        } else {
            ToolHttp.dopost(parammap, getFlowInfoUrl(), requestBflowInfo);

        }
    }

    /**
     * 异步的刷新流程信息
     */
    private void refreshBFlowInfo() {
        HashMap<String, String> parammap = new HashMap<String, String>();
        parammap.put("auth", UserInfo.getInstance().getAuth());
        parammap.put("taskid", taskid);
        parammap.put("type", "0");
        parammap.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(this, parammap, getFlowInfoUrl(), new IHttpRequest() {
            @Override
            public void onSucess(String object) {
                try {
                    JSONObject obj = new JSONObject(object);
                    int status = obj.getInt("status");
                    if (status == 0) {
                        flowinfo = (ItemFlowInfo) ToolJson.JsonStringTObject(object, ItemFlowInfo.class);
                        if (flowinfo == null || flowinfo.data == null || flowinfo.data.size() == 0) {
                            missRenwuliucheng();
                            return;
                        }
                        int waiqingushuliang = 0;
                        for (int i = 0; i < flowinfo.data.size(); i++) {
                            ItemFlowInfo.Flow minflow = flowinfo.data.get(i);
                            waiqingushuliang++;
                            if (minflow.flow_status == 0 || minflow.flow_status == 1||minflow.flow_status==3) {
                                my_floworder = minflow.floworder;
                                break;
                            }
                        }
                        if (waiqingushuliang < 4 && flowinfo.data.size() > 3) {
                            flowinfo.listData = new ArrayList<>();
                            for (int i = 0; i < 3; i++) {
                                try {
                                    flowinfo.listData.add(flowinfo.data.get(i));
                                } catch (Exception ee) {
                                }
                            }
                            ItemFlowInfo.Flow flow = new ItemFlowInfo.Flow();
                            flow.flow_status = -2;
                            flowinfo.listData.add(flow);

                        } else {
                            flowinfo.listData = flowinfo.data;
                        }

                        initRenwuliebiao();//第4步，获取任务流程中....
                        initRenwuliebiao1();
                        handler.sendEmptyMessage(CODE_INIT_BUTTOM);
                    } else {
                        missRenwuliucheng();
                    }
                } catch (Exception e) {
                    missRenwuliucheng();
                }
            }

            @Override
            public void onError(String s) {
                missRenwuliucheng();
            }
        });
    }


    /**
     * Looks up the step-list URL in HttpUrl by its numeric key. postBFlowInfo and refreshBFlowInfo
     * both call this, so the two always hit the same endpoint.
     */
    public String getFlowInfoUrl() {

        return HttpUrl.getInstance().getUrl(1048);
    }

    /**
     * Used whenever no usable step list is available. It writes a notice coloured red over its
     * whole length into the tip text and opens the app-introduction section if that section is
     * closed.
     */
    private void missRenwuliucheng() {
        SpannableString spanString = new SpannableString("任务流程还未添加,请稍后再来！");
        spanString = ToolSpan.addForeColorSpan(spanString, 0, spanString.length(),
                getResources().getColor(R.color.tool_red));
        tv_renwuliucheng_tips.setText(spanString);
        // performClick runs the toggle listener set in initYouxi. Checking the flag first makes
        // sure the click opens the section and never closes it; the listener itself ignores the
        // click while appInfo is null.
        if (!isOpenYouxijieshao) {
            findViewById(R.id.layout_youxijieshao_tips).performClick();
        }

    }


    /**
     * 2，请求app的描述信息的网络请求
     */
    private void postCAppInfo() {
        if (taskInfo == null) {
            return;
        }
        HashMap<String, String> parammap = new HashMap<String, String>();
        parammap.put("appid", taskInfo.app_id);
        ToolHttp.doHtml(parammap, HttpUrl.getInstance().getUrl(1049), new IHttpRequest() {
            @Override
            public void onSucess(String object) {
                try {
                    JSONObject obj = new JSONObject(object);
                    int status = obj.getInt("status");
                    if (status == 0) {
                        String data = obj.getString("data");
                        appInfo = (ItemAppInfo) ToolJson.JsonStringTObject(data, ItemAppInfo.class);
                        if (appInfo == null) {
                            ToolDialog.ShowToast(getApplicationContext(), "未找到该任务~");
                            finish();
                            return;
                        }
                        initCAppInfo();
                        initCAppInfoYouxijieshao();//第3步，获取游戏介绍中....

                        initDownloadData();

                        // Hides the introduction block and the screenshot strip when there is
                        // neither intro text nor any screenshot to show.
                        if (appInfo == null || TextUtils.isEmpty(appInfo.intro) && listImages.size() == 0) {
                            findViewById(R.id.layout_youxijieshao).setVisibility(View.GONE);
                            findViewById(R.id.layout_youxijieshao_tips).setVisibility(View.GONE);
                            findViewById(R.id.id_horizontalScrollView).setVisibility(View.GONE);
                        }
                        // With a countdown pending, checkAndPostFlowInfo keeps the step list
                        // behind the countdown view, and the introduction is opened here if it is
                        // closed.
                        if (taskInfo.countdown > 0) {
                            if (!isOpenYouxijieshao) {
                                findViewById(R.id.layout_youxijieshao_tips).performClick();
                            }
                        }
                        handler.sendEmptyMessage(CODE_CHECK_POST_FLOWINFO);
                    } else {
                        ToolDialog.ShowToast(getActivity(), obj.getString("message"));
                        showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToolDialog.ShowToast(getActivity(), "解析服务器数据失败");
                    showError();
                }
            }

            @Override
            public void onError(String s) {
                ToolDialog.ShowToast(getActivity(), s);
                showError();
            }
        }
        );
    }

    /**
     * First step of the chain. It sends the auth value, the task id, cdkey and ickey from
     * ToolMobile and IDKeyUtils, the phone name and fromType. On status 0 the data field becomes
     * taskInfo, and a null result ends the screen with a toast. The header is then filled by
     * initATaskInfo, and the app-info request is queued through the handler rather than called
     * directly.
     */
    private void postATaskInfo() {
        HashMap<String, String> parammap = new HashMap<String, String>();
        parammap.put("auth", UserInfo.getInstance().getAuth());
        parammap.put("taskid", taskid);
        parammap.put("cdkey", ToolMobile.getCDKey(getApplicationContext()));
        parammap.put("ickey", IDKeyUtils.getIDkey(getApplicationContext()));
        parammap.put("phonename", ToolMobile.getPhoneName());
        parammap.put("fromType", fromType + "");
        parammap.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(parammap, HttpUrl.getInstance().getUrl(1047), new IHttpRequest() {
            @Override
            public void onSucess(String object) {
                try {
                    JSONObject obj = new JSONObject(object);
                    int status = obj.getInt("status");
                    if (status == 0) {
                        String data = obj.getString("data");
                        taskInfo = (ItemTaskInfo) ToolJson.JsonStringTObject(data, ItemTaskInfo.class);
                        if (taskInfo == null) {
                            ToolDialog.ShowToast(getApplicationContext(), "未找到该任务~");
                            finish();
                            return;
                        }
                        initATaskInfo();
                        handler.sendEmptyMessage(CODE_POST_CAPPINFO);
                    } else {
                        ToolDialog.ShowToast(getActivity(), obj.getString("message"));
                        showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToolDialog.ShowToast(getActivity(), "解析服务器数据失败");
                    showError();
                }
            }

            @Override
            public void onError(String s) {
                ToolDialog.ShowToast(getActivity(), s);
                showError();
            }
        });
    }

    /**
     * Wires the retry text to loadDate and starts with both overlays hidden. missLoading also
     * starts the helper-icon countdown here.
     */
    private void initLoading() {
        networkErrorLayout = findViewById(R.id.layout_error);
        commonLoadingLayout = findViewById(R.id.layout_loading);
        refresh = (TextView) findViewById(R.id.refresh);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDate();

            }
        });
        missLoading();
    }

    private void showLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error overlay together with its retry text and tips. The retry listener is set
     * again to the same loadDate call as in initLoading.
     */
    private void showError() {

        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.VISIBLE);
        findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDate();

            }
        });
    }

    /**
     * Hides both overlays and restarts the helper-icon countdown. It runs during setup and again
     * when the chain reaches CODE_CHECK_POST_FLOWINFO, so the icon stays for TIME_OUT seconds
     * after the content appears.
     */
    private void missLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.GONE);
        startAlarm();
    }

    /**
     * Shows the error overlay with its retry text hidden and a fixed message in tv_tips.
     */
    private void showNoData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("您还没有获取积分哦~");
    }

    /**
     * Hides the security and ad badges whose status string is empty or "0", and always hides the
     * network badge. The company, author, size and language lines each get their labelled text and
     * are hidden when the value is empty. The subtitle is hidden when word is empty, and intro is
     * set as given.
     */
    protected void initCAppInfo() {
        if (appInfo == null) {
            return;
        }
        String security_status = appInfo.security_status;
        String ad_status = appInfo.ad_status;
        if (TextUtils.isEmpty(security_status) || security_status.equals("0")) {
            findViewById(R.id.img_anquanrenzheng).setVisibility(View.GONE);
            findViewById(R.id.tv_anquanrenzheng).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(ad_status) || ad_status.equals("0")) {
            findViewById(R.id.img_wuguanggao).setVisibility(View.GONE);
            findViewById(R.id.tv_wuguanggao).setVisibility(View.GONE);
        }
        TextView tv_xuyaolianwang = (TextView) findViewById(R.id.tv_xuyaolianwang);
        ImageView img_xuyaolianwang = (ImageView) findViewById(R.id.img_xuyaolianwang);
        tv_xuyaolianwang.setVisibility(View.GONE);
        img_xuyaolianwang.setVisibility(View.GONE);

        TextView tv_youxijieshao_fubiaoti = (TextView) findViewById(R.id.tv_youxijieshao_fubiaoti);
        if (!TextUtils.isEmpty(appInfo.word)) {
            tv_youxijieshao_fubiaoti.setText(appInfo.word);
        } else {
            tv_youxijieshao_fubiaoti.setVisibility(View.GONE);
        }
        TextView tv_youxijieshao_detail = (TextView) findViewById(R.id.tv_youxijieshao_detail);
        tv_youxijieshao_detail.setText(appInfo.intro);

        TextView tv_youxijieshao_detail_gongsi = (TextView) findViewById(R.id.tv_youxijieshao_detail_gongsi);
        tv_youxijieshao_detail_gongsi.setText("出品公司：" + appInfo.company);
        if (TextUtils.isEmpty(appInfo.company)) {
            tv_youxijieshao_detail_gongsi.setVisibility(View.GONE);
        } else {
            tv_youxijieshao_detail_gongsi.setVisibility(View.VISIBLE);
        }

        TextView tv_youxijieshao_detail_zuozhe = (TextView) findViewById(R.id.tv_youxijieshao_detail_zuozhe);
        tv_youxijieshao_detail_zuozhe.setText("作者：" + appInfo.author);
        if (TextUtils.isEmpty(appInfo.author)) {
            tv_youxijieshao_detail_zuozhe.setVisibility(View.GONE);
        } else {
            tv_youxijieshao_detail_zuozhe.setVisibility(View.VISIBLE);
        }
        TextView tv_youxijieshao_detail_daxiao = (TextView) findViewById(R.id.tv_youxijieshao_detail_daxiao);
        tv_youxijieshao_detail_daxiao.setText("大小：" + appInfo.size);
        if (TextUtils.isEmpty(appInfo.size)) {
            tv_youxijieshao_detail_daxiao.setVisibility(View.GONE);
        } else {
            tv_youxijieshao_detail_daxiao.setVisibility(View.VISIBLE);
        }
        TextView tv_youxijieshao_detail_yuyan = (TextView) findViewById(R.id.tv_youxijieshao_detail_yuyan);
        tv_youxijieshao_detail_yuyan.setText("语言：" + appInfo.language);
        if (TextUtils.isEmpty(appInfo.language)) {
            tv_youxijieshao_detail_yuyan.setVisibility(View.GONE);
        } else {
            tv_youxijieshao_detail_yuyan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header from taskInfo. The level badge is hidden at grade 0 or below and otherwise
     * shows "LV" plus the grade; the force-past marker shows only when force_past is positive and
     * opens an explanation dialog. The remaining time goes through TaskViewUtils, the bonus
     * through Tools.getDefartMoney, and the remainder, reminder and notes are rendered as HTML.
     */
    public void initATaskInfo() {
        if (taskInfo == null) {
            return;
        }
        ImageView img_logo = (ImageView) findViewById(R.id.img_logo);
        ImageLoader.getInstance().displayImage(taskInfo.icon, img_logo, ImageLoderConfigUtils.loading_big);
        TextView text_name = (TextView) findViewById(R.id.text_name);
        text_name.setText(taskInfo.name);

        findViewById(R.id.tv_wuxiane).setVisibility(View.GONE);

        int attribute_grade = taskInfo.attribute_grade;
        TextView tv_dengji = (TextView) findViewById(R.id.tv_dengji);
        if (attribute_grade <= 0) {
            tv_dengji.setVisibility(View.GONE);
        } else {
            tv_dengji.setText("LV" + attribute_grade);
        }

        int force_past = taskInfo.force_past;
        final TextView tv_qiangzhiguoqi = (TextView) findViewById(R.id.tv_qiangzhiguoqi);
        if (force_past <= 0) {
            tv_qiangzhiguoqi.setVisibility(View.GONE);
        } else {
            tv_qiangzhiguoqi.setVisibility(View.VISIBLE);
        }
        tv_qiangzhiguoqi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToolDialog.showOneBtnDialog("不能中断指的是任务参与过程中，如果其中一个环节出现了过期，那么后面的环节也将不能继续再参与了。", ActTaskDetail.this, "知道了", null);

            }
        });

        TextView text_produ = (TextView) findViewById(R.id.text_produ);
        TaskViewUtils.initRemainingTime(text_produ, taskInfo.remaining_time, taskInfo.partic_survey);//剩余时间

        TextView text_produ_1 = (TextView) findViewById(R.id.text_produ_1);
        if (!TextUtils.isEmpty(taskInfo.remainder)) {
            text_produ_1.setText(Html.fromHtml(taskInfo.remainder));
        }


        TextView tv_money = (TextView) findViewById(R.id.tv_money);
        tv_money.setText("+ " + Tools.getDefartMoney(taskInfo.bonus) + "元");//赏金

        String remind = taskInfo.remind;
        if (TextUtils.isEmpty(remind)) {
            findViewById(R.id.layout_tips).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
            TextView text_tips = (TextView) findViewById(R.id.text_tips);
            text_tips.setText(Html.fromHtml(removePfromHtml(remind)));
            text_tips.setLongClickable(true);

        }

        // Corner label: the values "0" to "6" each set a text and a background, and an empty value
        // hides the label. Any other value leaves the label as the layout defines it.
        String participation_status = taskInfo.participation_status;
        TextView tv_jiaobiao_right = (TextView) findViewById(R.id.tv_jiaobiao_right);
        if (TextUtils.isEmpty(participation_status)) {
            tv_jiaobiao_right.setVisibility(View.GONE);
        } else if (participation_status.equals("0")) {
            tv_jiaobiao_right.setText("可参与");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_blue);
        } else if (participation_status.equals("1")) {
            tv_jiaobiao_right.setText("已完成");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_green);
        } else if (participation_status.equals("2")) {
            tv_jiaobiao_right.setText("已过期");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_gray);
        } else if (participation_status.equals("3")) {
            tv_jiaobiao_right.setText("参与中");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_blue);
        } else if (participation_status.equals("4")) {
            tv_jiaobiao_right.setText("已抢光");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_red);
        } else if (participation_status.equals("5")) {
            tv_jiaobiao_right.setText("已结束");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_gray);
        } else if (participation_status.equals("6")) {
            tv_jiaobiao_right.setText("今日已满");
            tv_jiaobiao_right.setBackgroundResource(R.drawable.right_red);
        }

        // With no notes text, both the notes body and its header are hidden, so the toggle wired
        // in initBeizhu cannot be reached.
        String explain = taskInfo.explain;
        if (TextUtils.isEmpty(explain)) {
            findViewById(R.id.layout_beizhu).setVisibility(View.GONE);
            findViewById(R.id.layout_beizhu_top).setVisibility(View.GONE);
        } else {
            TextView tv_beizhu_detail = (TextView) findViewById(R.id.tv_beizhu_detail);
            // 清理一下html中的p，再进行转换为html
            tv_beizhu_detail.setText(Html.fromHtml(removePfromHtml(explain)));
            tv_beizhu_detail.setLongClickable(true);
        }
    }

    /**
     * 去掉p标签，将结束标签替换为br
     */
    private String removePfromHtml(String html) {
        // The trailing four-character marker "<\p>" is cut off before the replace, so the text
        // does not end in an extra <br>. The subtraction of 4 matches the marker's length.
        html = html.replace("<p>", "");
        if (html.endsWith("<\\p>")) {
            html = html.substring(0, html.length() - 4);
        }

        html = html.replace("<\\p>", "<br>");
        return html;
    }

    /**
     * The notes section starts expanded and shows only two lines when collapsed.
     * LinkMovementMethod makes links inside the HTML notes tappable. Each tap on the header
     * records a stat event and flips isOpenBeizhu before restyling the toggle text and arrow.
     */
    private void initBeizhu() {
        View layout_beizhu = findViewById(R.id.layout_beizhu);
        final TextView tv_beizhu_zhankai = (TextView) findViewById(R.id.tv_beizhu_zhankai);
        final TextView tv_beizhu_detail = (TextView) findViewById(R.id.tv_beizhu_detail);
        tv_beizhu_detail.setMovementMethod(LinkMovementMethod.getInstance());
        final ImageView img_beizhu_jiantou = (ImageView) findViewById(R.id.img_beizhu_jiantou);

        if (isOpenBeizhu) {
            tv_beizhu_zhankai.setText("收起");
            img_beizhu_jiantou.setImageResource(R.drawable.tool_arrow_up_blue);
            tv_beizhu_detail.setMaxLines(Integer.MAX_VALUE);
        } else {
            tv_beizhu_zhankai.setText("展开");
            img_beizhu_jiantou.setImageResource(R.drawable.tool_arrow_down_blue);
            tv_beizhu_detail.setMaxLines(2);
        }
        findViewById(R.id.layout_beizhu_top).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_taskintro_zk", UserInfo.getInstance().getUid(), taskid);
                isOpenBeizhu = !isOpenBeizhu;
                if (isOpenBeizhu) {
                    tv_beizhu_zhankai.setText("收起");
                    img_beizhu_jiantou.setImageResource(R.drawable.tool_arrow_up_blue);
                    tv_beizhu_detail.setMaxLines(Integer.MAX_VALUE);
                } else {
                    tv_beizhu_zhankai.setText("展开");
                    img_beizhu_jiantou.setImageResource(R.drawable.tool_arrow_down_blue);
                    tv_beizhu_detail.setMaxLines(2);
                }

            }
        });
    }


    /**
     * The app-introduction section starts collapsed. Its toggle does nothing until appInfo
     * arrives, and it is also clicked from code by missRenwuliucheng, postCAppInfo and
     * checkAndPostFlowInfo to open the section.
     */
    private void initYouxi() {
        final TextView tv_zhankai_jieshao = (TextView) findViewById(R.id.tv_zhankai_jieshao);
        final ImageView img_jiantou_youxijieshao = (ImageView) findViewById(R.id.img_jiantou_youxijieshao);
        final View layout_youxijieshao = findViewById(R.id.layout_youxijieshao);

        if (isOpenYouxijieshao) {
            tv_zhankai_jieshao.setText("收起");
            img_jiantou_youxijieshao.setImageResource(R.drawable.tool_arrow_up_blue);
            layout_youxijieshao.setVisibility(View.VISIBLE);
        } else {
            tv_zhankai_jieshao.setText("展开");
            img_jiantou_youxijieshao.setImageResource(R.drawable.tool_arrow_down_blue);
            layout_youxijieshao.setVisibility(View.GONE);
        }
        findViewById(R.id.layout_youxijieshao_tips).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appInfo == null) {
                    return;
                }
                ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_appintro_zk", UserInfo.getInstance().getUid(), taskid);
                isOpenYouxijieshao = !isOpenYouxijieshao;
                if (isOpenYouxijieshao) {
                    tv_zhankai_jieshao.setText("收起");
                    img_jiantou_youxijieshao.setImageResource(R.drawable.tool_arrow_up_blue);
                    layout_youxijieshao.setVisibility(View.VISIBLE);
                } else {
                    tv_zhankai_jieshao.setText("展开");
                    img_jiantou_youxijieshao.setImageResource(R.drawable.tool_arrow_down_blue);
                    layout_youxijieshao.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Splits appInfo.apply on commas into screenshot URLs and appends a fixed size suffix to each
     * one. The video info is attached to the first item only, and only when videoinfo.video is
     * "1". Items are appended to listImages. Tapping the video item plays it, and tapping any
     * other item opens the full-screen picture viewer at that position.
     */
    public void initCAppInfoYouxijieshao() {
        id_horizontalScrollView = (HorizontalListView) findViewById(R.id.id_horizontalScrollView);
        String apply = appInfo.apply;
        if (!TextUtils.isEmpty(apply)) {
            String[] split = apply.split(",");
            for (int i = 0; split != null && i < split.length; i++) {
                AdapterTaskDetailHorScrollPager.ItemImage itemImage = new AdapterTaskDetailHorScrollPager.ItemImage(split[i] + "@1e_1c_0o_0l_400h_240w.webp");
                if (i == 0 && appInfo.videoinfo != null) {
                    if (appInfo.videoinfo.video.equals("1")) {
                        itemImage.verdioinfo = appInfo.videoinfo;
                    }
                }
                listImages.add(itemImage);
            }
        }
        if (listImages.size() > 0) {
            id_horizontalScrollView.setVisibility(View.VISIBLE);
        } else {
            id_horizontalScrollView.setVisibility(View.GONE);
        }
        AdapterTaskDetailHorScrollPager mAdapter = new AdapterTaskDetailHorScrollPager(getApplicationContext(), listImages);
        id_horizontalScrollView.setAdapter(mAdapter);
        id_horizontalScrollView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                ItemImage itemImage = listImages.get(position);
                if (itemImage.verdioinfo != null) {
                    ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_appintro_vedio", UserInfo.getInstance().getUid(), taskid);

                    start2PlayVideo(itemImage.verdioinfo);
                } else {
                    ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_appintro_big", UserInfo.getInstance().getUid(), taskid);

                    Intent intent = new Intent(ActTaskDetail.this, ActPictureListShow.class);
                    ArrayList<String> listurls = new ArrayList<>();
                    // For the viewer, each URL is cut at its last "@" and given "@.webp" instead,
                    // so a strip entry built from "a.jpg" plus the suffix opens as "a.jpg@.webp".
                    // A URL without any "@" just gets "@.webp" appended.
                    for (ItemImage ii : listImages) {
                        String url = ii.url;
                        if (ii.url.indexOf("@") > -1) {
                            url = ii.url.substring(0, ii.url.lastIndexOf("@"));
                        }
                        listurls.add(url + "@.webp");
                    }
                    intent.putStringArrayListExtra("list", listurls);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    overridePendingTransition(-1, -1);
                }
            }
        });
    }


    /**
     * Renders flowinfo.listData into the normal-step list, destroying and replacing any previous
     * adapter, and hides the countdown and tip views. The adapter also receives my_floworder and
     * this activity as its callback target. Tapping a step with details opens them in a
     * WebDialogData; otherwise its intro text appears in a plain dialog, and a step with neither
     * does nothing.
     */
    private void initRenwuliebiao() {
        findViewById(R.id.tv_renwuliucheng_wenhao).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.launch(ActTaskDetail.this, "任务常见问题", Config.BASE_URL_API + "faq/index.html");
            }
        });
        findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.GONE);
        findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
        findViewById(R.id.listview).setVisibility(View.VISIBLE);

        listview = (ListView) findViewById(R.id.listview);
        if (adapter != null) {
            adapter.destory();
            adapter = null;
        }
        adapter = new AdapterTaskDetailList(flowinfo.listData, this, this, my_floworder);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                // The position indexes listData, which matches the adapter's data, including the
                // -2 placeholder when the list was truncated.
                ItemFlowInfo.Flow flow = flowinfo.listData.get(position);
                if (flow.flow_status == -2) {
                    ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_task_js", UserInfo.getInstance().getUid(), taskid);

                    ToolDialog.showOneBtnDialog(
                            new SpannableString("以上任务尚未完成或结束，完成或结束后系统将会自动为您解除锁定限制，加油噢！"),
                            ActTaskDetail.this, "知道了", null);
                    return;
                }
                if (!TextUtils.isEmpty(flow.intro) || !TextUtils.isEmpty(flow.details)) {
                    //显示任务描述
                    ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_task_zk", UserInfo.getInstance().getUid(), taskid);
                    if (TextUtils.isEmpty(flow.details)) {
                        ToolDialog.showOneBtnDialog(
                                flow.intro, ActTaskDetail.this, "知道了", null);
                    } else {
                        new WebDialogData(ActTaskDetail.this).showAsDropDownV(view, flow.details);
                    }
                }
            }
        });
    }

    /**
     * Renders the advanced steps from flowinfo.data1 and hides the whole block when there are
     * none. The unlock flag is taken once, when the adapter is built, so a change in the first
     * normal step only shows after the next step-list load.
     */
    private void initRenwuliebiao1() {
        if (flowinfo == null || flowinfo.data1 == null || flowinfo.data1.size() == 0) {

            findViewById(R.id.layout_listtask_1).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.layout_listtask_1).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_renwuliucheng_wenhao_1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.launch(ActTaskDetail.this, "任务常见问题", Config.BASE_URL_API + "help/especially.html");
            }
        });
        findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.GONE);
        findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
        listview_1 = (ListView) findViewById(R.id.listview_1);
        if (adapter_11 != null) {
            adapter_11.destory();
            adapter_11 = null;
        }
        int unlockStatus = 0;
        // flowinfo.data is never empty here, because both callers return earlier on an empty list.
        // The advanced list is unlocked (unlockStatus 2) only when the first normal step has status 2.
        if (flowinfo.data.get(0).flow_status == 2) {
            unlockStatus = 2;
        }
        final int finalUnlockStatus = unlockStatus;
        adapter_11 = new AdapterTaskDetailList1(flowinfo.data1, this, finalUnlockStatus);
        listview_1.setAdapter(adapter_11);
        listview_1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long arg3) {
                // Click rules for an advanced step, in order: expired (FLOWSTATUS_OVERED), status
                // 5 and status 2 each show a fixed message. Otherwise the step dialog opens with
                // the step, taskInfo and appInfo only when the list is unlocked; when it is
                // locked, a hint about the first normal step is shown instead.
                if (flowinfo.data == null || flowinfo.data.size() == 0) {
                    return;
                }
                int flow_status = flowinfo.data1.get(position).flow_status;
                if (flow_status == ItemFlowInfo.FLOWSTATUS_OVERED) {
                    ToolDialog.showOneBtnDialog(new SpannableString("已过期，无法参与！"), ActTaskDetail.this, "知道了", null);
                    return;
                }
                if (flow_status == 5) {
                    ToolDialog.showOneBtnDialog(new SpannableString("已满额，无法参与！"), ActTaskDetail.this, "知道了", null);
                    return;
                }
                if (flow_status == 2) {
                    ToolDialog.showOneBtnDialog(new SpannableString("此任务已完成"), ActTaskDetail.this, "知道了", null);
                    return;
                }
                if (finalUnlockStatus > 1) {

                    new Text_buttom_btn_Dialog(ActTaskDetail.this).showAsDropDown(findViewById(R.id.root), flowinfo.data1.get(position), taskInfo, appInfo);
                } else {
                    ToolDialog.showOneBtnDialog(new SpannableString("你需要完成普通任务里面的第一个任务，才能获得高级任务的参与资格~"), ActTaskDetail.this, "知道了", null);
                }


            }
        });
    }

    /**
     * Sets the title, shows the right menu icon and wires back to onBackPressed. The right menu is
     * rebuilt on every tap with two entries, and the popup reports positions to
     * onItemClickListener, so the first entry maps to case 0 and the second to case 1.
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.title_text)).setText("任务详情");
        findViewById(R.id.title_right_img).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_right).setClickable(true);
        findViewById(R.id.title_right_text).setVisibility(View.GONE);
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setClickable(true);
        findViewById(R.id.layout_right).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<ToolPopSelect.ItemSelect> list = new ArrayList<ToolPopSelect.ItemSelect>();
                ToolPopSelect.ItemSelect itemSelect2 = new ToolPopSelect.ItemSelect();
                itemSelect2.text = "联系客服";
                itemSelect2.drawableId = R.drawable.icon_kefu_xq;
                list.add(itemSelect2);

                ToolPopSelect.ItemSelect itemSelect3 = new ToolPopSelect.ItemSelect();
                itemSelect3.text = "分享好友";
                itemSelect3.drawableId = R.drawable.icon_fenxianghaoyou_xq;
                list.add(itemSelect3);


                new ToolPopSelect(getActivity(), list).showAsDropDown(v, onItemClickListener);

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_title_title_dianwo) {
            yincangba();
            listDianwo.clear();
            if (null != taskInfo) {
                if (!TextUtils.isEmpty(taskInfo.course_url)) {
                    listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("图文教程", "快捷的完成任务就是这么简单", R.drawable.tak_deail_gonglue));
                }
            }
            listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("帮助中心", "在这里能找到你不明白的答案", R.drawable.tak_deail_help));
            listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("玩家QQ群", "千人玩家群，你不在孤单一人", R.drawable.tak_deail_qq));
            listDianwo.add(new ToolPopSelectTaskSelect.ItemSelect("在线客服", "1对1的为您服务，让您赚更多", R.drawable.tak_deail_kefu));
            ToolPopSelectTaskSelect item = new ToolPopSelectTaskSelect(this, listDianwo);
            item.show();
            item.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Entries are dispatched by drawableId rather than by position, because the
                    // optional tutorial entry shifts every later position by one.
                    switch (listDianwo.get(position).drawableId) {
                        case R.drawable.tak_deail_gonglue:
                            WebViewActivity.launch(ActTaskDetail.this, "图文教程", taskInfo.course_url);
                            break;
                        case R.drawable.tak_deail_help:
                            WebViewActivity.launch(ActTaskDetail.this, "帮助中心", Config.BASE_URL_API + "faq/index.html");
                            break;
                        case R.drawable.tak_deail_qq:
                            AboutActivity.joinQQGroup(ActTaskDetail.this);

                            break;
                        case R.drawable.tak_deail_kefu:
                            HuanXinUtil.startKeFu(getActivity());
                            break;
                        default:
                            break;
                    }
                }
            });

        } else if (v.getId() == R.id.image_title_title) {
            chulaiba();
        }
    }

    /**
     * Entries of the help menu. It is a field so that the item-click listener created in onClick
     * reads the same list that onClick just built.
     */
    List<ToolPopSelectTaskSelect.ItemSelect> listDianwo = new ArrayList<ToolPopSelectTaskSelect.ItemSelect>();

    /**
     * Slides the helper icon 200 pixels to the right while fading it out over 100 ms, and swaps it
     * for the small title icon only when the animation ends. The countdown is cancelled so that a
     * manual hide is not followed by a second hide when the timer expires.
     */
    private void yincangba() {
        TranslateAnimation animationTra = new TranslateAnimation(0, 200, 0, 0);
        animationTra.setInterpolator(new AccelerateDecelerateInterpolator());
        animationTra.setDuration(100);
        AlphaAnimation animationAlp = new AlphaAnimation(1.0f, 0.0f);
        animationAlp.setDuration(100);
        AnimationSet amta = new AnimationSet(true);
        amta.addAnimation(animationTra);
        amta.addAnimation(animationAlp);
        image_title_title_dianwo.startAnimation(amta);
        amta.setAnimationListener(new AnimationListener() {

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
     * Plays the reverse animation: a slide in from 200 pixels with a fade in. Here the visibility
     * swap happens at once rather than after the animation, and the auto-hide countdown then
     * starts again.
     */
    private void chulaiba() {
        TranslateAnimation animationTra = new TranslateAnimation(200, 0, 0, 0);
        animationTra.setInterpolator(new AccelerateDecelerateInterpolator());
        animationTra.setDuration(100);
        AlphaAnimation animationAlp = new AlphaAnimation(0.0f, 1.0f);
        animationAlp.setDuration(100);
        AnimationSet amta = new AnimationSet(true);
        amta.addAnimation(animationTra);
        amta.addAnimation(animationAlp);
        image_title_title_dianwo.startAnimation(amta);
        image_title_title_dianwo.setVisibility(View.VISIBLE);
        image_title_title.setVisibility(View.GONE);
        startAlarm();
    }

    /**
     * Seconds left on the current countdown. It is reset to TIME_OUT on start, decreased on each
     * tick and set to 0 on finish, and it is read only for logging.
     */
    private int timeOut;

    /**
     * Cancels any running countdown first, so only one timer exists at a time. It then counts
     * TIME_OUT seconds in one-second ticks and hides the helper icon on finish; with TIME_OUT at
     * 3, the timer runs for 3000 ms.
     */
    private void startAlarm() {
        Log.i("xx", "startAlarm:" + timeOut);
        cancleAlarm();
        timeOut = TIME_OUT;
        timer = new CountDownTimer(TIME_OUT * 1000, 1000) {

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
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Seconds the helper icon stays visible before it hides itself; startAlarm multiplies it by
     * 1000 for the timer.
     */
    int TIME_OUT = 3;

    /**
     * Decides how the step section appears, checked in this order: an upgrade notice when
     * upgrade_status is 1 (the section is hidden if the notice text is empty), then a device-limit
     * notice when device_status is 1. Otherwise the steps are requested at once when countdown is
     * 0 or less, or when the countdown view finishes. With an empty attribute, the no-steps notice
     * is shown and nothing is requested. It reads taskInfo directly, which the chain guarantees by
     * only reaching here after the task info was parsed.
     */
    private void checkAndPostFlowInfo() {
        if (taskInfo.upgrade_status == 1) {
            if (TextUtils.isEmpty(taskInfo.upgrade_tips)) {
                findViewById(R.id.layout_renwuluicheng).setVisibility(View.GONE);
                findViewById(R.id.line_renwuliucheng).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_renwuluicheng).setVisibility(View.VISIBLE);
                findViewById(R.id.line_renwuliucheng).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
                findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
                findViewById(R.id.listview).setVisibility(View.GONE);

                tv_renwuliucheng_tips.setText(Html.fromHtml(taskInfo.upgrade_tips));
                if (!isOpenYouxijieshao) {
                    findViewById(R.id.layout_youxijieshao_tips).performClick();
                }
            }

        } else if (taskInfo.device_status == 1) {
            findViewById(R.id.layout_renwuluicheng).setVisibility(View.VISIBLE);
            findViewById(R.id.line_renwuliucheng).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
            findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.listview).setVisibility(View.GONE);

            // Default notice: all but the last four characters are red and the last four are blue.
            // Tapping it opens a dialog explaining the limit, with taskInfo.limits coloured red.
            // The red range runs from the end of the fixed prefix to the end of the prefix plus
            // the number, so a limit of 3 colours one character and a limit of 10 colours two.
            if (TextUtils.isEmpty(taskInfo.help_tips)) {
                SpannableString spanString = new SpannableString("当前任务已经超过了设备限制！查看原因");
                spanString = ToolSpan.addForeColorSpan(spanString, 0, spanString.length() - 4, getResources().getColor(R.color.tool_red));
                spanString = ToolSpan.addForeColorSpan(spanString, spanString.length() - 4, spanString.length(), getResources().getColor(R.color.tool_blue));
                tv_renwuliucheng_tips.setText(spanString);
                findViewById(R.id.layout_renwuliucheng_tips).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("xx", "onclick");
                        ToolDialog.showOneBtnDialog(
                                ToolSpan.addForeColorSpan(new SpannableString("当前任务存在设备限制的要求,也就是说当前的设备," +
                                        "最多只允许" + taskInfo.limits + "个账号进行参与,超过了规定的数量以后," +
                                        "任务就不能在其他的账号下参与了,但是并不会影响之前参与的账号所获得的收入奖励,同时也不会影响游戏或应用的试玩体验。")
                                        ,
                                        "当前任务存在设备限制的要求,也就是说当前的设备,最多只允许".length(),
                                        ("当前任务存在设备限制的要求,也就是说当前的设备,最多只允许" + taskInfo.limits).length(),
                                        getResources().getColor(R.color.tool_red))
                                ,
                                getActivity(), "知道了", null);
                    }
                });
            } else {
                // With server tips, the text is rendered as HTML, and tapping it opens help_url in
                // a WebDialog, but only when that URL is set.
                tv_renwuliucheng_tips.setText(Html.fromHtml(taskInfo.help_tips));
                findViewById(R.id.layout_renwuliucheng_tips).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(taskInfo.help_url)) {
                            new WebDialog(ActTaskDetail.this).showAsDropDown(v, taskInfo.help_url);
                        }
                    }
                });
            }
            if (!isOpenYouxijieshao) {
                findViewById(R.id.layout_youxijieshao_tips).performClick();
            }

        } else if (taskInfo.countdown <= 0) {
            findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
            findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.listview).setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(taskInfo.attribute)) {
                missRenwuliucheng();
            } else {
                postBFlowInfo(false);
            }


        } else {
            findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.GONE);
            findViewById(R.id.listview).setVisibility(View.GONE);

            // The countdown view runs from taskInfo.countdown. When it finishes, it swaps back to
            // the list and requests the steps through the overload that does not take the
            // activity.
            TimeCountTextView tv_renwuliucheng_daojishi = (TimeCountTextView) findViewById(R.id.tv_renwuliucheng_daojishi);
            tv_renwuliucheng_daojishi.setDateFormat(new IFinishTickListener() {
                @Override
                public void onFiishTick() {
                    findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
                    findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
                    findViewById(R.id.listview).setVisibility(View.VISIBLE);
                    postBFlowInfo(false);
                }
            }, taskInfo.countdown);
            if (!isOpenYouxijieshao) {
                findViewById(R.id.layout_youxijieshao_tips).performClick();
            }
        }
    }

    /**
     * Builds one message from three parts plus a final line, then colours it: the last two
     * characters of the first part red, the whole third part blue, and the last two characters of
     * the full text blue. With isuninstall true, the confirm button uninstalls appInfo.packname
     * and toasts when that fails; with false, the dialog only informs.
     */
    protected void showErrorStartApp(boolean isuninstall) {
        String warning = "检测到您的设备已安装非手游赚推荐的应用,您需要先卸载之前安装的应用,才能获取到当前任务的参与资格,如有延迟问题请稍后再试或联系客服。\n\n" +
                "① 卸载";
        String install = "已安装的应用\n\n" +
                "② 回到任务";
        String startapp = "重新下载安装";
        SpannableString spanString = new SpannableString(warning + install + startapp + "\n\n" + "③ 启动");
        spanString = ToolSpan.addForeColorSpan(spanString, warning.length() - 2, warning.length(), getResources().getColor(R.color.tool_red));
        spanString = ToolSpan.addForeColorSpan(spanString, warning.length() + install.length(), warning.length() + install.length() + startapp.length(), getResources().getColor(R.color.tool_blue));
        spanString = ToolSpan.addForeColorSpan(spanString, spanString.length() - 2, spanString.length(), getResources().getColor(R.color.tool_blue));
        if (isuninstall) {
            ToolDialog.showTwoBtnDialog(
                    spanString,
                    ActTaskDetail.this, "温馨提示", "立即卸载", "取消", new IDialogOkOnlickListener() {

                        @Override
                        public void onclick(View v) {
                            if (appInfo != null && !ToolsApp.unInstallPackage(ActTaskDetail.this, appInfo.packname)) {
                                ToolDialog.ShowToast(getApplicationContext(), "卸载失败");
                            }

                        }
                    });
        } else {
            ToolDialog.showTwoBtnDialog(
                    spanString,
                    ActTaskDetail.this, "温馨提示", "知道了", "取消", null);
        }
    }

    /**
     * Makes the view with id fouch focusable, including in touch mode, and requests focus on it.
     * It runs once the app info has loaded, just before the step section is set up.
     */
    protected void smoothTop() {
        View curChildView = findViewById(R.id.fouch);
        curChildView.setFocusable(true);
        curChildView.setFocusableInTouchMode(true);
        curChildView.requestFocus();
    }

    private int widthOne = 0;
    private int heightOne = 0;

    /**
     * Rebuilds the bottom bar from the active step. The download/start button is always shown. The
     * submit button shows only for flow_attribute 1 or 2 and is relabelled and turned red when
     * flow_status is 3. The claim button shows only when isapply is non-zero, labelled to claim
     * while isapply_status is non-zero and to give up otherwise. Without an active step, the bar
     * behaves as attribute 0 with no claim.
     */
    public void initButtomByMyFloworder() {
        ItemFlowInfo.Flow currentFlow = getCurrentFlow();
        int flow_attribute = 0;//0等于直接开始app
        int isapply_status;//是否可以领取，0不可以，1可以
        int isapply;
        btn_upload_resourece.setVisibility(View.VISIBLE);
        btn_upload_resourece.setClickable(true);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setClickable(true);
        if (currentFlow != null) {
            flow_attribute = currentFlow.flow_attribute;
            isapply_status = currentFlow.isapply_status;
            isapply = currentFlow.isapply;
        } else {
            isapply_status = 0;
            isapply = 0;
        }
        List<View> listWidth = new ArrayList<View>();
        listWidth.add(downloadButton);
        switch (flow_attribute) {
            case 0:
                btn_upload_resourece.setVisibility(View.GONE);
                // For direct-launch steps, the download button is made unclickable when appInfo
                // has no android download URL.
                if (appInfo == null || TextUtils.isEmpty(appInfo.android)) {
                    downloadButton.setClickable(false);
                }
                break;
            case 1:
                btn_upload_resourece.setText("提交任务");
                btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_orange_orangedark_circle);
                // currentFlow cannot be null in cases 1 and 2, because a null step leaves
                // flow_attribute at 0.
                if(currentFlow.flow_status==3){
                    btn_upload_resourece.setText("查看原因");
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
                }
                listWidth.add(btn_upload_resourece);
                break;
            case 2:
                btn_upload_resourece.setText("提交任务");
                btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_orange_orangedark_circle);
                if(currentFlow.flow_status==3){
                    btn_upload_resourece.setText("查看原因");
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
                }
                listWidth.add(btn_upload_resourece);
                break;
            default:
                btn_upload_resourece.setVisibility(View.GONE);
                if (appInfo == null || TextUtils.isEmpty(appInfo.android)) {
                    downloadButton.setClickable(false);
                }
                break;
        }
        // The views collected in listWidth, one to three of them, are coloured first and then
        // share the bar width through initViewWidth.
        if (isapply == 0) {//不需要领取的情况
            btn_lingqu.setVisibility(View.GONE);
            initButtonButtomColor();
            initViewWidth(listWidth);
        } else {//需要领取的情况
            listWidth.add(btn_lingqu);
            btn_lingqu.setVisibility(View.VISIBLE);
            if (isapply_status != 0) {//还可以领取的情况
                btn_lingqu.setText("领取");
                btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_greenlight_greenlightdark_circle);
                btn_lingqu.setTextColor(getResources().getColor(R.color.white));
            } else {//已领取，可以放弃的情况
                btn_lingqu.setText("放弃");
                btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
                btn_lingqu.setTextColor(getResources().getColor(R.color.grey_878787));
            }
            initButtonButtomColor();
            initViewWidth(listWidth);
        }
    }

    /**
     * While the step must still be claimed (isapply 1 with isapply_status non-zero), it greys the
     * submit and download buttons and blocks uploads. Otherwise it restores the orange submit
     * style (red for status 3), lets the download button reset its own state and allows uploads.
     */
    public void initButtonButtomColor() {
        ItemFlowInfo.Flow currentFlow = getCurrentFlow();
        int flow_attribute = 0;//0等于直接开始app
        int isapply_status;//是否可以领取，0不可以，1可以
        int isapply;
        if (currentFlow != null) {
            flow_attribute = currentFlow.flow_attribute;
            isapply_status = currentFlow.isapply_status;
            isapply = currentFlow.isapply;
        } else {
            isapply_status = 0;
            isapply = 0;
        }
        if (isapply == 1 && isapply_status != 0) {//还未领取的情况
            switch (flow_attribute) {
                case 0:
                    break;
                case 1:
                case 2:
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
                    btn_upload_resourece.setTextColor(getResources().getColor(R.color.grey_878787));
                    break;
                default:
                    break;
            }
            isCanUpload = false;
            downloadButton.setDownloadButtonGreyColor();
        } else {//已领取或不需要领取的情况
            switch (flow_attribute) {
                case 0:
                    break;
                case 1:
                case 2:
                    btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_orange_orangedark_circle);
                    if(currentFlow.flow_status==3){
                        btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
                    }
                    btn_upload_resourece.setTextColor(getResources().getColor(R.color.white));
                    btn_upload_resourece.setClickable(true);
                    break;
                default:
                    break;
            }
            downloadButton.initDownloadButtonStatus();
            isCanUpload = true;
        }
    }

    /**
     * Cleared by initButtonButtomColor while the step still has to be claimed; the submit button
     * checks it before anything else.
     */
    boolean isCanUpload = true;//是否可以上传资料

    /**
     * Splits three widthOne units among the visible buttons: one button takes all three, two take
     * 1.5 each, three take one each. Example: on a 1080-pixel screen where 40 dp is 120 pixels,
     * widthOne is (1080 - 120) / 3 = 320, so a lone button is 960 wide and two are 480 each (320 *
     * 3 / 2). The final branch reads three entries, and every height is heightOne.
     */
    public void initViewWidth(List<View> list) {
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
     * Looks up the active step by my_floworder in the full data list, not the possibly truncated
     * listData. It returns null before any step list arrives or when no step matches.
     */
    public ItemFlowInfo.Flow getCurrentFlow() {
        if (flowinfo == null || flowinfo.data == null) {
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

    /**
     * Computes the button unit sizes, wires the claim, submit and download buttons, and registers
     * the download button's package receiver, which onDestroy unregisters. Claim and submit start
     * hidden until the first step list arrives, and the download button fills the full width
     * meanwhile.
     */
    private void initDownloadView() {
        widthOne = (Tools.getScreenWidth(getApplicationContext()) - Tools.dip2px(getApplicationContext(), 40)) / 3;
        heightOne = Tools.dip2px(getApplicationContext(), 44);
        btn_lingqu = (Button) findViewById(R.id.btn_lingqu);
        btn_lingqu.setVisibility(View.GONE);
        btn_lingqu.setTag("l");
        btn_upload_resourece = (Button) findViewById(R.id.btn_upload_resourece);
        btn_upload_resourece.setVisibility(View.GONE);
        btn_upload_resourece.setTag("u");

        btn_lingqu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final ItemFlowInfo.Flow flowCurrent = getCurrentFlow();
                if (flowCurrent == null) {
                    return;
                }
                // Claims when isapply_status is non-zero. Otherwise the button reads as give-up
                // and asks for confirmation first. Results come back through onSucessLingqu and
                // onSucessFangqiLingqu.
                if (flowCurrent.isapply_status != 0) {
                    TaskDetailUtils.receiveTask(ActTaskDetail.this, ActTaskDetail.this, taskInfo.id, flowCurrent.id);
                } else {
                    ToolDialog.showTwoBtnDialog(
                            ToolSpan.addForeColorSpan(new SpannableString("你确定要放弃任务吗，任务放弃以后10分钟内将不能再次领取了噢？"), 16, 20, ContextCompat.getColor(getActivity(), R.color.tool_red_dark)),//"10分钟" 的文字部分，红色显示
                            ActTaskDetail.this, "温馨提示", new IDialogOkOnlickListener() {
                                @Override
                                public void onclick(View v) {
                                    TaskDetailUtils.giveUpTask(ActTaskDetail.this, ActTaskDetail.this, taskInfo.id, flowCurrent.id);
                                }
                            });
                }
            }
        });

        btn_upload_resourece.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Submit checks, in order: the claim gate, an active step, a started step (not -1
                // or 9) and a step that has not expired. Then, for attribute 1 or 2 only, it
                // requires the app info, the app installed and the claim done, before checking
                // install time with the flag set to true.
                if (!isCanUpload) {
                    ToolDialog.ShowToast(getApplicationContext(), "需要先领取任务，才能上传资料");
                    return;
                }
                final ItemFlowInfo.Flow flowCurrent = getCurrentFlow();
                if (flowCurrent == null) {
                    return;
                }

                int flow_status = flowCurrent.flow_status;
                if (flow_status == -1 || flow_status == 9) {
                    ToolDialog.ShowToast(getApplicationContext(), "任务未开始");
                    return;
                } else if (flow_status == ItemFlowInfo.FLOWSTATUS_OVERED) {
                    ToolDialog.ShowToast(getApplicationContext(), "已过期");
                    return;
                }

                switch (flowCurrent.flow_attribute) {
                    case 1:
                    case 2:
                        if (appInfo == null) {
                            return;
                        }
                        if(!ToolsApp.isInstall(getApplicationContext(), appInfo.packname)){
                            ToolDialog.ShowToast(getApplicationContext(), "需要安装应用才能参与任务");
                            return;
                        }
                        if (flowCurrent.isapply == 1) {//需要领取
                            if (flowCurrent.isapply_status != 0) {//还未领取
                                ToolDialog.ShowToast(getApplicationContext(), "需要领取才能参与任务");
                                return;
                            }
                        }
                        TaskDetailUtils.checkAppInstallTime(getActivity(), appInfo.id, appInfo.packname, ActTaskDetail.this, true, taskid);
                        break;
                    default:
                        break;
                }


            }
        });
        downloadButton = (DownloadButtonBarView) findViewById(R.id.download_btn_view);
        downloadButton.setTag("d");
        List<View> list = new ArrayList<>();
        list.add(downloadButton);
        initViewWidth(list);
        // The start path is refused until taskInfo loads. When force_tips is 1, the reminder HTML
        // must be confirmed before continuing. Both paths lead to doPostStartApp, and the listener
        // always returns false.
        downloadButton.setOnStartAppListener(new DownloadButtonBarView.OnStartClickLisenter() {
            @Override
            @SuppressLint({"InlinedApi", "NewApi"})
            public boolean onStratClick(View v) {
                if (taskInfo == null) {
                    ToolDialog.ShowToast(getApplicationContext(), "任务加载中，请稍候...");
                    return false;
                }
                if (taskInfo.force_tips == 1) {
                    ToolDialog.showTwoBtnDialogHtmlString(taskInfo.remind,
                            getActivity(), "温馨提醒", "知道了", "取消", new IDialogOkOnlickListener() {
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
        DownloadManager.getInstance(getActivity()).registerReceiver(getActivity(), downloadButton.packageReceiver);
    }

    /**
     * Uses appInfo's id and package for the install-time check. The outcome arrives through this
     * activity's callbacks: onSucessCheckInstallTime starts the app, and onErrorCheckInstallTime
     * offers to uninstall. A failed re-report only shows a toast.
     */
    protected void doPostStartApp() {
        // 安装时间上报失败时先重新上报，再检查安装时间
        if (UploadInfoDbHelper.newInstance(getApplicationContext()).isUploadTimeFail(appInfo.id)) {
            AppRequestManager.requestFirstInstallTime(this, appInfo.id, appInfo.packname, new IHttpRequest() {
                @Override
                public void onSucess(String s) {
                    TaskDetailUtils.checkAppInstallTime(ActTaskDetail.this, appInfo.id, appInfo.packname, ActTaskDetail.this, false, taskid);
                }

                @Override
                public void onError(String s) {
                    ToolDialog.ShowToast(getApplicationContext(), "服务器正在计算中，请稍后再试...");
                }
            });
        } else {
            TaskDetailUtils.checkAppInstallTime(this, appInfo.id, appInfo.packname, ActTaskDetail.this, false, taskid);
        }
    }

    /**
     * For an active step with status 0 and attribute 0, it arms the play-time tracker:
     * AppTimeManager is cleared, given the package, the step id, the required seconds from times
     * and the task id, and isTimeApp is set so onResume checks the reward. The app is launched in
     * every case, and the download statistic is always reported.
     */
    private void startApp() {
        if (appInfo == null) {
            return;
        }
        ItemFlowInfo.Flow flowCurrent = getCurrentFlow();
        int flow_attribute = 0;//0等于直接开始app
        if (flowCurrent != null) {
            flow_attribute = flowCurrent.flow_attribute;
        }

        if (flowCurrent != null && flowCurrent.flow_status == 0) {
            if (flow_attribute == 0) {
                ToolTJDB.onEventTaskTag(getApplicationContext(), "detail_buttom_qdyx", UserInfo.getInstance().getUid(), taskid);
                isTimeApp = true;
                final AppTimeManager manager = AppTimeManager.getInstance();
                manager.clearData();
                manager.appTimeType = 0;
                manager.packageName = appInfo.packname;
                manager.flowId = flowCurrent.id;
                manager.isFromApp = true;

                manager.leftSecond = flowCurrent.times;
                manager.taskId = taskid;
                //清空开启app的次数
                manager.playCount = 0;
                Log.i("json", "left = " + flowCurrent.times);
                ToolsSystem.startApp(getApplicationContext(), appInfo.packname);
                // The start toast and the time tracking begin two seconds after the app is
                // launched.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToolDialog.ShowToast(getApplicationContext(), "任务已开始," + flowCurrent.title);
                        manager.startStatAppTime(getApplicationContext());
                    }
                }, 2000);

            } else {
                ToolsSystem.startApp(getApplicationContext(), appInfo.packname);
            }
        } else {
            ToolsSystem.startApp(getApplicationContext(), appInfo.packname);
        }

        AppRequestManager.requestDownloadStatistics(getApplicationContext(), taskInfo.app_id, appInfo.packname, appInfo.name);
    }

    /**
     * 杀死重要性低于可见级别的后台进程
     */
    private void clearMem() {
        // A process can host several packages, so every package in each matching process's pkgList
        // is passed to killBackgroundProcesses.
        ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        if (appProcessList != null) {
            for (int i = 0; i < appProcessList.size(); i++) {
                ActivityManager.RunningAppProcessInfo appProcess = appProcessList.get(i);
                String[] pkgNameList = appProcess.pkgList;  //获得运行在该进程里的所有应用程序包
                if (appProcess.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    for (int j = 0; j < pkgNameList.length; j++) {
                        am.killBackgroundProcesses(pkgNameList[j]); //杀死运行在该进程里面的所有应用程序包
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Prefers the task's own downurl and falls back to appInfo.android. It then hands the id,
     * logos, name, package, size and the task's download tips to the download button. It is called
     * from postCAppInfo, where both taskInfo and appInfo are already set.
     */
    public void initDownloadData() {
        Map<String, String> params = new HashMap<String, String>();
        String downloadurl = TextUtils.isEmpty(taskInfo.downurl) ? appInfo.android : taskInfo.downurl;
        params.put("downloadUrl", downloadurl);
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
        // The receiver removal is wrapped because downloadButton is still null when onCreate ended
        // early on a missing task id, which makes this line throw.
        try {
            DownloadManager.getInstance(getActivity()).unregisterReceiver(getActivity(), downloadButton.packageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.destory();
            adapter = null;
        }
        if (adapter_11 != null) {
            adapter_11.destory();
            adapter_11 = null;
        }
        // Cancelling the timer stops a pending onFinish from animating views of a screen that is
        // being destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * 打开一键反馈界面
     */
    private void feedback() {
        // Opens one-key feedback for the loaded app, passing its id, package and the feedback URL
        // from HttpUrl. It does nothing before appInfo loads.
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
     * Both failure callbacks of the install-time check show the dialog with the uninstall button.
     */
    @Override
    public void onErrorCheckInstallTime(String error) {
        showErrorStartApp(true);
    }

    @Override
    public void onSucessCheckInstallTime() {
        startApp();
    }

    @Override
    public void onErrorCheckInstallTimeForUploadInfo(String error) {
        showErrorStartApp(true);

    }

    /**
     * Opens ActUploadResource for the active step with REQUEST_UPLOAD_IMAGE; its RESULT_OK later
     * reloads the steps through onActivityResult.
     */
    @Override
    public void onSucessCheckInstallTimeForUploadInfo() {
        ItemFlowInfo.Flow flowCurrent = getCurrentFlow();
        if (flowCurrent == null) {
            return;
        }
        ActUploadResource.gotoActUploadResourceForResult(ActTaskDetail.this, taskid, flowCurrent.id, REQUEST_UPLOAD_IMAGE);
    }

    /**
     * Claim and give-up failures need no handling on this screen, so both error callbacks are left
     * empty.
     */
    @Override
    public void onErrorLingqu(int status,String message) {
    }

    /**
     * Reloads the step list and switches the claim button to the give-up style at once, before the
     * reload rebuilds the bar from the server's state.
     */
    @Override
    public void onSucessLingqu() {
        rePostBFlowInfo();
        btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
        btn_lingqu.setTextColor(getResources().getColor(R.color.grey_878787));
        btn_lingqu.setText("放弃");
    }

    @Override
    public void onSucessFangqiLingqu() {
        rePostBFlowInfo();
        btn_lingqu.setBackgroundResource(R.drawable.tool_pressbg_greenlight_greenlightdark_circle);
        btn_lingqu.setTextColor(getResources().getColor(R.color.white));
        btn_lingqu.setText("领取");
    }

    @Override
    public void onErrorFangqiLingqu(String message) {
    }

    /**
     * Hands the expiry info to TaskDetailUtils.onTaskPast together with the task id.
     */
    @Override
    public void onTaskPast(String info) {
        TaskDetailUtils.onTaskPast(this, this, taskInfo.id, info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("xx", "requestCode,resultCode:" + requestCode + "," + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_UPLOAD_INFORMATION:
            case REQUEST_UPLOAD_IMAGE:
                rePostBFlowInfo();
                break;

            default:
                break;
        }

    }

    /**
     * Hides both step lists and the countdown, shows the tip view and reloads the steps through
     * the overload without the activity. It also calls ToolUpdateMoney.getMoney; requestBflowInfo
     * shows the lists again once the data arrives.
     */
    @Override
    public void rePostBFlowInfo() {
        findViewById(R.id.listview).setVisibility(View.GONE);
        findViewById(R.id.layout_listtask_1).setVisibility(View.GONE);

        findViewById(R.id.layout_renwuliucheng_daojishi).setVisibility(View.GONE);
        findViewById(R.id.layout_renwuliucheng_tips).setVisibility(View.VISIBLE);
        postBFlowInfo(false);
        ToolUpdateMoney.getMoney(null);
    }

    /**
     * 播放视频
     *
     * @param verdioinfo
     */
    private void start2PlayVideo(final ItemAppInfo.VideoInfo verdioinfo) {
        // A missing URL or no network only shows a toast. On Wi-Fi the video plays at once, and on
        // other networks only after the user confirms the data use. video_way "1" opens
        // VideoPlayActivity with the cover, URL and task id; any other value hands the URL to
        // another app through ACTION_VIEW.
        final String videoPath = verdioinfo.video_play;
        if (TextUtils.isEmpty(videoPath)) {
            ToolDialog.ShowToast(getActivity(),"视频地址错误," + "请少稍后再试");
        }else
        if (!ToolNetwork.isNetworkAvaliable(getActivity())) {
            ToolDialog.ShowToast(getActivity(),"没有网络,请检查网络");
        } else {
            boolean isWifi = ToolNetwork.getNetworkType(getActivity()) == ConnectivityManager.TYPE_WIFI;
            if (isWifi) {
                if ("1".equals(verdioinfo.video_way)) {
                    Intent i = new Intent();
                    i.putExtra("videoCover", verdioinfo.video_cover);
                    i.putExtra("videoUrl", verdioinfo.video_play);
                    i.putExtra("taskid", taskid);
                    i.setClass(getActivity(), VideoPlayActivity.class);
                    startActivity(i);
                } else {
                    Uri uri = Uri.parse(videoPath);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));

                }
            } else {
                DialogUtils.showDialog(getActivity(), "亲,你正在使用手机流量,观看视频将消耗您的流量费用,您确定要这样做吗?", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if ("1".equals(verdioinfo.video_way)) {
                            Intent i = new Intent();
                            i.putExtra("videoCover", verdioinfo.video_cover);
                            i.putExtra("videoUrl", verdioinfo.video_play);
                            i.putExtra("taskid", taskid);
                            i.setClass(getActivity(), VideoPlayActivity.class);
                            startActivity(i);
                        } else {
                            Uri uri = Uri.parse(videoPath);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    }
                }, null
                );
            }
        }
    }
}
