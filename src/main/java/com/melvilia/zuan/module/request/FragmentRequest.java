/*
 * Shows the invite-friends page for the logged-in user: account totals, the invite code, links to
 * help pages and sharing, and a carousel that slides through recent reward records. onCreateView
 * builds and wires the view once and then reuses it. onResume checks login and, when the user id
 * differs from the last one loaded, fetches the totals through requestShiTuData and the record
 * list through requestRecord. A successful record fetch fills listItem and starts a background
 * loop that posts SWITCHOVER to handler every 4 seconds; each message runs switchover, which
 * advances index and animates that record into the two stacked cards. The invite code is kept in
 * UserInfo's expand value, fetched when it is empty or "0", and shown through initInviteData.
 */
package com.melvilia.zuan.module.request;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Keeps its inflated view in root for the fragment's whole life, so every view field bound in
 * initView and initCarrouselLayout stays valid across view recreations. The carousel state
 * (listItem, index, thread, isScroll) is shared by the loop's messages and the network callbacks.
 */
public class FragmentRequest extends Fragment {

    //收徒手机端首页，收徒规则等
    private View shoutuLayout;
    /**
     * The two stacked carousel cards. The behind card gets the next record when a slide starts and
     * the front card gets the same record when it ends. Each card keeps its record in its tag for
     * the click handlers.
     */
    private View behindLayout;
    private View frontLayout;
    private View shareLayout;
    private View whyShoutuLayout;
    private View howShouttuLayout;
    /**
     * Uses the same view ids as money1 and money2 in initCarrouselLayout, so both pairs of fields
     * point to the same TextViews. These references start the money animation and those set the
     * amount text.
     */
    private TextView frontTotalMoney;
    private TextView behindTotalMoney;

    private SwipeRefreshLayout swipeRefreshLayout;

    //快速收徒相关布局
    private View fastShoutuLayout;
    //收徒量相关
    private View shoutuRecordLayout;
    //奖励记录相关
    private View awardRecordLayout;
    /**
     * Hidden the first time a record is placed into the behind card.
     */
    private TextView loadPlayerInfo;

    private View copyShouTuCodeLayout;
    private View awardsInstructionLayout;
    /**
     * Shows either the invite code or a placeholder label, as chosen by initInviteData.
     */
    private TextView expend;

    //轮播图
    private View carrouselLayout;

    /**
     * Message code the loop thread posts to handler; it is the only what value handleMessage acts
     * on.
     */
    public static final int SWITCHOVER = 1;

    private TextView totalMyMoney;
    private TextView studentNum;
    private TextView grandeNum;
    private TextView todayShoutuNum;

    /**
     * Visible only while the server reports more than zero apprentices for today.
     */
    private View todayShoutuLayout;

    private View noLoginLayout;
    private TextView tips;
    private TextView login;

    //左侧
    private CircleImageView1 head1;
    private TextView username1;
    private TextView time1;
    private TextView taskname1;
    private TextView tudi1;
    private TextView money1;

    //右侧
    private CircleImageView1 head2;
    private TextView username2;
    private TextView time2;
    private TextView taskname2;
    private TextView tudi2;
    private TextView money2;

    /**
     * Records the carousel cycles through. requestRecord replaces them, and onDestroy and an
     * account switch in onResume clear them.
     */
    private List<AwardRecordItem> listItem = new ArrayList<>();
    private TextView todayInCome;
    private View todayIncomeLayout;
    /**
     * Label of the copy button; its text follows whether an invite code exists.
     */
    private TextView copyInviteCode;

    private TextView unreadMessageCount;
    private ImageView messageIcon;
    private TextView inviteFriendTipsTv;
    /**
     * Cached content view, created on the first onCreateView and returned on every later call.
     */
    public View root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //避免重复加载界面
        if (root == null) {
            // Inflated with a null parent, so the layout's root attributes are not resolved
            // against a container here; the view is attached by whoever receives it.
            root = inflater.inflate(R.layout.fragment_mater_apprentice, null);
            initView(root);
            initCarrouselLayout();
        }
        // A View can have only one parent, so the cached root is detached from its previous
        // container before being returned; otherwise adding it to the new container would fail.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;
    }

    /**
     * Binds every view field and installs all static click and refresh listeners. It runs once per
     * root because onCreateView calls it only when inflating.
     */
    private void initView(View root) {

        // The right title-bar button only records an analytics event.
        TitleBarManager.newInstance(getActivity()).setRootView(root).setTitle("邀请好友").setRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "shitu_msg");
            }
        });
        //收徒任务总布局
        shoutuLayout = root.findViewById(R.id.shoutu_task_layout);
        behindLayout = root.findViewById(R.id.behind_parent);
        frontLayout = root.findViewById(R.id.front_parent);
        shareLayout = root.findViewById(R.id.share_layout);
        whyShoutuLayout = root.findViewById(R.id.layout_why_shoutu);
        howShouttuLayout = root.findViewById(R.id.layout_ruheshoutu);

        //快速收徒相关布局
        fastShoutuLayout = root.findViewById(R.id.fast_shoutu_layout);
        //收徒量相关
        shoutuRecordLayout = root.findViewById(R.id.shoutu_record_layout);
        //奖励记录相关
        awardRecordLayout = root.findViewById(R.id.award_record_layout);
        copyShouTuCodeLayout = root.findViewById(R.id.copy_shou_tu_code_layout);
        awardsInstructionLayout = root.findViewById(R.id.awards_instruction_layout);
        frontTotalMoney = (TextView) root.findViewById(R.id.front_total_money1);
        behindTotalMoney = (TextView) root.findViewById(R.id.behind_total_money1);
        loadPlayerInfo = (TextView) root.findViewById(R.id.load_player_info);
        expend = (TextView) root.findViewById(R.id.expend);

        //轮播图
        carrouselLayout = root.findViewById(R.id.carrousel_layout);

        totalMyMoney = (TextView) root.findViewById(R.id.total_my_money);
        studentNum = (TextView) root.findViewById(R.id.student_num);
        grandeNum = (TextView) root.findViewById(R.id.grand_num);
        todayShoutuNum = (TextView) root.findViewById(R.id.today_shoutu_num);
        todayShoutuLayout = root.findViewById(R.id.today_layout);
        noLoginLayout = root.findViewById(R.id.no_login_layout);
        tips = (TextView) root.findViewById(R.id.tv_tips);
        login = (TextView) root.findViewById(R.id.refresh);
        todayInCome = (TextView) root.findViewById(R.id.today_in_come);
        todayIncomeLayout = root.findViewById(R.id.today_income_layout);
        copyInviteCode = (TextView) root.findViewById(R.id.copy_invite_code);

        unreadMessageCount = (TextView) root.findViewById(R.id.message_unread_count);
        messageIcon = (ImageView) root.findViewById(R.id.shoutu_task_img);
        messageIcon.setBackgroundResource(R.drawable.chat_message_icon);

        inviteFriendTipsTv = (TextView) root.findViewById(R.id.invite_friend_tips_tv);
        // Shown here by default; onResume hides or shows it again depending on login.
        messageIcon.setVisibility(View.VISIBLE);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeLayout);
        // Places the refresh spinner 30dp below the top edge, measured from its start position.
        swipeRefreshLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(30));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,  //设置刷新动画的颜色
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //分享页面
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "shitu_share");
                ToolShare.ItemShare itemShare = new ToolShare.ItemShare();
                // The avatar becomes the share logo only when it is non-empty; otherwise the share
                // item keeps its own default logo.
                String avatar = UserInfo.getInstance().getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    itemShare.url_logo = avatar;
                }
                new ToolShare(getActivity(), itemShare).showAsDropDown();
            }
        });

        //炫耀收徒进行页面
        shoutuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShouTuTaskActivity.gotoActivity(getActivity());
            }
        });

        copyShouTuCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "shitu_copy_invite_code");
                // A code counts as missing when it is empty or "0", the same test used by
                // initInviteData and onResume. A missing code triggers a fetch instead of a copy.
                if (!TextUtils.isEmpty(UserInfo.getInstance().getExpand()) && !"0".equals(UserInfo.getInstance().getExpand())) {
                    ToolDialog.ShowToast(getActivity(), "复制邀请码成功");
                    ClipboardManager mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    mClipboardManager.setText(UserInfo.getInstance().getExpand());
                } else {
                    // Passing true shows a loading dialog and a result toast for this
                    // user-initiated fetch.
                    requestInviteCode(true);
                }
            }
        });

        awardsInstructionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收徒说明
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
                        //奖励记录
                        Intent intent = new Intent();
                        // Started without the uid extra that the award record row below adds.
                        intent.setClass(getActivity(), AwardRecordActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        //收徒有什么用？
        whyShoutuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventUtils.onEvent(getActivity(), "shitu_shoutu_benefit");
                // Passing false makes startToWebViewActivity append isHideTitle=1.
                startToWebViewActivity("收徒有什么用？", HttpUrl.getInstance().getUrl(1024), false);
            }
        });

        //如何收徒？
        howShouttuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventUtils.onEvent(getActivity(), "shitu_shoutu_strategy");
                startToWebViewActivity("如何收徒", HttpUrl.getInstance().getUrl(1025), false);
            }
        });

        //快速收徒
        fastShoutuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventUtils.onEvent(getActivity(), "shitu_shoutu_publicity");
                // Substitutes the current invite code for the [requestCode] placeholder in the
                // page URL. Passing true leaves out the isHideTitle flag.
                String url = HttpUrl.getInstance().getUrl(1026).replace("[requestCode]", UserInfo.getInstance().getExpand());
                startToWebViewActivity("收徒推广宣传语", url, true);
            }
        });

        //奖励记录
        awardRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AwardRecordActivity.class);
                // The uid is sent as a string extra by concatenating it with an empty string.
                intent.putExtra("uid", UserInfo.getInstance().getUid() + "");
                startActivity(intent);
                EventUtils.onEvent(getActivity(), "shitu_awards_record");
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActLogin.class);
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped by requestShiTuData, which calls setRefreshing(false) in
                // both its success and error callbacks.
                requestShiTuData(true);
                //下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
                //开始执行下拉任务，任务执行完毕时一定要执行下面的方法结束刷新头部动画，不然会一直显示没有销毁
            }
        });

        //测试活动报名中心
        View testLayout = root.findViewById(R.id.test_layout);
        // The entry is hidden, but its listener is still attached.
        testLayout.setVisibility(View.GONE);
        testLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivityWarActivity.class);
                startActivity(intent);
            }
        });

        // Html.fromHtml turns the font tags into colored spans, so the percentages and the word
        // "permanent" render in red.
        inviteFriendTipsTv.setText(Html.fromHtml("你能<font color='red'>永久获得</font>徒弟徒孙的分成，获得徒弟的<font color='red'>20%</font>，徒孙的<font color='red'>10%</font>"));
    }

    /**
     * Binds the text and avatar views of the front and behind carousel cards; switchover fills
     * them.
     */
    private void initCarrouselLayout() {
        //左侧
        head1 = (CircleImageView1) root.findViewById(R.id.front_header_img);
        head2 = (CircleImageView1) root.findViewById(R.id.behind_head_img);
        username1 = (TextView) root.findViewById(R.id.front_username);
        username2 = (TextView) root.findViewById(R.id.behind_username);
        time1 = (TextView) root.findViewById(R.id.front_time);
        time2 = (TextView) root.findViewById(R.id.behind_time);
        taskname1 = (TextView) root.findViewById(R.id.front_task);
        taskname2 = (TextView) root.findViewById(R.id.behind_task);
        tudi1 = (TextView) root.findViewById(R.id.front_tudi);
        tudi2 = (TextView) root.findViewById(R.id.behind_tudi);
        // money1 and money2 use the same ids as frontTotalMoney and behindTotalMoney in initView.
        money1 = (TextView) root.findViewById(R.id.front_total_money1);
        money2 = (TextView) root.findViewById(R.id.behind_total_money1);
    }


    //请求收徒数据
    private void requestShiTuData(final boolean isRefresh) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", UserInfo.getInstance().getAuth());
        ToolHttp.doget(params, HttpUrl.getInstance().getUrl(1042), new IHttpRequest() {
            @Override
            public void onSucess(String s) {
                if (isRefresh) {
                    ToolDialog.ShowToast(getActivity(), "刷新成功");
                }
                // Stopped on every response, refresh or not; calling it when no refresh is running
                // is harmless.
                swipeRefreshLayout.setRefreshing(false);
                if (ToolJson.isResponseOK(s)) {
                    JSONObject jsonObject = ToolJson.formatJSONDataObject(s);
                    // Only the header fields are filled here; totalMyMoney is bound in initView,
                    // which runs before any request is sent.
                    if (totalMyMoney != null) {
                        // award is read as an int and formatted by AwardRecordItem.fortmatMoney,
                        // then given the currency suffix.
                        totalMyMoney.setText(AwardRecordItem.fortmatMoney(jsonObject.optInt("award")) + "元");
                        studentNum.setText(jsonObject.optString("apprentice_amount") + "人");
                        grandeNum.setText(jsonObject.optString("amount") + "人");
                        int dayscount = jsonObject.optInt("dayscount");
                        // optInt returns 0 for a missing or non-numeric value, so a count of 0,
                        // absent or not, hides the row; a count of 3 shows "3".
                        if (dayscount > 0) {
                            todayShoutuNum.setText(dayscount + "");
                            todayShoutuLayout.setVisibility(View.VISIBLE);
                        } else {
                            todayShoutuLayout.setVisibility(View.GONE);
                        }

                        int daysIncome = jsonObject.optInt("daysincome");
                        // The same rule applies to income: the row is shown only for a value above
                        // 0.
                        if (daysIncome > 0) {
                            todayInCome.setText(AwardRecordItem.fortmatMoney(daysIncome));
                            todayIncomeLayout.setVisibility(View.VISIBLE);
                        } else {
                            todayIncomeLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-OK response hides only today's apprentice row; the income row keeps
                    // its last state.
                    todayShoutuLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String s) {
                if (isRefresh) {
                    ToolDialog.ShowToast(getActivity(), "刷新失败，请稍后再试");
                }
                swipeRefreshLayout.setRefreshing(false);
                todayShoutuLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Position in listItem of the record being animated. switchover increments it and
     * requestRecord resets it to 0.
     */
    private int index;

    /**
     * Fetches up to 30 recent reward records for the current user and, if any arrive, replaces
     * listItem and makes sure the carousel loop is running.
     */
    private void requestRecord() {
        // Reset synchronously, before the request is sent, so the switchover that triggered a
        // reload animates position 0 in the same pass.
        index = 0;
        Map<String, String> params = new HashMap<String, String>();
        String auth = UserInfo.getInstance().getAuth();
        params.put("ruid", UserInfo.getInstance().getUid());
        params.put("pagesize", "30");
        ToolHttp.doget(params, HttpUrl.getInstance().getUrl(1041), new IHttpRequest() {
            @Override
            public void onSucess(String s) {
                Log.i("json", "onSucess = " + s);
                if (ToolJson.isResponseOK(s)) {
                    List<AwardRecordItem> list = prase2List(s);
                    // An empty result only hides the carousel; listItem keeps its previous
                    // contents.
                    if (list.size() == 0) {
                        carrouselLayout.setVisibility(View.GONE);
                    } else {
                        listItem.clear();
                        listItem.addAll(list);
                        // Does nothing if the loop thread is already running, so repeated reloads
                        // do not start extra threads.
                        switchoverThread();
                        carrouselLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    carrouselLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(String s) {
                carrouselLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns the response's JSON array into records, one per element, keeping the array order.
     */
    private List<AwardRecordItem> prase2List(String s) {
        JSONArray jsonArray = ToolJson.formatJSONArray(s);
        List<AwardRecordItem> list = new ArrayList<AwardRecordItem>();
        // A null array produces an empty list, and requestRecord then hides the carousel.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                AwardRecordItem parseJSON = AwardRecordItem.prase2Json(jsonArray.optJSONObject(i));
                list.add(parseJSON);
            }
        }
        return list;
    }

    /**
     * Runs on the handler's thread for each SWITCHOVER message. It may trigger a reload, then
     * slides both cards and both amounts down while moving record index into them. After a fresh
     * load with index 0, the first message shows listItem[1]; position 0 appears only on a pass
     * that triggers a reload.
     */
    private void switchover() {
        index++;
        // A reload starts once a non-empty list has index at or past size - 1. With 30 records it
        // fires at index 29. The reload resets index to 0 before this pass animates.
        if (!listItem.isEmpty() && index >= listItem.size() - 1) {
            //重新刷数据
            requestRecord();
        }

        //向下平移
        AnimationSet animationSet = new AnimationSet(true);
        // Moves the card from 0 to 1.0 of the parent's height on the Y axis, a full downward
        // slide, in 800 ms with an overshoot at the end.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        translateAnimation.setDuration(800);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new OvershootInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // index keeps growing while listItem is empty after a clear, so every read is
                // guarded by index < size.
                if (index < listItem.size()) {
                    AwardRecordItem awardRecordItem = listItem.get(index);
                    username2.setText(awardRecordItem.getNickName());
                    Map<String, Object> handleTime = AwardRecordItem.formatCreateTime(awardRecordItem.getCreatedTime());
                    int i = (int) handleTime.get("type");
                    // The type and time come from AwardRecordItem.formatCreateTime; type 0 is
                    // drawn in red and any other type in grey.
                    if (i == 0) {
                        time2.setTextColor(getResources().getColor(R.color.tool_red));
                    } else {
                        time2.setTextColor(getResources().getColor(R.color.theme_grey_textcolor));
                    }
                    time2.setText(String.valueOf(handleTime.get("time")));
                    ImageLoader.getInstance().displayImage(awardRecordItem.gettAvatar(), head2, ImageLoderConfigUtils.getOptions());
                    // relations 0 shows 徒弟 in its color; any other value shows 徒孙.
                    if (awardRecordItem.getRelations() == 0) {
                        tudi2.setText("徒弟");
                        tudi2.setTextColor(getResources().getColor(R.color.tuidi_color));
                    } else {
                        tudi2.setText("徒孙");
                        tudi2.setTextColor(getResources().getColor(R.color.tuisun_color));
                    }
                    // The task name is placed inside a green font tag, and fromHtml also parses
                    // any markup contained in the name.
                    Spanned charSequence = Html.fromHtml("完成任务" + "<font color='#00bb00'>" + awardRecordItem.getTaskName() + "</font>");
                    taskname2.setText(charSequence);
                    loadPlayerInfo.setVisibility(View.GONE);

                    // The tag is read by the card's click listener below to decide where to
                    // navigate.
                    behindLayout.setTag(awardRecordItem);//点击后跳转到具体的任务详情页面
                    head2.setTag(awardRecordItem);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (index < listItem.size()) {
                    AwardRecordItem awardRecordItem = listItem.get(index);
                    username1.setText(awardRecordItem.getNickName());
                    Map<String, Object> handleTime = AwardRecordItem.formatCreateTime(awardRecordItem.getCreatedTime());
                    int i = (int) handleTime.get("type");
                    if (i == 0) {
                        time1.setTextColor(getResources().getColor(R.color.tool_red));
                    } else {
                        time1.setTextColor(getResources().getColor(R.color.theme_grey_textcolor));
                    }
                    time1.setText(String.valueOf(handleTime.get("time")));
                    ImageLoader.getInstance().displayImage(awardRecordItem.gettAvatar(), head1, ImageLoderConfigUtils.getOptions());
                    if (awardRecordItem.getRelations() == 0) {
                        tudi1.setText("徒弟");
                        tudi1.setTextColor(getResources().getColor(R.color.tuidi_color));
                    } else {
                        tudi1.setText("徒孙");
                        tudi1.setTextColor(getResources().getColor(R.color.tuisun_color));
                    }
                    Spanned charSequence = Html.fromHtml("完成任务" + "<font color='#00bb00'>" + awardRecordItem.getTaskName() + "</font>");
                    taskname1.setText(charSequence);
                    frontLayout.setTag(awardRecordItem);
                    head1.setTag(awardRecordItem);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Listeners are created again on every switchover and replace the previous ones. Each
        // reads the record from the clicked view's tag, so it always acts on what is currently
        // shown.
        frontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                AwardRecordItem item = (AwardRecordItem) v.getTag();
                // Award type 0 opens the ad list. Any other type opens the task detail, but only
                // when the record has a non-empty task id.
                if (item.getAwardType() == 0) {
                    //跳转到赚钱页面
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActAdvertList.class);
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(item.getTaskId())) {
                        TaskDetailUtils.gotoDetailActivity(getActivity(), item.getTaskId(), item.taskstypes, item.getJumpUrl());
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
                AwardRecordItem item = (AwardRecordItem) v.getTag();
                if (item.getAwardType() == 0) {
                    //跳转到赚钱页面
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActAdvertList.class);
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(item.getTaskId())) {
                        TaskDetailUtils.gotoDetailActivity(getActivity(), item.getTaskId(), item.taskstypes, item.getJumpUrl());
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
                AwardRecordItem item = (AwardRecordItem) v.getTag();
            }
        });
        head2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                AwardRecordItem item = (AwardRecordItem) v.getTag();

            }
        });

        // The amount labels slide over 1000 ms with a bounce. The behind amount is set at the
        // start and the front amount at the end, the same order used for the cards.
        AnimationSet aminNum = new AnimationSet(true);
        TranslateAnimation transNum = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        transNum.setDuration(1000);
        aminNum.addAnimation(transNum);
        aminNum.setInterpolator(new BounceInterpolator());
        aminNum.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (index < listItem.size()) {
                    AwardRecordItem awardRecordItem = listItem.get(index);
                    money2.setText("+ " + awardRecordItem.getMoney() + "元");
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (index < listItem.size()) {
                    AwardRecordItem awardRecordItem = listItem.get(index);
                    money1.setText("+ " + awardRecordItem.getMoney() + "元");
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // One AnimationSet instance is started on both cards so they move together.
        frontLayout.startAnimation(animationSet);
        behindLayout.startAnimation(animationSet);

        frontTotalMoney.startAnimation(aminNum);
        behindTotalMoney.startAnimation(aminNum);

    }

    /**
     * Non-null while the loop runs; the loop sets it back to null when it exits, which lets a
     * later successful requestRecord start a new one.
     */
    Thread thread;
    /**
     * Cleared in onDestroy; no shown code sets it back to true.
     */
    private boolean isScroll = true;

    /**
     * Starts the carousel loop unless one is running. The loop posts to handler, so switchover
     * runs on the handler's looper and not on this thread.
     */
    private void switchoverThread() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends once isScroll is false or the user is logged out; the exit can
                    // take up to one 4000 ms sleep.
                    while (isScroll && UserInfo.getInstance().isLogin()) {
                        // The first message goes out immediately, so the carousel moves right
                        // after the records arrive; afterwards it moves every 4 seconds.
                        handler.sendEmptyMessage(SWITCHOVER);
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged and the loop continues.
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
     * Created without an explicit Looper, so it handles messages on the thread that constructed
     * the fragment.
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
     * Appends the title and an optional hide-title flag to the URL, then opens it through
     * PageJumpUtils. For example, "a/b" with title T and isHideTitleOff false becomes
     * "a/b?title=T&isHideTitle=1", while "a/b?x=1" with isHideTitleOff true becomes
     * "a/b?x=1&title=T".
     */
    private void startToWebViewActivity(String title, String url, boolean isHideTitleOff) {

        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                // The title is appended as is, without URL encoding.
                url += "&title=" + title;
            } else {
                url += "?title=" + title;
            }
            if (!isHideTitleOff) {
                // The title parameter is already present at this point, so "&" is always the right
                // separator here.
                url += "&isHideTitle=1";
            }
        }
        // Reached with an empty URL as well; in that case the URL is passed on unchanged.
        PageJumpUtils.jumpByUrl(getActivity(), url);
    }

    @Override
    public void onDestroy() {
        // Drops the records and ends the carousel loop after its current sleep.
        super.onDestroy();
        listItem.clear();
        isScroll = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserInfo.getInstance().isLogin()) {
            noLoginLayout.setVisibility(View.VISIBLE);
            tips.setText("您还木有登录哦");
            login.setText("马上去登录");
            messageIcon.setVisibility(View.GONE);
            TitleBarManager.newInstance(getActivity()).setRootView(root).setRightVisible(View.GONE);
        } else {
            messageIcon.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
            // userId starts as "", so the first logged-in resume always loads data, and logging in
            // as another account loads it again.
            if (!userId.equals(UserInfo.getInstance().getUid())) {
                //切换账号，重刷数据
                requestShiTuData(false);
                // Cleared before the reload so switchover's index guards skip the previous
                // account's records until the new list arrives.
                listItem.clear();
                requestRecord();
                userId = UserInfo.getInstance().getUid();
            }
            initInviteData();
            if (TextUtils.isEmpty(UserInfo.getInstance().getExpand()) || "0".equals(UserInfo.getInstance().getExpand())) {
                // Fetches the missing code without a dialog; success updates the labels through
                // initInviteData.
                requestInviteCode(false);
            }

            TitleBarManager.newInstance(getActivity()).setRootView(root).setRightVisible(View.VISIBLE);
        }
    }

    /**
     * Uid whose totals and records were last requested; "" means nothing has been loaded yet.
     */
    private String userId = "";

    @Override
    public void onStop() {
        super.onStop();
        if (UserInfo.getInstance().isLogin()) {
            //如果停止了，下次还在用这个帐号，将复用上次账号数据
        }
    }

    //刷新邀请码
    private void initInviteData() {
        if (TextUtils.isEmpty(UserInfo.getInstance().getExpand()) || "0".equals(UserInfo.getInstance().getExpand())) {
            expend.setText("邀请码");
            copyInviteCode.setText("点击获取");
        } else {
            expend.setText(formatExpend(UserInfo.getInstance().getExpand()));
            copyInviteCode.setText("复制邀请码");
        }
    }

    //请求邀请码
    private void requestInviteCode(final boolean isShowDialog) {
        Log.i("json", "我的邀请码 = " + UserInfo.getInstance().getExpand());
        Map<String, String> params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        if (isShowDialog) {
            ToolDialog.showLoadingDialog(getActivity(), "正在获取邀请码...");
        }

        ToolHttp.dopost(params, HttpUrl.getInstance().getUrl(1060), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                Log.i("json", "获取邀请码成功返回数据 = " + result);
                if (ToolJson.isResponseOK(result)) {
                    JSONObject jsonObject = ToolJson.formatJSONObject(result);
                    // Storing the code in UserInfo lets the copy handler, onResume and
                    // initInviteData see it from now on.
                    UserInfo.getInstance().setExpand(jsonObject.optString("code"));
                    initInviteData();
                }
                if (isShowDialog) {
                    // Shows the server's message whether or not the response was OK, and dismisses
                    // the loading dialog opened above.
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(result));
                    ToolDialog.dismissDialog();
                }
            }

            @Override
            public void onError(String result) {
                Log.i("json", "获取邀请码失败返回数据 = " + result);
                if (isShowDialog) {
                    ToolDialog.ShowToast(getActivity(), "获取验证码失败，请稍后再试");
                    ToolDialog.dismissDialog();
                }
            }
        });
    }

    private String formatExpend(String expend) {
        if (TextUtils.isEmpty(expend)) {
            return expend;
        }
        return expend;
    }
}
