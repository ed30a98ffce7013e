/*
 * Runs the new-user screen: three red-packet slots whose states come from a status request, a
 * ten-step progress row, a horizontal task row, a four-column quick-task grid, and a two-card
 * ticker that rotates through recent payouts. onCreate wires the views and starts the flipper,
 * task and quick-list requests, onResume fetches the red-packet status, and the refresh listener
 * repeats all four requests. Server callbacks fill the shared lists and the status stored on each
 * RedPacketsView, and the click handlers and showNoviceDialog read that status to choose between a
 * tip, a dialog or navigation. A Timer posts to a Handler every four seconds so that each ticker
 * step runs on the activity's thread, and onDestroy cancels the timer and the animators and
 * unregisters from EventBus.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.CircleImageView1;
import com.melvilia.tool.view.ScrollRecyclerView;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.tool.view.loadingview.LoadingImageView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.api.TaskApi;
import com.melvilia.zuan.module.taskhall.entity.TaskItem;
import com.melvilia.zuan.module.taskhall.noviceexclusive.adapter.TaskAdapter;
import com.melvilia.zuan.module.taskhall.noviceexclusive.api.NoviceExclusiveApi;
import com.melvilia.zuan.module.taskhall.noviceexclusive.entity.FlipperInfo;
import com.melvilia.zuan.module.taskhall.noviceexclusive.eventbus.OpenRedEvent;
import com.melvilia.zuan.module.taskhall.noviceexclusive.view.RedPacketsView;
import com.melvilia.zuan.module.taskhall.noviceexclusive.view.TipsPopupWindow;
import com.melvilia.zuan.module.taskhall.oneyuantask.OneYuanTaskActivity;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoviceExclusiveActivity extends BaseActivity {

    /**
     * Each slot keeps a status code set by initRedStatusData: 0 means not finished, 1 means
     * claimable, and any other value means already claimed. The left slot takes its code from the
     * type 3 entry.
     */
    private RedPacketsView leftRedPacketsView;
    private RedPacketsView middleRedPacketsView;
    private RedPacketsView rightRedPacketsView;
    /**
     * Shown instead of leftRedPacketsView while the type 3 status is 0. Tapping it opens
     * OneYuanTaskActivity.
     */
    private LoadingImageView oneYuanGetView;
    private TextView gameTitleTv;
    private TextView testTitleTv;
    private View gameLayout;
    private View testLayout;
    private RecyclerView testRcv;
    private ScrollRecyclerView commonTaskRcv;
    private TextView taskTipsTv;
    private RelativeLayout stepProcessLayout;

    /**
     * The front and behind cards slide in opposite directions on each ticker step, so one card
     * always carries the previous entry while the other brings in the next.
     */
    private View behindFlipperLayout;
    private View frontFlipperLayout;
    private View flipperLayout;
    /**
     * Null until the first non-empty flipper response, created once by initTimer, and cancelled
     * and reset to null in onDestroy.
     */
    private Timer timer;

    /**
     * Every animator built by translateAnimation is appended here so onDestroy can cancel any that
     * are still running. startFlipper adds four entries on each step, and the list is emptied in
     * onDestroy.
     */
    private List<ObjectAnimator> listAnimator = new ArrayList<>();

    //描述所有滚动的实体类
    private List<FlipperInfo> listFlipperInfo = new ArrayList<>();
    /**
     * The entry chosen by the latest ticker step. The animation listeners read it when they start
     * and when they end.
     */
    private FlipperInfo currentFlipperInfo;

    //前面的Vh
    private ViewHolder frontVh;
    //后面的Vh
    private ViewHolder behindVh;

    /**
     * Starts at -1 so that the first increment in startFlipper selects index 0.
     */
    private int currentPosition = -1;
    /**
     * Keeps the automatic launch of NoviceOpenRedPacketsActivity to once per activity instance,
     * although requestRedStatus runs on every resume and refresh. If the middle and right packets
     * are both claimable, only the one that comes first in the response list opens.
     */
    private boolean hasAutoOpenGetRedPage = false;

    /**
     * Backs the quick-task grid. requestQuickList replaces its server part and appends ad lists,
     * and the grid adapter receives this same list object.
     */
    private List<TaskItem> taskItemList = new ArrayList<>();
    /**
     * Only message 0, sent by the timer task, is handled. It advances the ticker by one step.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                startFlipper();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novice_exclusive_activity);
        EventBus.getDefault().register(this);

        initView();
        initFlipperLayout();

        requestFlipperList();
        requestTaskList();
        // The refresh handler also reloads the quick list.
        requestQuickList();
        tipsPopWindows = new TipsPopupWindow(getActivity());
        EventUtils.onEvent(getActivity(), "novice_exclusive_page");
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity())
                .setBack()
                .setTitle("新手专享")
                .setStatusBarColor()
                .setRight(R.id.wen_hao, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.launch(getActivity(), "新手专享说明", "http://www.taskapp.example/article/51.html");
                    }
                });

        // The left image view holds the one-yuan entry, which is a separate view from
        // leftRedPacketsView and occupies the same slot.
        oneYuanGetView = (LoadingImageView) findViewById(R.id.iv_red_packets_left);

        leftRedPacketsView = (RedPacketsView) findViewById(R.id.left_red_packets_view);
        middleRedPacketsView = (RedPacketsView) findViewById(R.id.middle_red_packets_view);
        rightRedPacketsView = (RedPacketsView) findViewById(R.id.right_red_packets_view);

        commonTaskRcv = findViewById(R.id.rcv_common_task);
        testRcv = findViewById(R.id.rcv_test_task);

        gameTitleTv = findViewById(R.id.tv_game_task_title);
        testTitleTv = findViewById(R.id.tv_test_task_title);

        taskTipsTv = findViewById(R.id.tv_red_packets_complete_text);
        stepProcessLayout = findViewById(R.id.step_process_layout);

        gameLayout = findViewById(R.id.game_layout);
        testLayout = findViewById(R.id.test_layout);

        // Nested scrolling is turned off on both lists so that the page's outer scroll container
        // handles the scrolling instead of each list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        commonTaskRcv.setLayoutManager(layoutManager);
        commonTaskRcv.setNestedScrollingEnabled(false);

        // The quick tasks are laid out in four columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        testRcv.setLayoutManager(gridLayoutManager);
        testRcv.setNestedScrollingEnabled(false);

        // Status 0 leads to OneYuanTaskActivity and status 1 shows a tip. Any other value only
        // logs the click event.
        oneYuanGetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "novice_left_red_click");
                if (leftRedPacketsView.getStatus() == 0) {
                    OneYuanTaskActivity.gotoActivity(getActivity());
                } else if (leftRedPacketsView.getStatus() == 1) {
                    tipsPopWindows.showPopWindow(oneYuanGetView, "你已经领取过了");
                }
            }
        });
        // This view becomes visible only once the type 3 status is non-zero, so a tap here always
        // shows the already-withdrawn tip.
        leftRedPacketsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "novice_left_red_click");
                tipsPopWindows.showPopWindow(leftRedPacketsView, "你已经进行过1元提现");
            }
        });
        // Status 0 shows a tip that depends on the left slot: it asks for the one-yuan withdrawal
        // first, otherwise it names the five-task threshold. Status 1 opens the claim screen with
        // type 1 and hides this view until an OpenRedEvent shows it again. Any other status shows
        // the already-claimed tip.
        middleRedPacketsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "novice_middle_red_click");
                if (middleRedPacketsView.getStatus() == 0) {
                    if (leftRedPacketsView.getStatus() == 0) {
                        tipsPopWindows.showPopWindow(middleRedPacketsView, "请先完成1元提现");
                    } else {
                        tipsPopWindows.showPopWindow(middleRedPacketsView, "完成<font color='#ff6600'>5</font>次任务领取");
                    }
                } else if (middleRedPacketsView.getStatus() == 1 ) {
                    NoviceOpenRedPacketsActivity.launch(getActivity(), 1);
                    middleRedPacketsView.setVisibility(View.GONE);
                } else {
                    tipsPopWindows.showPopWindow(middleRedPacketsView, "你已经领取过了");
                }
            }
        });
        // Same flow as the middle packet, with a ten-task threshold and claim type 2.
        rightRedPacketsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "novice_right_red_click");
                if (rightRedPacketsView.getStatus() == 0) {
                    if (leftRedPacketsView.getStatus() == 0) {
                        tipsPopWindows.showPopWindow(rightRedPacketsView, "请先完成1元提现");
                    } else {
                        tipsPopWindows.showPopWindow(rightRedPacketsView, "完成<font color='#ff6600'>10</font>次任务领取");
                    }
                } else if (rightRedPacketsView.getStatus() == 1) {
                    NoviceOpenRedPacketsActivity.launch(getActivity(), 2);
                    rightRedPacketsView.setVisibility(View.GONE);
                } else {
                    tipsPopWindows.showPopWindow(rightRedPacketsView, "你已经领取过了");
                }
            }
        });

        // Unlike onCreate, this listener also requests the red-packet status, so one refresh
        // reloads every section.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFlipperList();
                requestTaskList();
                requestQuickList();
                requestRedStatus();
            }
        });
    }

    /**
     * The avatar, name, remark and time views are looked up inside each card. The money labels are
     * looked up from the activity root by distinct ids, and startFlipper moves them with animators
     * of their own.
     */
    private void initFlipperLayout() {
        flipperLayout = findViewById(R.id.flipper_layout);
        behindFlipperLayout = findViewById(R.id.behind_flipper_layout);
        frontFlipperLayout = findViewById(R.id.front_flipper_layout);

        frontVh = initFlipperViewHolder(frontFlipperLayout);
        behindVh = initFlipperViewHolder(behindFlipperLayout);
        frontVh.moneyTv = (TextView) findViewById(R.id.front_tv_money);
        behindVh.moneyTv = (TextView) findViewById(R.id.behind_tv_money);

        flipperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFlipperInfo != null) {
                }
            }
        });

        behindFlipperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFlipperInfo != null) {
                }
            }
        });
    }

    /**
     * The search is limited to the given layout, so the same ids in the front and behind cards
     * resolve to different views.
     */
    private ViewHolder initFlipperViewHolder(View layout) {
        ViewHolder holder = new ViewHolder();
        holder.headerImgIv = (CircleImageView1) layout.findViewById(R.id.iv_header_img);
        holder.nameTv = (TextView) layout.findViewById(R.id.tv_username);
        holder.oneWordTv = (TextView) layout.findViewById(R.id.tv_task);
        holder.timeTv = (TextView) layout.findViewById(R.id.tv_time);
        return holder;
    }

    /*******************************************************新手领取相关start********************************************************************/

    private void requestRedStatus() {
        // The activity is checked for finishing before any view is touched. The same data object
        // feeds both the packet slots and the step row.
        NoviceExclusiveApi.requestRedPacketsStatus(UserInfo.getInstance().getAuth(), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                Log.i("Novice", "Novice = " + response);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (!ToolJson.isResponseOK(response)) {
                    return;
                }
                JSONObject data = ToolJson.formatJSONDataObject(response);
                initRedStatusData(data);
                initTaskStepView(data);
            }

            @Override
            public void onError(String error) {
                Log.i("Novice", "Novice = " + error);
            }
        });
    }

    /**
     * type：1 中间红包，2 右边红包，3 一元提现；
     * get_status：0 未完成，1 可领取，其它为已领取
     *
     * @param dataObject
     */
    private void initRedStatusData(JSONObject dataObject) {
        // Entries with an unknown type, or with no type at all (optInt gives 0), are skipped. For
        // example, {type:1, get_status:1} marks the middle slot claimable, launches the claim
        // screen with 1 if none was launched yet, and stores status 1.
        if (dataObject == null) {
            return;
        }
        JSONArray listArray = dataObject.optJSONArray("list");
        if (listArray == null) {
            return;
        }
        for (int i = 0; i < listArray.length(); i++) {
            JSONObject item = listArray.optJSONObject(i);
            int type = item.optInt("type");
            int status = item.optInt("get_status");
            String money = item.optString("money");
            if (type == 1) {
                if (status == 0) {
                    // The number passed here is the task threshold for this packet: 5 for the
                    // middle one and 10 for the right one.
                    middleRedPacketsView.redNoGet(5);
                } else if (status == 1) {
                    middleRedPacketsView.redCanGet();
                    if (!hasAutoOpenGetRedPage) {
                        hasAutoOpenGetRedPage = true;
                        NoviceOpenRedPacketsActivity.launch(getActivity(), 1);
                    }
                } else {
                    middleRedPacketsView.redAlreadyGet(money);
                }
                // The status is stored after the visuals change, so the click handlers always read
                // the latest server value.
                middleRedPacketsView.setStatus(status);
            } else if (type == 2) {
                if (status == 0) {
                    rightRedPacketsView.redNoGet(10);
                } else if (status == 1) {
                    rightRedPacketsView.redCanGet();
                    if (!hasAutoOpenGetRedPage) {
                        hasAutoOpenGetRedPage = true;
                        NoviceOpenRedPacketsActivity.launch(getActivity(),2);
                    }
                } else {
                    rightRedPacketsView.redAlreadyGet(money);
                }
                rightRedPacketsView.setStatus(status);
            } else if (type == 3) {
                // Status 0 shows the one-yuan entry and hides the left packet. Any other status
                // swaps them and shows the amount. The status is stored in either case, because
                // the middle and right tips and showNoviceDialog check it.
                if (status == 0) {
                    oneYuanGetView.setVisibility(View.VISIBLE);
                    leftRedPacketsView.setVisibility(View.GONE);
                } else {
                    oneYuanGetView.setVisibility(View.GONE);
                    leftRedPacketsView.redAlreadyGet(money);
                    leftRedPacketsView.setVisibility(View.VISIBLE);
                }
                leftRedPacketsView.setStatus(status);
            }
        }
    }

    /**
     * Earlier children are removed first, because this runs on every resume and refresh and would
     * otherwise add a second row of circles.
     */
    private void initTaskStepView(JSONObject dataObject) {
        if (dataObject == null) {
            return;
        }
        stepProcessLayout.removeAllViews();
        int taskCount = dataObject.optInt("task_num");

        try {
            // A toast appears only when task_num is greater than the value saved under this key,
            // and the new count is then saved. For example, saved 2 and task_num 3 gives a toast
            // and saves 3, and the next call with 3 shows nothing.
            if (taskCount > SPManager.getValue(this, "novice_task_success_tips")) {
                SPManager.saveValue(this, "novice_task_success_tips", taskCount);
                ToolDialog.ShowToast(this, "您已经完成第" + taskCount + "任务");
            }
            String taskCountStr = "" + taskCount;
            // The colour and size spans cover exactly the digits that follow the fixed prefix. For
            // a count of 12 they run from the prefix length to the prefix length plus 2.
            SpannableString spannableString = new SpannableString("完成当前页面任务领取红包奖励，你已完成 " + taskCountStr + " 个任务");
            ToolSpan.addForeColorSpan(spannableString, "完成当前页面任务领取红包奖励，你已完成 ".length(), "完成当前页面任务领取红包奖励，你已完成 ".length() + taskCountStr.length(), getResources().getColor(R.color.holo_orange_light));
            ToolSpan.addFontSpan(spannableString, "完成当前页面任务领取红包奖励，你已完成 ".length(), "完成当前页面任务领取红包奖励，你已完成 ".length() + taskCountStr.length(), Tools.dip2px(getActivity(), 18));
            taskTipsTv.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ten circles are placed by left margin. After a circle, left moves forward by size minus
        // 2dp for the connector, then by half of space for the next circle. That gives a pitch of
        // about 19 - 2 + 7.5 = 24.5dp, and each half-size connector overlaps both neighbouring
        // circles by about 2dp.
        int maxCount = 10;
        int size = Tools.dip2px(getActivity(), 19);
        int space = Tools.dip2px(getActivity(), 15);
        int left = 0;
        for (int i = 0; i < maxCount; i++) {
            if (i != 0) {
                left = left + space / 2;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = left;
            params.width = size;
            params.height = size;
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(params);
            tv.setText("" + (i + 1));
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER);

            // Circle i is filled when i is below taskCount. A count of 3 fills circles 1 to 3, and
            // any count of 10 or more fills all of them.
            if (i < taskCount) {
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setBackgroundResource(R.drawable.novice_exclusive_step_circle_selected);
            } else {
                tv.setTextColor(Color.parseColor("#a1dee5"));
                tv.setBackgroundResource(R.drawable.novice_exclusive_step_circle_normal);
            }
            stepProcessLayout.addView(tv);
            // Stopping after the tenth circle leaves 10 circles and 9 connectors, with no
            // connector trailing after the last circle.
            if (i >= maxCount - 1) {
                break;
            }

            left = left + size - Tools.dip2px(getActivity(), 2);
            int lineSize = size / 2;
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lineParams.leftMargin = left;
            lineParams.width = lineSize;
            lineParams.height = lineSize;
            lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ImageView lineIv = new ImageView(getActivity());
            lineIv.setScaleType(ImageView.ScaleType.FIT_XY);
            lineIv.setLayoutParams(lineParams);
            // A connector is selected only when the circles on both sides are done. With a count
            // of 3, the connectors after circles 1 and 2 are selected.
            if (i < taskCount - 1) {
                lineIv.setImageResource(R.drawable.novice_exclusive_step_line_selected);
            } else {
                lineIv.setImageResource(R.drawable.novice_exclusive_step_line_normal);
            }
            stepProcessLayout.addView(lineIv);
        }
    }

    /*******************************************************新手领取相关end********************************************************************/

    /*******************************************************新手Flipper相关start********************************************************************/

    private void requestFlipperList() {
        // A response that is not OK, an empty list or an error hides the ticker. The list is
        // cleared before it is refilled so that a refresh replaces the entries. The timer is never
        // restarted, and currentPosition wraps on the next step if the new list is shorter.
        NoviceExclusiveApi.requestFlipperList(UserInfo.getInstance().getAuth(), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                if (!ToolJson.isResponseOK(response)) {
                    flipperLayout.setVisibility(View.GONE);
                    return;
                }
                listFlipperInfo.clear();
                JSONArray listArray = ToolJson.formatJSONArray(response);
                if (listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject item = listArray.optJSONObject(i);
                        FlipperInfo info = new FlipperInfo();
                        info.setUid(item.optString("uid"));
                        info.setNickname(item.optString("nickname"));
                        info.setAvatar(item.optString("avatar"));
                        info.setTime(item.optString("time"));
                        info.setRemark(item.optString("remark"));
                        info.setMoney(item.optString("money"));
                        listFlipperInfo.add(info);
                    }
                    initTimer();
                    flipperLayout.setVisibility(View.VISIBLE);
                } else {
                    flipperLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                Log.i("Novice", "Novice = " + error);
                flipperLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * showSuccessPage runs on every successful callback before the response is checked. Group 0 of
     * the data array fills the horizontal row. Group 1 supplies only the grid title, and the grid
     * items come from requestQuickList.
     */
    private void requestTaskList() {
        showloadingPage();
        NoviceExclusiveApi.requestTaskList(UserInfo.getInstance().getAuth(), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                showSuccessPage();
                if (!ToolJson.isResponseOK(response)) {
                    gameLayout.setVisibility(View.GONE);
                    testLayout.setVisibility(View.GONE);
                    showErrorPage();
                    return;
                }

                JSONArray dataArray = ToolJson.formatJSONArray(response);
                gameTitleTv.setText(getTitle(dataArray, 0));
                final List<TaskItem> list = prase2ListTask(dataArray, 0);
                if (list.size() > 0) {
                    gameLayout.setVisibility(View.VISIBLE);
                    initGameTaskData(list);
                } else {
                    gameLayout.setVisibility(View.GONE);
                }

                testTitleTv.setText(getTitle(dataArray, 1));
                testLayout.setVisibility(View.VISIBLE);

                // This check overrides the visibility set above: when group 0 is empty, both
                // sections end up hidden and the error page is shown.
                if (list.size() == 0) {
                    gameLayout.setVisibility(View.GONE);
                    testLayout.setVisibility(View.GONE);
                    showErrorPage();
                }
            }

            @Override
            public void onError(String error) {
                showErrorPage();
                Log.i("Novice", "Novice = " + error);
                gameLayout.setVisibility(View.GONE);
                testLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds one TaskItem per entry of the group's "list" array and returns an empty list when the
     * index is out of range. A bonus of "3" becomes the right-hand text "+3元".
     */
    private List<TaskItem> prase2ListTask(JSONArray dataArray, int index) {
        List<TaskItem> list = new ArrayList<>();
        if (dataArray == null || index >= dataArray.length()) {
            return list;
        }
        JSONObject currentObject = dataArray.optJSONObject(index);
        JSONArray listArray = currentObject.optJSONArray("list");
        for (int c = 0; c < listArray.length(); c++) {
            TaskItem model = new TaskItem();
            JSONObject item = listArray.optJSONObject(c);
            model.id = item.optString("tasks_id");
            model.title = item.optString("name");
            model.rightStr = "+" + item.optString("bonus") + "元";
            model.iconUrl = item.optString("icon");
            model.jumpUrl = item.optString("jumpUrl");
            list.add(model);
        }
        return list;
    }

    /**
     * Returns an empty string when the data is null or has no group at the index.
     */
    private String getTitle(JSONArray dataArray, int index) {
        if (dataArray == null || index >= dataArray.length()) {
            return "";
        }
        JSONObject currentObject = dataArray.optJSONObject(index);
        return currentObject.optString("title");
    }

    /**
     * A new adapter in mode 0 is set on each call. Item clicks go through showNoviceDialog with
     * the same list, so the adapter positions match the list indexes.
     */
    private void initGameTaskData(final List<TaskItem> list) {
        TaskAdapter adapter = new TaskAdapter(getActivity(), list, 0);
        commonTaskRcv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showNoviceDialog(list, position);
            }
        });

    }

    /**
     * The Gson instance skips protected fields, so protected fields of TaskItem are never filled
     * from the JSON. If parsing fails, a toast is shown, taskItemList keeps its earlier content,
     * and the ad lists are still appended before the grid is rebuilt.
     */
    private void requestQuickList()  {
        TaskApi.reqTaskList(0, 20, "novice", new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                if (JSONUtils.isResponseOK(response)) {
                    try {
                        JSONObject jObj = JSONUtils.formatJSONObject(response);
                        String json = jObj.optString("data");
                        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PROTECTED).create();
                        List<TaskItem> list = gson.fromJson(json, new TypeToken<List<TaskItem>>()
                        {
                        }.getType());
                        taskItemList.clear();
                        taskItemList.addAll(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToolDialog.ShowToast(getActivity(), "JSON数据错误");
                    }
                    // Ad lists are appended in the order of the categories returned by AdHelper,
                    // and unknown category names are ignored.
                    List<String> listQuickCategory = AdHelper.getInstance(getActivity()).getCategoryList();
                    if (listQuickCategory != null && listQuickCategory.size() > 0) {
                        for (int i = 0; i < listQuickCategory.size(); i++) {
                            String category = listQuickCategory.get(i);
                            if ("youmi".equals(category)) {//有米
                                addAdListToTaskList(AdHelper.getInstance(getActivity()).getYouMiList());
                            } else if ("zhongyi".equals(category)) {//中亿
                                addAdListToTaskList(AdHelper.getInstance(getActivity()).getZhongYiList());
                            } else if ("diancai".equals(category)) {//点彩
                                addAdListToTaskList(AdHelper.getInstance(getActivity()).getDianCaiList());
                            }
                        }
                    }
                    initTestTaskData(taskItemList);
                } else {
                    ToolDialog.ShowToast(getActivity(),
                            JSONUtils.getMessage(response));
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }

    /**
     * A list whose items are all already present, judged by TaskItem equality, is not added again,
     * so repeated loads do not duplicate it. An empty list is never added. A partly overlapping
     * list is appended whole.
     */
    private void addAdListToTaskList(List<TaskItem> list) {
        //先判断是否已经包含
        if (!taskItemList.containsAll(list)) {
            taskItemList.addAll(list);
        }
    }

    /**
     * The adapter is built in mode 1 over the list it is given. requestQuickList passes
     * taskItemList itself.
     */
    private void initTestTaskData(final List<TaskItem> list) {
        TaskAdapter adapter = new TaskAdapter(getActivity(), list, 1);
        testRcv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showNoviceDialog(list, position);
            }
        });
    }

    /**
     * While the one-yuan withdrawal is unfinished (left status 0), a two-button dialog is shown
     * instead of the task. Its first button opens OneYuanTaskActivity and its second has an empty
     * listener. Otherwise the item at position is passed to AdHelper to start the task.
     */
    private void showNoviceDialog(final List<TaskItem> list, final int position) {
        if (leftRedPacketsView != null && leftRedPacketsView.getStatus() == 0) {
            ToolDialog.showTwoBtnDialog(getActivity(), "亲，您需要先完成新手一元提现的任务才能参与哦！", "现在就去", "取消", new ToolDialog.IDialogOkOnlickListener() {
                @Override
                public void onclick(View v) {
                    OneYuanTaskActivity.gotoActivity(getActivity());
                }
            }, new ToolDialog.IDialogNOonlickListener() {
                @Override
                public void onclick(View v) {
                }
            });
            return;
        }
        final TaskItem model = list.get(position);
        AdHelper.getInstance(getActivity()).startTaskDetail(getActivity(), model);
    }

    /**
     * The first tick fires after 10 ms and then every 4000 ms. TimerTask.run executes on the
     * timer's own thread, so it only posts to the handler and leaves the view work to
     * startFlipper.
     */
    private void initTimer() {
        // A refresh keeps the running schedule.
        if (timer != null) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 10, 4000);
    }

    /**
     * The index wraps to 0 at the end of the list. With three entries, position 2 becomes 3 and
     * then 0.
     */
    private void startFlipper() {
        if (listFlipperInfo.size() == 0) {
            return;
        }
        currentPosition++;
        if (currentPosition >= listFlipperInfo.size()) {
            currentPosition = 0;
        }
        currentFlipperInfo = listFlipperInfo.get(currentPosition);

        // The front card moves from 0 up to -70dp over 1000 ms and gets the new entry when it
        // ends. The behind card gets the new entry when it starts and rises from +70dp to 0 over
        // 800 ms. Because each animator starts from a fixed value, the front card returns to 0 on
        // the next step, still showing the previous entry.
        int size = Tools.dip2px(getActivity(), 70);
        ObjectAnimator animator = translateAnimation(frontFlipperLayout, 0, -size, 1000, new OvershootInterpolator(), new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                changeFlipperData(behindVh, currentFlipperInfo);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                changeFlipperData(frontVh, currentFlipperInfo);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        ObjectAnimator animator1 = translateAnimation(behindFlipperLayout, size, 0, 800, new OvershootInterpolator(), null);
        animator1.start();

        // The money labels move on their own: the front label drops from -70dp to 0 with a bounce
        // and takes the new amount when it starts. The behind label slides down to +70dp and takes
        // the amount when it ends.
        ObjectAnimator animator2 = translateAnimation(frontVh.moneyTv, -size, 0, 1000, new BounceInterpolator(), new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (currentFlipperInfo != null) {
                    frontVh.moneyTv.setText("+" + currentFlipperInfo.getMoney() + "元");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentFlipperInfo != null) {
                    behindVh.moneyTv.setText("+" + currentFlipperInfo.getMoney() + "元");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator2.start();

        ObjectAnimator animator3 = translateAnimation(behindVh.moneyTv, 0, size, 800, new OvershootInterpolator(), null);
        animator3.start();
    }

    /**
     * An empty nickname, or the literal text "null", is replaced by the fixed fallback name. The
     * nickname, remark and time pass through Html.fromHtml, and the avatar is loaded by
     * ImageLoader.
     */
    private void changeFlipperData(ViewHolder holder, FlipperInfo info) {
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getNickname()) && !"null".equals(info.getNickname())) {
            holder.nameTv.setText(Html.fromHtml(info.getNickname()));
        } else {
            holder.nameTv.setText("手游赚新用户");
        }
        holder.oneWordTv.setText(Html.fromHtml(info.getRemark()));
        holder.timeTv.setText(Html.fromHtml(info.getTime()));

        ImageLoader.getInstance().displayImage(info.getAvatar(), holder.headerImgIv, ImageLoderConfigUtils.getOptions());
    }

    /**
     * Animates translationY from startY to endY in pixels. Every animator is recorded in
     * listAnimator, and the listener is optional.
     */
    private ObjectAnimator translateAnimation(View view, int startY, int endY, long duration, Interpolator interpolator, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        animator.setInterpolator(interpolator);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setDuration(duration);
        listAnimator.add(animator);
        return animator;
    }

    /*******************************************************新手Flipper相关end********************************************************************/

    public static void launch(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a context that is not an
        // activity.
        Intent intent = new Intent(context, NoviceExclusiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestRedStatus();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        for (ObjectAnimator animator : listAnimator) {
            animator.cancel();
        }
        listAnimator.clear();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenRedEvent event) {
        if (event.type == 1) {
            middleRedPacketsView.setVisibility(View.VISIBLE);
        } else {
            rightRedPacketsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one ticker card's views. moneyTv is assigned separately in initFlipperLayout, not by
     * initFlipperViewHolder.
     */
    private class ViewHolder {
        public CircleImageView1 headerImgIv;
        public TextView nameTv;
        public TextView oneWordTv;
        public TextView timeTv;
        public TextView moneyTv;
    }

    /**
     * Created at the end of onCreate and used only by the click handlers to show tips beside the
     * tapped view.
     */
    TipsPopupWindow tipsPopWindows;
}
