/*
 * Shows the invite screen for the logged-in user: summary counts and earnings, the invite code,
 * links to help pages and records, and a carousel of award records. onResume drives loading: when
 * the uid differs from the one last loaded it requests the summary and the award records, and it
 * fetches an invite code whenever the stored one is empty or "0". A reply with records resets
 * index and starts a background thread that sends a SWITCHOVER message every 4 seconds to handler,
 * whose handleMessage calls switchover to animate the next record into the front and behind cards.
 * listItem and index are the state shared by the request reply, the ticks and the animation
 * listeners. onDestroy clears the list and sets isScroll false, which ends the thread's loop.
 */
package com.melvilia.zuan.module.request;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import org.xutils.common.util.DensityUtil;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.share.ToolShare;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.CircleImageView1;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.request.entity.AwardRecordItem;
import com.melvilia.zuan.module.taskdetail.TaskDetailUtils;
import com.melvilia.zuan.module.taskhall.activitywar.ActivityWarActivity;
import com.melvilia.zuan.module.taskhall.advert.ActAdvertList;
import com.melvilia.zuan.module.taskhall.shoututask.ShouTuTaskActivity;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShituActivity extends BaseActivity {

    /**
     * Message code the ticker thread sends to handler; handleMessage answers it by calling
     * switchover.
     */
    public static final int SWITCHOVER = 1;
    private View shoutuLayout;
    private View behindLayout;
    private View frontLayout;
    private View shareLayout;
    private View whyShoutuLayout;
    private View howShouttuLayout;
    private View fastShoutuLayout;
    private View shoutuRecordLayout;
    private View awardRecordLayout;
    private View copyShouTuCodeLayout;
    private TextView copyInviteCode;
    private View awardsInstructionLayout;
    private TextView loadPlayerInfo;

    private TextView frontTotalMoney;
    private TextView behindTotalMoney;
    private TextView expend;
    /**
     * Award records shown by the carousel. Each non-empty requestRecord reply replaces the whole
     * list, and it is cleared in onDestroy and on a uid change; index points into it.
     */
    private List<AwardRecordItem> listItem = new ArrayList<>();
    private View carrouselLayout;
    /**
     * Position in listItem of the record being shown. It is set to -1 before a fresh list so that
     * the first increment in switchover lands on 0.
     */
    private int index;
    public View root;
    private CircleImageView1 head1;
    private TextView username1;
    private TextView time1;
    private TextView taskname1;
    private TextView money1;
    private TextView tudi1;
    private TextView tudi2;
    private CircleImageView1 head2;
    private TextView username2;
    private TextView time2;
    private TextView taskname2;
    private TextView money2;
    private TextView totalMyMoney;
    private TextView studentNum;
    private TextView grandeNum;
    private TextView todayShoutuNum;
    private View todayShoutuLayout;

    private View noLoginLayout;
    private TextView tips;
    private TextView login;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View todayIncomeLayout;
    private TextView todayInCome;
    /**
     * Uid that the summary and records were last requested for. Because it starts as the empty
     * string, the first logged-in onResume loads them; later resumes load again only when the uid
     * changes.
     */
    private String userId = "";
    private TextView unreadMessageCount;
    private ImageView messageIcon;
    private TextView inviteFriendTipsTv;

    /**
     * Inflates the layout, then looks up the views and wires their listeners. No data is requested
     * here; that happens in onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mater_apprentice);

        initView(root);
        initCarrouselLayout();

    }

    /**
     * Binds the views and sets a click listener on each entry. Most handlers log an EventUtils
     * event and then open another screen, a web page or a dialog. The pull-to-refresh listener
     * calls requestShiTuData(true), which stops the spinner in both its success and its error
     * path.
     */
    private void initView(View v) {

        // The title bar gets a back button and a right-hand action that only logs an event;
        // onResume shows or hides that action according to the login state.
        TitleBarManager.newInstance(getActivity()).setRootView(v)
                .setTitle("邀请好友")
                .setStatusBarColor()
                .setBack()
                .setRight(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventUtils.onEvent(getActivity(), "shitu_msg");
                    }
                });

        shoutuLayout = findViewById(R.id.shoutu_task_layout);
        behindLayout = findViewById(R.id.behind_parent);
        frontLayout = findViewById(R.id.front_parent);
        shareLayout = findViewById(R.id.share_layout);
        whyShoutuLayout = findViewById(R.id.layout_why_shoutu);
        howShouttuLayout = findViewById(R.id.layout_ruheshoutu);
        fastShoutuLayout = findViewById(R.id.fast_shoutu_layout);
        shoutuRecordLayout = findViewById(R.id.shoutu_record_layout);
        awardRecordLayout = findViewById(R.id.award_record_layout);
        copyShouTuCodeLayout = findViewById(R.id.copy_shou_tu_code_layout);
        awardsInstructionLayout = findViewById(R.id.awards_instruction_layout);


        frontTotalMoney = (TextView) findViewById(R.id.front_total_money1);
        behindTotalMoney = (TextView) findViewById(R.id.behind_total_money1);
        loadPlayerInfo = (TextView) findViewById(R.id.load_player_info);
        expend = (TextView) findViewById(R.id.expend);
        carrouselLayout = findViewById(R.id.carrousel_layout);

        totalMyMoney = (TextView) findViewById(R.id.total_my_money);
        studentNum = (TextView) findViewById(R.id.student_num);
        grandeNum = (TextView) findViewById(R.id.grand_num);
        todayShoutuNum = (TextView) findViewById(R.id.today_shoutu_num);
        todayShoutuLayout = findViewById(R.id.today_layout);

        noLoginLayout = findViewById(R.id.no_login_layout);
        tips = (TextView) findViewById(R.id.tv_tips);
        login = (TextView) findViewById(R.id.refresh);

        todayInCome = (TextView) findViewById(R.id.today_in_come);
        todayIncomeLayout = findViewById(R.id.today_income_layout);
        copyInviteCode = (TextView) findViewById(R.id.copy_invite_code);
        unreadMessageCount = (TextView) findViewById(R.id.message_unread_count);

        messageIcon = (ImageView) findViewById(R.id.shoutu_task_img);
        // The icon gets its drawable but stays hidden, and onResume keeps it GONE in both login
        // states.
        messageIcon.setBackgroundResource(R.drawable.chat_message_icon);
        inviteFriendTipsTv = (TextView) findViewById(R.id.invite_friend_tips_tv);
        messageIcon.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // The spinner scales in and comes to rest 30dp below the top of the layout.
        swipeRefreshLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(30));
        swipeRefreshLayout.setSize(1);//1小圈，0大圈
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        //我的收徒
        shoutuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShouTuTaskActivity.gotoActivity(getActivity());
            }
        });

        //推广
        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "shitu_share");
                ToolShare.ItemShare itemShare = new ToolShare.ItemShare();
                // The share keeps the default logo from ItemShare unless the user has a non-empty
                // avatar URL.
                String logo = UserInfo.getInstance().getAvatar();
                if (!TextUtils.isEmpty(logo)){
                    itemShare.url_logo = logo;
                }
                ToolShare toolShare = new ToolShare(getActivity(), itemShare);
                toolShare.showAsDropDown();
            }

        });

        //复制收徒码
        copyShouTuCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "shitu_copy_invite_code");
                // An empty code and "0" both count as missing. requestInviteCode(true) then shows
                // a loading dialog and a toast and stores the code it receives, so a second tap
                // copies that code.
                if (TextUtils.isEmpty(UserInfo.getInstance().getExpand()) || "0".equals(UserInfo.getInstance().getExpand())) {//没有邀请码
                    requestInviteCode(true);
                } else {
                    ToolDialog.ShowToast(getActivity(), "复制邀请码成功");
                    ClipboardManager cmb = (ClipboardManager) getActivity()
                            .getSystemService(Activity.CLIPBOARD_SERVICE);
                    //将邀请码复制到剪切板
                    cmb.setText(UserInfo.getInstance().getExpand());
                }
            }
        });
        //收徒收益规则说明
        awardsInstructionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolDialog.showOneBtnDialog(getString(R.string.shou_tu_shuo_ming), getActivity(), "确定", new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View view) {

                    }
                });
                ToolDialog.showTwoBtnDialog(new SpannableString(getString(R.string.shou_tu_shuo_ming)), getActivity(), "温馨提示", "确定", "奖励记录", new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View view) {

                    }
                }, new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AwardRecordActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
        //收徒有什么用
        whyShoutuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "shitu_shoutu_benefit");
                // Passing false makes startToWebViewActivity append isHideTitle=1 to the page URL.
                startToWebViewActivity("收徒有什么用？", HttpUrl.getInstance().getUrl(1024), false);
            }
        });
        //如何收徒
        howShouttuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "shitu_shoutu_strategy");
                startToWebViewActivity("如何收徒", HttpUrl.getInstance().getUrl(1025), false);
            }
        });
        //收徒快速推广宣传
        fastShoutuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "shitu_shoutu_publicity");
                String url = HttpUrl.getInstance().getUrl(1026);
                // The page URL carries a "[requestCode]" placeholder that is replaced with the
                // current invite code. Passing true keeps the title bar, so no isHideTitle flag is
                // added.
                url = url.replace("[requestCode]", UserInfo.getInstance().getExpand());
                startToWebViewActivity("收徒推广宣传语", url, true);
            }
        });
        //收徒记录
        shoutuRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActShoutuRecodList.launch(getActivity());
            }
        });

        awardRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AwardRecordActivity.class);
                // The uid is passed as a string extra; concatenating with "" turns any value into
                // text, and null becomes "null".
                intent.putExtra("uid", UserInfo.getInstance().getUid() + "");
                startActivity(intent);
                EventUtils.onEvent(getActivity(), "shitu_awards_record");
            }
        });

        // The no-login panel's button opens the login screen. When the user returns, onResume sees
        // the new uid and loads the data.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActLogin.class);
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestShiTuData(true);
            }
        });


        View testLayout = findViewById(R.id.test_layout);
        testLayout.setVisibility(View.GONE);

        testLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivityWarActivity.class);
                startActivity(intent);
            }
        });

        String html = "你能<font color='red'>永久获得</font>徒弟徒孙的分成，获得徒弟的<font color='red'>20%</font>，徒孙的<font color='red'>10%</font>";
        inviteFriendTipsTv.setText(Html.fromHtml(html));

    }

    /**
     * Looks up the two carousel cards: views named with 1 belong to the front card and views named
     * with 2 to the behind card. money1 and money2 use the same ids as frontTotalMoney and
     * behindTotalMoney, so each pair refers to a single view.
     */
    private void initCarrouselLayout() {
        head1 = (CircleImageView1) findViewById(R.id.front_header_img);
        head2 = (CircleImageView1) findViewById(R.id.behind_head_img);
        username1 = (TextView) findViewById(R.id.front_username);
        username2 = (TextView) findViewById(R.id.behind_username);
        time1 = (TextView) findViewById(R.id.front_time);
        time2 = (TextView) findViewById(R.id.behind_time);
        taskname1 = (TextView) findViewById(R.id.front_task);
        taskname2 = (TextView) findViewById(R.id.behind_task);
        tudi1 = (TextView) findViewById(R.id.front_tudi);
        tudi2 = (TextView) findViewById(R.id.behind_tudi);
        money1 = (TextView) findViewById(R.id.front_total_money1);
        money2 = (TextView) findViewById(R.id.behind_total_money1);
    }

    /**
     * Fetches the user's invite summary with the auth token and fills in the totals; isRefresh
     * only decides whether a result toast appears. award and daysincome are integers passed
     * through AwardRecordItem.fortmatMoney before display, while the two head counts are shown as
     * raw strings with 人 appended.
     */
    private void requestShiTuData(final boolean isRefresh) {

        Map<String, String> params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        ToolHttp.doget(params, HttpUrl.getInstance().getUrl(1042), new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                if (isRefresh) {
                    ToolDialog.ShowToast(getActivity(), "刷新成功");
                }
                // The spinner is stopped before the response is checked, so a reply that is not OK
                // still ends the refresh.
                swipeRefreshLayout.setRefreshing(false);
                if (ToolJson.isResponseOK(json)) {
                    JSONObject dataJson = ToolJson.formatJSONDataObject(json);
                    // Only totalMyMoney is checked for null; the other views in this block are set
                    // on the basis that they were found along with it.
                    if (totalMyMoney != null) {
                        totalMyMoney.setText(AwardRecordItem.fortmatMoney(dataJson.optInt("award")) + "元");
                        studentNum.setText(dataJson.optString("apprentice_amount") + "人");
                        grandeNum.setText(dataJson.optString("amount") + "人");
                        // optInt yields 0 for a missing or non-numeric field, which hides the
                        // today row. For example, dayscount 3 shows "3" and makes the row visible.
                        int dayscount = dataJson.optInt("dayscount");
                        if (dayscount > 0) {
                            todayShoutuNum.setText(dayscount + "");
                            todayShoutuLayout.setVisibility(View.VISIBLE);
                        } else {
                            todayShoutuLayout.setVisibility(View.GONE);
                        }
                        int daysincome = dataJson.optInt("daysincome");
                        if (daysincome > 0) {
                            todayInCome.setText(AwardRecordItem.fortmatMoney(daysincome));
                            todayIncomeLayout.setVisibility(View.VISIBLE);
                        } else {
                            todayIncomeLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A reply that is not OK hides only the today-count row and leaves any earlier
                    // totals on screen.
                    todayShoutuLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msg) {
                if (isRefresh) {
                    ToolDialog.ShowToast(getActivity(), "刷新失败，请稍后再试");
                }
                swipeRefreshLayout.setRefreshing(false);
                todayShoutuLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches up to 30 award records for the current uid; a non-empty reply restarts the carousel.
     */
    private void requestRecord() {
        // Requests a page size of 30, with the current uid sent as ruid.
        Map<String, String> params = new HashMap<>();
        String auth = UserInfo.getInstance().getAuth();
        params.put("ruid", UserInfo.getInstance().getUid());
        params.put("pagesize", "30");
        ToolHttp.doget(params, HttpUrl.getInstance().getUrl(1041), new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                Log.i("json", "onSucess = " + json);
                if (ToolJson.isResponseOK(json)) {
                    List<AwardRecordItem> list = prase2List(json);
                    // An empty list hides the carousel, whether it comes from an empty array or a
                    // body with no array, and leaves the old listItem and index untouched.
                    if (list.size() == 0) {
                        carrouselLayout.setVisibility(View.GONE);
                    } else {
                        // The next tick advances to record 0.
                        index = -1;
                        listItem.clear();
                        listItem.addAll(list);
                        // switchoverThread starts a ticker only if none is running. A reload
                        // during rotation therefore keeps the existing 4-second rhythm, and the
                        // next tick shows record 0 of the new list.
                        switchoverThread();
                        carrouselLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    carrouselLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msg) {
                carrouselLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Converts the response's array into items one by one. A missing array yields an empty list
     * rather than null, which requestRecord reads as having no records.
     */
    private List<AwardRecordItem> prase2List(String json) {
        JSONArray jsonArray = ToolJson.formatJSONArray(json);
        List<AwardRecordItem> itemList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                itemList.add(AwardRecordItem.prase2Json(jsonArray.optJSONObject(i)));
            }
        }
        return itemList;
    }

    /**
     * Advances the carousel by one record on every SWITCHOVER tick. When index reaches the last
     * position (size - 1), requestRecord() loads the records again; its reply starts them over
     * from record 0.
     */
    private void switchover() {
        // Example with 30 records: ticks move index from -1 through 0 up to 29. At 29 the reload
        // is sent, and this call still animates record 29 unless the reply resets index first.
        // With a single record the reload fires on every tick, because 0 equals size - 1.
        index++;
        if (index == listItem.size() - 1) {
            requestRecord();
        }
        // Both sets slide their view down by its own full height (0 to 1.0 of self on the y axis).
        // The card slide takes 800ms with an overshoot, and the amount slide takes 1000ms with a
        // bounce.
        AnimationSet translateAnimation = new AnimationSet(true);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation1.setDuration(800);
        translateAnimation.addAnimation(translateAnimation1);
        translateAnimation.setInterpolator(new OvershootInterpolator());


        AnimationSet translateAnimation2 = new AnimationSet(true);
        TranslateAnimation translateAnimation3 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation3.setDuration(1000);
        translateAnimation2.addAnimation(translateAnimation3);
        translateAnimation2.setInterpolator(new BounceInterpolator());


        // The card animation fills the behind card when it starts and the front card when it ends,
        // so once the slide finishes the front card shows the record the behind card carried
        // during it.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Guards against an index outside the list. The list can be cleared in onDestroy
                // or on a user change, or replaced by a reload (index -1), between the tick and
                // this callback.
                if (index >= 0 && index < listItem.size()) {
                    final AwardRecordItem record = listItem.get(index);
                    username2.setText(record.getNickName());
                    Map<String, Object> map = AwardRecordItem.formatCreateTime(record.getCreatedTime());
                    // formatCreateTime returns a map: a "type" of 0 paints the time red and any
                    // other value paints it grey, and "time" holds the label text.
                    if ((int) map.get("type") == 0) {
                        time2.setTextColor(getResources().getColor(R.color.tool_red));
                    } else {
                        time2.setTextColor(getResources().getColor(R.color.theme_grey_textcolor));
                    }
                    time2.setText(String.valueOf(map.get("time")));

                    ImageLoader.getInstance().displayImage(record.gettAvatar(), head2, ImageLoderConfigUtils.getOptions());
                    // A relations value of 0 picks the 徒弟 label and colour; any other value picks
                    // 徒孙.
                    if (record.getRelations() == 0) {
                        tudi2.setText("徒弟");
                        tudi2.setTextColor(getResources().getColor(R.color.tuidi_color));
                    } else {
                        tudi2.setText("徒孙");
                        tudi2.setTextColor(getResources().getColor(R.color.tuisun_color));
                    }
                    // Html.fromHtml renders the task name in green after the fixed prefix.
                    Spanned tasknameTxt = Html.fromHtml("完成任务<font color='#00bb00'>" + record.getTaskName() + "</font>");
                    taskname2.setText(tasknameTxt);
                    // Hides the loading text once a first record is shown; this class never makes
                    // it visible again.
                    loadPlayerInfo.setVisibility(View.GONE);
                    // The card's click listener reads this tag. Until the first callback stores a
                    // record the tag is null, and a click does nothing.
                    behindLayout.setTag(record);//跳转任务详情界面
                    head2.setTag(record);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the same guard as in onAnimationStart, checked again because the list
                // can change while the slide runs.
                if (index >= 0 && index < listItem.size()) {
                    AwardRecordItem record = listItem.get(index);
                    username1.setText(record.getNickName());//用户名
                    Map<String, Object> map = AwardRecordItem.formatCreateTime(record.getCreatedTime());
                    if ((int) map.get("type") == 0) {//时间（今天显示红）
                        time1.setTextColor(getResources().getColor(R.color.tool_red));
                    } else {
                        time1.setTextColor(getResources().getColor(R.color.theme_grey_textcolor));
                    }
                    time1.setText(String.valueOf(map.get("time")));

                    ImageLoader.getInstance().displayImage(record.gettAvatar(), head1, ImageLoderConfigUtils.getOptions());//头像
                    if (record.getRelations() == 0) {
                        tudi1.setText("徒弟");
                        tudi1.setTextColor(getResources().getColor(R.color.tuidi_color));
                    } else {
                        tudi1.setText("徒孙");
                        tudi1.setTextColor(getResources().getColor(R.color.tuisun_color));
                    }
                    Spanned tasknameTxt = Html.fromHtml("完成任务<font color='#00bb00'>" + record.getTaskName() + "</font>");
                    taskname1.setText(tasknameTxt);//任务名
                    frontLayout.setTag(record);//跳转到任务详情界面
                    head1.setTag(record);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The listeners are set again on every tick. Each one reads the record from its view's
        // tag, so a click acts on whatever record that card last showed. awardType 0 opens the
        // advert list; any other type opens the task details only when taskId is non-empty.
        frontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                AwardRecordItem itemData = (AwardRecordItem) v.getTag();
                //跳转到广告界面
                if (itemData.getAwardType() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActAdvertList.class);
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(itemData.getTaskId())) {
                        TaskDetailUtils.gotoDetailActivity(getActivity(), itemData.getTaskId(), itemData.taskstypes, itemData.getJumpUrl());
                    }
                }
            }
        });
        behindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                AwardRecordItem itemData = (AwardRecordItem) v.getTag();
                //跳转到广告界面
                if (itemData.getAwardType() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActAdvertList.class);
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(itemData.getTaskId())) {
                        TaskDetailUtils.gotoDetailActivity(getActivity(), itemData.getTaskId(), itemData.taskstypes, itemData.getJumpUrl());
                    }
                }
            }
        });
        head1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                AwardRecordItem itemData = (AwardRecordItem) v.getTag();
            }
        });
        head2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                AwardRecordItem itemData = (AwardRecordItem) v.getTag();
            }
        });
        //数字滑动动画

        translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The amount listener mirrors the card listener: it sets the behind amount at the
                // start and the front amount at the end, using the same index guard.
                if (index >= 0 && index < listItem.size()) {
                    AwardRecordItem record = listItem.get(index);
                    money2.setText("+ " + record.getMoney() + "元");
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (index >= 0 && index < listItem.size()) {
                    AwardRecordItem record = listItem.get(index);
                    money1.setText("+ " + record.getMoney() + "元");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The one card animation is started on both card views, and the one amount animation on
        // both amount views, so each pair moves in step.
        frontLayout.startAnimation(translateAnimation);
        behindLayout.startAnimation(translateAnimation);
        frontTotalMoney.startAnimation(translateAnimation2);
        behindTotalMoney.startAnimation(translateAnimation2);

    }

    /**
     * Cleared in onDestroy; the ticker loop checks it before sending each message.
     */
    private boolean isScroll = true;

    /**
     * Created on the thread that builds the activity. handleMessage, and with it switchover and
     * its view updates, runs there even though the ticks come from the ticker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SWITCHOVER:
                    switchover();
                    break;
            }
        }

    };

    /**
     * The running ticker, or null when none is running; switchoverThread checks it so that a
     * second ticker is not started.
     */
    Thread thread;

    /**
     * Starts the ticker if none is running. The loop sends a tick first and then sleeps 4000ms, so
     * the first record appears at once and each following one 4 seconds later. It exits when
     * isScroll turns false or the user is no longer logged in, then clears thread so that a later
     * call can start a new one.
     */
    private void switchoverThread() {
        if (thread == null) {

            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isScroll && UserInfo.getInstance().isLogin()) {
                        handler.sendEmptyMessage(SWITCHOVER);
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    thread = null;
                }
            });
            thread.start();
        }
    }

    /**
     * Appends the title as a query parameter, using "?" or "&" depending on whether the URL
     * already has a query, and adds isHideTitle=1 when the title bar should be hidden. Example: a
     * base URL with no query, title X and isShowTitlebar false becomes base?title=X&isHideTitle=1.
     * An empty or null url is passed on unchanged.
     */
    private void startToWebViewActivity(String title, String url, boolean isShowTitlebar) {

        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url + "&title=" + title;
            } else {
                url = url + "?title=" + title;
            }

            if (!isShowTitlebar) {
                url = url + "&isHideTitle=1";
            }
        }
        PageJumpUtils.jumpByUrl(getActivity(), url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the list makes pending animation callbacks skip their updates. Setting isScroll
        // false ends the ticker loop once its current sleep is over.
        listItem.clear();
        isScroll = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so a login or account switch made on another screen
        // is picked up here.
        boolean isLogin = UserInfo.getInstance().isLogin();
        if (!isLogin) {
            noLoginLayout.setVisibility(View.VISIBLE);
            tips.setText("您还木有登录哦");
            login.setText("马上去登录");

            messageIcon.setVisibility(View.GONE);
            TitleBarManager.newInstance(getActivity()).setRootView(root).setRightVisible(View.GONE);
        } else {
            messageIcon.setVisibility(View.GONE);


            noLoginLayout.setVisibility(View.GONE);
            String uid = UserInfo.getInstance().getUid();
            // Only a uid change triggers the summary and record requests. The list is cleared
            // first, so pending callbacks for the previous user's records find nothing to show.
            if (!userId.equals(uid)) {
                requestShiTuData(false);
                listItem.clear();
                requestRecord();
                userId = uid;
            }
            // The invite labels are redrawn on every resume so that they follow the current value
            // in UserInfo.
            initInviteData();

            if (TextUtils.isEmpty(UserInfo.getInstance().getExpand()) || "0".equals(UserInfo.getInstance().getExpand())) {
                // A silent fetch: passing false skips the loading dialog and the toast.
                requestInviteCode(false);
            }

            updateUnreadLabel();
            TitleBarManager.newInstance(getActivity()).setRootView(root).setRightVisible(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        boolean isLogin = UserInfo.getInstance().isLogin();
    }

    /**
     * Empty and "0" both count as having no code. In that case the labels offer to fetch one;
     * otherwise they show the code and offer to copy it.
     */
    private void initInviteData() {

        if (TextUtils.isEmpty(UserInfo.getInstance().getExpand()) || "0".equals(UserInfo.getInstance().getExpand())) {
            expend.setText("邀请码");
            copyInviteCode.setText("点击获取");
        } else {
            expend.setText(formatExpend(UserInfo.getInstance().getExpand()));
            copyInviteCode.setText("复制邀请码");
        }
    }

    private String formatExpend(String inviteCode) {
        return inviteCode;
    }

    /**
     * Posts a request for an invite code with the auth token and the Constants.ENCRYPT parameter.
     * On an OK reply the "code" field is stored in UserInfo and the labels are redrawn. When
     * isClickButton is true, a loading dialog is shown before the request and dismissed with a
     * toast in both outcomes; on success the toast shows the response message even when the reply
     * is not OK.
     */
    private void requestInviteCode(final boolean isClickButton) {
        Log.i("json", "我的邀请码 = " + UserInfo.getInstance().getExpand());
        Map<String, String> params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        if (isClickButton) {
            ToolDialog.showLoadingDialog(getActivity(), "正在获取邀请码...");
        }
        ToolHttp.dopost(params, HttpUrl.getInstance().getUrl(1060), new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                Log.i("json", "获取邀请码成功返回数据 = " + json);
                if (ToolJson.isResponseOK(json)) {
                    JSONObject dataJson = ToolJson.formatJSONObject(json);
                    // optString gives "" for a missing code, which initInviteData treats as no
                    // code, so the next resume requests it again.
                    UserInfo.getInstance().setExpand(dataJson.optString("code"));
                    initInviteData();
                }

                if (isClickButton) {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(json));
                    ToolDialog.dismissDialog();
                }

            }

            @Override
            public void onError(String msg) {
                Log.i("json", "获取邀请码失败返回数据 = " + msg);
                if (isClickButton) {
                    ToolDialog.ShowToast(getActivity(), "获取验证码失败，请稍后再试");
                    ToolDialog.dismissDialog();
                }
            }
        });
    }

    /**
     * 刷新ui界面现实未读消息数
     */
    public void refreshUIWithMessage() {
        // Returns early when there is no activity or it is finishing. Otherwise the update is
        // posted to the UI thread, so this method can be called from any thread.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUnreadLabel();
            }
        });
    }

    public void updateUnreadLabel() {
    }

    /**
     * Opens the screen only if isLoginWithDialog returns true; otherwise nothing is started.
     */
    public static void launch(Activity activity) {
        if (UserInfo.getInstance().isLoginWithDialog(activity)) {
            Intent intent = new Intent(activity, ShituActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

}
