/*
 * Shows another user's profile: a header with earnings, basic info, recent tasks and
 * master/apprentice avatars, followed by a paged list of that user's activity items. onCreate
 * starts three separate HTTP requests. requestData fills the header, requestCanSendMessage fetches
 * the viewer's relation to this user, and requestDynamic loads the first page of activity items
 * into listDynamic, which CommonAdapter reads. pageIndex and isRequestOver are shared by the
 * load-more, swipe-refresh and retry handlers, and those handlers start a new activity request
 * only after the previous one has finished. A static list tracks every open instance, so the close
 * button can finish a chain of profiles opened from one another.
 */
package com.melvilia.zuan.module.me.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.TitleBarManager;
import org.xutils.common.util.DensityUtil;
import com.melvilia.tool.ease.library.domain.EaseUser;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.CircleImageView1;
import com.melvilia.tool.view.RiseNumberTextView;
import com.melvilia.tool.view.RoundImageView;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.easemob.chat.DemoHelper;
import com.melvilia.zuan.module.me.easemob.chat.ui.ChatActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.usercenter.usershitu.UserShituTabActivity;
import com.melvilia.zuan.module.me.usercenter.usershitu.entity.Dynamic;
import com.melvilia.zuan.module.request.entity.AwardRecordItem;
import com.melvilia.zuan.module.taskdetail.ActTaskDetail;
import com.melvilia.zuan.utils.HttpUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects the profile's id in the "uid" extra and, optionally, a "from" extra that decides whether
 * the close button is shown.
 */
public class UserCenterActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayout taskLayout;
    private RiseNumberTextView totalMoney;
    private TextView shoutuAwards;
    private TextView successExchange;
    private TextView nickname;
    private ImageView headerImg;
    private ImageView gender;
    private TextView level;
    private TextView online;
    private TextView addresss;
    private TextView signNum;
    private TextView taskNum;
    private TextView taskTips;
    private TextView shituNum;
    private TextView shituTips;
    private LinearLayout shituLayout;
    private TextView dynamicNum;
    private View dynamicLayout;
    private View bottomLayout;
    private TextView relationText;

    private XListView listView;
    private CommonAdapter adapter;

    private String uid;

    private ImageView close;

    /**
     * Start time of the latest profile request, used only to log how long the request took.
     */
    private long firstTime;

    /**
     * Static, so it is shared by every instance in the process: initData adds each new instance,
     * and onDestroy or close() removes it.
     */
    private static List<Activity> list = new ArrayList<>();
    /**
     * Pages of activity items accumulated across load-more calls; it is cleared only when a
     * successful page-1 response arrives, so a failed refresh keeps the old rows on screen.
     */
    private List<Dynamic> listDynamic = new ArrayList<>();
    /**
     * The next page to request, starting at 1. It advances only when a response returns at least
     * one item.
     */
    private int pageIndex = 1;
    /**
     * Built from user_info in initUserInfoData. It stays null until a profile response with
     * user_info arrives, which gates both the send-message button and the scrolled title.
     */
    private EaseUser user;
    /**
     * Set from "sign" in requestCanSendMessage; any value other than 1, 2 or 3 is stored as 0.
     */
    private int relation;//关系 0、无关系 1、徒弟 2、徒孙 3、推荐者
    private TextView sendMessage;
    /**
     * False while a requestDynamic call is in flight; both of its callbacks set it back to true.
     */
    private boolean isRequestOver = true;
    /**
     * Missing "from" extras fall back to FROM_OTHER, which hides the close button; avatar taps in
     * initShituData pass FROM_SELF.
     */
    public static final int FROM_OTHER = 0;//从其他页面进来
    public static final int FROM_SELF = 1;//从中心内部进来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_layout);
        // Views must exist before initData, because initData sets the close button's visibility
        // and starts requestData, which writes to header views. initData also reads uid, which the
        // two requests that follow send.
        initView();
        initData();
        requestCanSendMessage();
        requestDynamic();
    }

    private void initView() {
        // The title starts empty; the scroll listener swaps in the nickname once the list scrolls.
        TitleBarManager.newInstance(getActivity()).setBack().setTitle("").setStatusBarColor();

        // The header is inflated on its own and handed to the list as a header, so its child views
        // are looked up on it rather than on the activity.
        View headerview = getLayoutInflater().inflate(R.layout.user_center_header_layout,null);
        initHeaderView(headerview);
        sendMessage = (TextView) findViewById(R.id.send_message);
        bottomLayout = findViewById(R.id.bottom_layout);
        close = (ImageView) findViewById(R.id.title_close);
        listView = (XListView) findViewById(R.id.listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(30));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        listView.addHeaderView(headerview);
        adapter = new CommonAdapter();
        listView.setAdapter(adapter);
        // XListView's own pull-down refresh is off, so refreshing from the top goes through the
        // SwipeRefreshLayout; the XListView listener is left to drive load-more paging.
        listView.setPullRefreshEnable(false);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Skipped while a request is pending. pageIndex only advances in the callback, so
                // a second concurrent call would ask for the same page and append its items twice.
                if(isRequestOver){
                    pageIndex = 1;
                    requestDynamic();
                }
            }

            @Override
            public void onLoadMore() {
                if(isRequestOver){
                    requestDynamic();
                }
            }
        });

        listView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The title appears once the list has scrolled more than 5 px. For example, y = 3
                // keeps it blank and y = 230 shows the nickname.
                int y = getScrollY();
                if(user != null) {
                    if (y <= 5) {
                        TitleBarManager.newInstance(getActivity()).setTitle("");
                    } else {
                        TitleBarManager.newInstance(getActivity()).setTitle(user.getNick());
                    }
                }
            }
        });

        // This listener reloads the profile with the full loading page (false) and restarts the
        // activity list at page 1, re-enabling load-more that an earlier failure may have turned
        // off.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isRequestOver){
                    requestData(uid, false);
                    pageIndex = 1;
                    listView.setPullLoadEnable(true);
                    requestDynamic();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user is null until the profile loads, and relation stays 0 until the relation
                // response arrives with 1, 2 or 3, so early taps only show a toast.
                if(user != null){
                    if(relation != 0){
                        start2ChatActivity(user);
                    }else{
                        ToolDialog.ShowToast(getActivity(), "内测期间，只有师徒关系才能发送消息");
                    }
                }else{
                    ToolDialog.ShowToast(getActivity(), "数据返回不全");
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(isRequestOver){
                    // Passing true keeps the loading page hidden, since the swipe spinner already
                    // shows progress and the current content stays visible.
                    requestData(uid, true);
                    pageIndex = 1;
                    listView.setPullLoadEnable(true);
                    requestDynamic();
                }
            }
        });
    }

    /**
     * @return number of px
     */
    public int getScrollY() {
        // Estimates the scroll offset by assuming every row is as tall as the first visible child.
        // For example, first visible position 2, child height 100 and top −30 gives 30 + 2·100 =
        // 230. It returns 0 when the list has no children yet.
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }

    private void initHeaderView(View v) {
        // These ids are searched in the inflated header, which is not part of the activity's
        // content view when this runs.
        taskLayout = (LinearLayout) v.findViewById(R.id.task_layout);
        shituLayout = (LinearLayout) v.findViewById(R.id.shitu_layout);
        totalMoney = (RiseNumberTextView) v.findViewById(R.id.total_money);
        shoutuAwards = (TextView) v.findViewById(R.id.shoutu_awards);
        successExchange = (TextView) v.findViewById(R.id.success_exchange);
        nickname = (TextView) v.findViewById(R.id.nickname);
        headerImg = (ImageView) v.findViewById(R.id.header_img);
        gender = (ImageView) v.findViewById(R.id.gender);
        level = (TextView) v.findViewById(R.id.level);
        online = (TextView) v.findViewById(R.id.online);
        addresss = (TextView) v.findViewById(R.id.address);
        signNum = (TextView) v.findViewById(R.id.sign_num);
        taskNum = (TextView) v.findViewById(R.id.task_num);
        shituNum = (TextView) v.findViewById(R.id.shitu_num);
        taskTips = (TextView) v.findViewById(R.id.task_tips);
        shituTips = (TextView) v.findViewById(R.id.shitu_tips);
        dynamicLayout = v.findViewById(R.id.dynamic_layout);
        dynamicNum = (TextView) v.findViewById(R.id.dynamic_num);
        relationText = (TextView) v.findViewById(R.id.relation);
    }

    private void initData() {
        // Registered for close(); onDestroy removes it again.
        list.add(this);
        // May be null or empty; requestData then shows the error page and sends nothing, and the
        // other two requests still go out with that value.
        uid = getIntent().getStringExtra("uid");
        if(getIntent().getIntExtra("from", FROM_OTHER) == FROM_OTHER){
            close.setVisibility(View.GONE);
        }else{
            close.setVisibility(View.VISIBLE);
        }
        requestData(uid, false);
    }

    private void close(){
        // Walks from the newest entry down to index 1, finishing and removing each one; index 0 is
        // never touched. For example, with [A, B, C], C and B are finished and A stays open.
        for(int i = list.size() - 1; i > 0; i--){
            list.get(i).finish();
            list.remove(i);
        }
    }

    private void requestData(final String uid, final boolean isSwipeRefreshLoading){
        // An empty uid ends here with the error page and no network call.
        if(TextUtils.isEmpty(uid)){
            showOrHideLoadPage(View.GONE);
            showOrHideErrorPage(View.VISIBLE);
            setErrorTips("UID为空，请稍后再试");
            return;
        }
        // A swipe refresh leaves the current content on screen, without the loading or error page.
        if(!isSwipeRefreshLoading) {
            showOrHideLoadPage(View.VISIBLE);
            showOrHideErrorPage(View.GONE);
        }

        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);

        String url = HttpUrl.getInstance().getUrl(1061);

        firstTime = System.currentTimeMillis();

        Log.i("json","用户中请求开始时间：" + firstTime);

        ToolHttp.doget(map, url, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                Log.i("json","用户中心的数据 = " + result);
                Log.i("json","用户中请求结束时间：" + (System.currentTimeMillis() - firstTime));
                showOrHideLoadPage(View.GONE);
                // Only a response accepted by ToolJson.isResponseOK is parsed; any other response,
                // or an exception while parsing, shows the error page.
                if(ToolJson.isResponseOK(result)){
                    try {
                        JSONObject object = new JSONObject(result);
                        //解析user_info
                        JSONObject user_info = object.optJSONObject("user_info");
                        initUserInfoData(user_info);
                        //解析user_task
                        JSONArray user_task = object.optJSONArray("user_task");
                        initTaskData(user_task);
                        //解析user_invitation徒弟列表
                        JSONArray user_invitation = object.optJSONArray("user_invitation");
                        // Without a user_invitation array, the method returns before the avatar
                        // row is rebuilt, so a master's avatar is not shown either.
                        if(user_invitation == null){
                            return;
                        }
                        // The master is wrapped in the same shape as an invitation entry
                        // (invited_uid, avatar) plus isShifu, so initShituData can treat it like
                        // any other tile and only adds the flag.
                        JSONObject jsonObject = null;
                        try {
                            if (user_info != null && !TextUtils.isEmpty(user_info.optString("user_master_id"))) {
                                jsonObject = new JSONObject();
                                jsonObject.put("invited_uid", user_info.optString("user_master_id"));
                                jsonObject.put("avatar", user_info.optString("user_master_avatar"));
                                jsonObject.put("isShifu", true);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // This local list shadows the static activity list. The master goes first,
                        // so when a master exists only four invitees get avatar tiles before the
                        // "more" tile.
                        List<JSONObject> list = new ArrayList<>();
                        if(jsonObject != null){
                            list.add(jsonObject);
                        }
                        for(int i = 0; i < user_invitation.length(); i++){
                            JSONObject objectInfo = user_invitation.optJSONObject(i);
                            list.add(objectInfo);
                        }
                        initShituData(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showOrHideErrorPage(View.VISIBLE);
                    }
                }else{
                    showOrHideErrorPage(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                Log.i("json","用户中心返回错误 = " + error);
                ToolDialog.ShowToast(getActivity(),"请求数据失败，请稍后再试");
                showOrHideLoadPage(View.GONE);
                showOrHideErrorPage(View.VISIBLE);
            }
        });
    }

    private void requestCanSendMessage(){
        Map<String, String> map = new HashMap<>();
        // Sends the logged-in viewer's uid together with the profile's uid as ruid.
        map.put("uid", UserInfo.getInstance().getUid());
        map.put("ruid", uid);
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1069), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if(ToolJson.isResponseOK(result)){
                    JSONObject jsonObject = ToolJson.formatJSONObject(result);
                    // optInt yields 0 when "sign" is missing, which lands in the no-relation
                    // branch.
                    relation = jsonObject.optInt("sign");
                    if(relation == 1 || relation == 2 || relation == 3){
                        sendMessage.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
                    }else{
                        relation = 0;
                        sendMessage.setBackgroundResource(R.drawable.btn_6_gray_dark);
                    }

                    if(relation == 1){
                        relationText.setText("他是我的徒弟");
                        relationText.setVisibility(View.VISIBLE);
                    }else if(relation == 2){
                        relationText.setText("他是我的徒孙");
                        relationText.setVisibility(View.VISIBLE);
                    }else if(relation == 3){
                        relationText.setText("他是我的推荐者");
                        relationText.setVisibility(View.VISIBLE);
                    }else{
                        relationText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 请求动态
     */
    private void requestDynamic(){
        // Cleared here and reset in both callbacks; the handlers check it before calling again.
        isRequestOver = false;
        Map map = new HashMap();
        map.put("uid",uid);
        map.put("page", "" + pageIndex);
        // Pages hold 5 items, and the short-page check below relies on the same number.
        map.put("pageSize","5");
        String url = HttpUrl.getInstance().getUrl(1068);
        ToolHttp.doget(map, url, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                Log.i("json", "动态成功返回 = " + result);
                onLoadComplete(listView);
                if (ToolJson.isResponseOK(result)) {
                    // The total count is taken only from the first page, so load-more responses do
                    // not overwrite it.
                    if (pageIndex == 1) {
                        JSONObject jsonObject = ToolJson.formatJSONObject(result);
                        dynamicNum.setText(jsonObject.optString("totalNum"));
                    }
                    List<Dynamic> list = Dynamic.parseToList(result);
                    // Page 1 replaces the list rather than appending to it; clearing only after a
                    // success keeps the old rows if the refresh fails.
                    if(pageIndex == 1){
                        listDynamic.clear();
                    }
                    // A page shorter than 5 marks the end and shows the list's hint footer; the
                    // "no more" toast appears only beyond page 1. For example, page 3 returning 2
                    // items shows the toast, appends both and moves pageIndex to 4.
                    if (list.size() < 5) {
                        if(pageIndex > 1){
                            ToolDialog.ShowToast(getActivity(), "没有更多数据");
                        }
                        listView.setHintViewText();
                        listView.setHintViewBackgroundColor(R.color.white);
                    }
                    // An empty page leaves pageIndex unchanged, so the next load-more asks for the
                    // same page again.
                    if (list.size() > 0) {
                        pageIndex++;
                    }
                    listDynamic.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
                    listView.setHintViewText();
                    listView.setHintViewBackgroundColor(R.color.white);
                }
                // The activity section header is shown only while at least one item is held.
                if(listDynamic.size() == 0){
                    dynamicLayout.setVisibility(View.GONE);
                }else{
                    dynamicLayout.setVisibility(View.VISIBLE);
                }
                isRequestOver = true;
            }

            @Override
            public void onError(String error) {
                swipeRefreshLayout.setRefreshing(false);
                Log.i("json", "动态失败返回 = " + error);
                onLoadComplete(listView);
                ToolDialog.ShowToast(getActivity(), "请求异常，请稍后再试");
                isRequestOver = true;
                // With nothing loaded, load-more is switched off; the retry and swipe handlers
                // turn it back on.
                if(listDynamic.size() == 0){
                    dynamicLayout.setVisibility(View.GONE);
                    listView.setPullLoadEnable(false);
                }else{
                    dynamicLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 初始化用户数据
     * @param object
     */
    private void initUserInfoData(JSONObject object){
        // A missing user_info leaves user as it was, so it stays null after a first load without
        // it.
        if(object == null){
            return;
        }
        // A new EaseUser replaces the previous one on every successful load, keyed by this page's
        // uid.
        user = new EaseUser(uid);
        int credits = object.optInt("user_credits");//待兑换
        int exchangeSuccess = object.optInt("user_exchange_success");//已累计兑换
        try {
            // The total is credits plus exchanged amount, formatted by fortmatMoney and parsed
            // back to a float for the rolling animation; if parsing throws, the formatted text is
            // shown without animation.
            totalMoney.withNumber(Float.parseFloat(AwardRecordItem.fortmatMoney(credits + exchangeSuccess)));
            totalMoney.setDuration(1000);//设置滚动时长
            totalMoney.start();//开始滚动
        }catch (Exception e){
            e.printStackTrace();
            totalMoney.setText(AwardRecordItem.fortmatMoney(credits + exchangeSuccess));
        }

        shoutuAwards.setText(AwardRecordItem.fortmatMoney(object.optInt("user_invitation_awards")));//收徒奖励
        successExchange.setText(AwardRecordItem.fortmatMoney(exchangeSuccess));
        nickname.setText(object.optString("nickname"));
        nickname.setVisibility(View.VISIBLE);
        addresss.setText(object.optString("regip"));
        addresss.setVisibility(View.VISIBLE);
        taskNum.setText("(" + object.optString("user_task_num") + ")");
        int apprenticeAmount = object.optInt("user_apprentice_amount");
        int userAmount = object.optInt("user_amount");
        shituNum.setText("(" + String.valueOf((apprenticeAmount + userAmount)) + ")");//徒孙 + 徒弟
        ImageLoader.getInstance().displayImage(object.optString("avatar"),headerImg, ImageLoderConfigUtils.newOptions(R.drawable.no_login_head));
        signNum.setText(object.optString("user_signin"));
        String g = object.optString("gender");
        // Values other than "1" and "2", including an empty string, hide the gender icon.
        if("2".equals(g)){
            gender.setVisibility(View.VISIBLE);
            gender.setImageResource(R.drawable.icon_pop_girl);
        }else if("1".equals(g)){
            gender.setVisibility(View.VISIBLE);
            gender.setImageResource(R.drawable.icon_pop_boy);
        }else{
            gender.setVisibility(View.GONE);
        }
        user.setUuid(object.optString("uuid"));
        // Stored as an int through optInt, so a non-numeric gender becomes 0.
        user.setGender(object.optInt("gender"));
        user.setAvatar(object.optString("avatar"));
        user.setNick(object.optString("nickname"));
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化任务数据
     * @param array
     */
    private void initTaskData(JSONArray array){
        // An empty or missing array only shows the tips and returns without clearing the row, so
        // task views from an earlier load stay.
        if(array == null || array.length() == 0){
            taskTips.setVisibility(View.VISIBLE);
            return;
        }
        taskTips.setVisibility(View.GONE);
        taskLayout.removeAllViews();
        // Sizes items to 3/13 of the width left after 30dp. For example, a 1080 px screen at
        // density 3 gives (1080 − 90)·3/13 = 228 px per item and a 228 − 72 = 156 px icon.
        int itemWidth = (Tools.getScreenWidth(getActivity()) - DensityUtil.dip2px(30)) * 3 / 13;
        for(int i = 0; i < array.length(); i++){

            View v = getLayoutInflater().inflate(R.layout.user_center_task_item, null);
            ImageView gameIcon = (ImageView) v.findViewById(R.id.game_icon);
            TextView gameName = (TextView) v.findViewById(R.id.game_name);
            TextView gameMoney = (TextView) v.findViewById(R.id.game_money);

            ViewGroup.LayoutParams params1 = gameIcon.getLayoutParams();
            params1.width = itemWidth - DensityUtil.dip2px(24);
            params1.height = itemWidth - DensityUtil.dip2px(24);
            gameIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = itemWidth;
            v.setLayoutParams(params);

            if(i < array.length()) {
                final JSONObject json = array.optJSONObject(i);
                ImageLoader.getInstance().displayImage(json.optString("icon"), gameIcon,  ImageLoderConfigUtils.newOptions(R.drawable.no_login_head));
                gameName.setText(json.optString("name"));
                gameMoney.setText("+" + AwardRecordItem.fortmatMoney(json.optInt("bonus")) + "元");

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the task detail page with the task's id as "taskid"; an empty id
                        // only shows a toast.
                        if(!TextUtils.isEmpty(json.optString("id"))){
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ActTaskDetail.class);
                            intent.putExtra("taskid", json.optString("id"));
                            startActivity(intent);
                        }else{
                            ToolDialog.ShowToast(getActivity(), "任务ID为空");
                        }
                    }
                });
            }

            taskLayout.addView(v);
        }
    }

    private void initShituData(List<JSONObject> list){
        // As with tasks, an empty list shows the tips and keeps any tiles from an earlier load.
        if(list == null || list.size() == 0){
            shituTips.setVisibility(View.VISIBLE);
            return;
        }
        shituTips.setVisibility(View.GONE);
        shituLayout.removeAllViews();
        // Six square tiles share the width after 18dp. For example, 1080 px at density 3 gives
        // (1080 − 54)/6 = 171 px tiles with 156 px icons.
        int width = (Tools.getScreenWidth(getActivity()) - DensityUtil.dip2px(18)) / 6;
        // At most six tiles, indexes 0 to 5, are built however long the list is.
        for(int i = 0; i < list.size() && i <= 5; i++){
            final JSONObject json = list.get(i);
            View v = getLayoutInflater().inflate(R.layout.user_center_shitu_item, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = width;
            params.height = width;
            // Only the sixth tile has no right margin.
            if(i < 5) {
                params.rightMargin = DensityUtil.dip2px(12);
            }else{
                params.rightMargin = 0;
            }
            v.setLayoutParams(params);
            ImageView icon = (ImageView) v.findViewById(R.id.header_img);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            params1.height = width - DensityUtil.dip2px(5);
            params1.width = width - DensityUtil.dip2px(5);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setLayoutParams(params1);

            ImageView flag = (ImageView) v.findViewById(R.id.shifu_flag);

            if (json.optBoolean("isShifu")) {
                flag.setVisibility(View.VISIBLE);
            }else {
                flag.setVisibility(View.GONE);
            }

            // The first five tiles show avatars and open that person's profile with FROM_SELF.
            // Index 5 ignores its entry's avatar and instead shows a "more" icon that opens
            // UserShituTabActivity for this profile. For example, 8 entries give five avatars plus
            // "more", while 5 entries give five avatars and no "more" tile.
            if(i < 5) {
                ImageLoader.getInstance().displayImage(json.optString("avatar"), icon, ImageLoderConfigUtils.newOptions(R.drawable.no_login_head));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(!TextUtils.isEmpty(json.optString("invited_uid"))) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), UserCenterActivity.class);
                            intent.putExtra("uid", json.optString("invited_uid"));
                            intent.putExtra("from",FROM_SELF);
                            startActivity(intent);
                        }else{
                            ToolDialog.ShowToast(getActivity(), "UID为空");
                        }
                    }
                });
            }else if(i == 5){
                icon.setImageResource(R.drawable.shitu_more_icon);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", uid);
                        intent.setClass(getActivity(), UserShituTabActivity.class);
                        startActivity(intent);
                    }
                });
            }
            shituLayout.addView(v);
        }
    }

    public static void gotoActivity(Context context, String uid){
        // A null context is ignored silently. No "from" extra is set, so the opened page treats
        // the launch as FROM_OTHER and hides its close button.
        if(context == null){
            return;
        }
        if(TextUtils.isEmpty(uid)){
            ToolDialog.ShowToast(context, "UID为空");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("uid", uid);
        intent.setClass(context, UserCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the static list from holding finished instances; after close() has already removed
        // this instance, the call does nothing.
        list.remove(this);
    }

    /**
     * Adapts listDynamic for the list rows, using the position as the item id.
     */
    class CommonAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return listDynamic.size();
        }

        @Override
        public Object getItem(int i) {
            return listDynamic.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled, so views whose visibility a type branch changes are reset below
            // before each row is filled.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.user_dynamic_awards_item, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.money = (TextView) convertView.findViewById(R.id.money);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.explain = (TextView) convertView.findViewById(R.id.explain);
                viewHolder.typeName = (TextView) convertView.findViewById(R.id.type_name);
                viewHolder.gameIcon = (RoundImageView) convertView.findViewById(R.id.game_icon);
                viewHolder.headerImg = (CircleImageView1) convertView.findViewById(R.id.header_img);
                viewHolder.triangle = (ImageView) convertView.findViewById(R.id.triangle);
                viewHolder.explainLayout = convertView.findViewById(R.id.explain_layout);
                viewHolder.line = convertView.findViewById(R.id.line);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Dynamic dynamic = listDynamic.get(i);
            if(TextUtils.isEmpty(dynamic.getTime())){
                viewHolder.time.setVisibility(View.GONE);
            }else{
                // formatCreateTime returns a map with "time" text and a "type"; type 0 is drawn in
                // red and any other type in light gray.
                Map<String, Object> map = AwardRecordItem.formatCreateTime(dynamic.getTime());
                viewHolder.time.setText(String.valueOf(map.get("time")));
                if((int)map.get("type") == 0){
                    viewHolder.time.setTextColor(getResources().getColor(R.color.tool_red));
                }else{
                    viewHolder.time.setTextColor(getResources().getColor(R.color.tool_gray_lightest));
                }
                viewHolder.time.setVisibility(View.VISIBLE);
            }

            viewHolder.typeName.setText(dynamic.getTypeName());
            // Credits pass through Tools.getDefartMoney before the "+ … 元" wrapper is added.
            viewHolder.money.setText("+ " + Tools.getDefartMoney(dynamic.getCredits() + "") + " 元");
            viewHolder.explainLayout.setVisibility(View.VISIBLE);
            viewHolder.triangle.setVisibility(View.VISIBLE);
            viewHolder.money.setVisibility(View.VISIBLE);
            String text;
            // 1: 签到, 2: 任务, 3: 师徒
            if(dynamic.getType() == 1){
               // For sign-ins, the rank number is shown in blue through Html.fromHtml, and the
               // explanation area and triangle are hidden.
               text = "今日第<font color='#00baf1'>" + dynamic.getNum() + "</font>个完成签到";
               viewHolder.name.setText(Html.fromHtml(text));
                viewHolder.triangle.setVisibility(View.GONE);
                viewHolder.explainLayout.setVisibility(View.GONE);

            }else if(dynamic.getType() == 2){
                // Task rows show the game icon and hide the avatar; the explanation is also
                // rendered as HTML.
                text = "<font color='#ff6600'>完成了</font>《" + dynamic.getName() + "》任务";
                viewHolder.name.setText(Html.fromHtml(text));
                viewHolder.explain.setText(Html.fromHtml(dynamic.getExplain()));
                viewHolder.headerImg.setVisibility(View.GONE);
                viewHolder.gameIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(dynamic.getIcon(), viewHolder.gameIcon,  ImageLoderConfigUtils.newOptions(R.drawable.no_login_head));

            }else if(dynamic.getType() == 3){
                // Relation rows show the other user's avatar and nickname in place of a game icon.
                text = "成为你的<font color='#ff6600'>" + dynamic.getRelations() + "</font>";
                viewHolder.name.setText(Html.fromHtml(text));
                viewHolder.explain.setText(dynamic.getNickname());
                viewHolder.headerImg.setVisibility(View.VISIBLE);
                viewHolder.gameIcon.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(dynamic.getAvatar(), viewHolder.headerImg, ImageLoderConfigUtils.logoOptions);
            }

            // The last row hides its divider.
            if (i == getCount() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's subviews, stored as the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder{
        View explainLayout;
        TextView money;//收益
        View line;//分割线
        TextView time;//时间
        TextView name;//任务名字
        TextView typeName;//提示标题
        TextView explain;//说明
        CircleImageView1 headerImg;//徒弟头像
        RoundImageView gameIcon;//任务icon
        ImageView triangle;//三角形
    }

    private void start2ChatActivity(final EaseUser user) {
        // Without a chat uuid, the call first goes through DemoHelper's register-or-login. The
        // chat opens on both success and error, and only success stores the returned uuid on user.
        if(TextUtils.isEmpty(user.getUuid())){
            ToolDialog.ShowToast(getActivity(), "正在初始...");
            DemoHelper.getInstance().registerEaseAccountOrLogin(user.getUsername(), 1, new IHttpRequest() {
                @Override
                public void onSucess(String result) {
                    JSONObject object = ToolJson.formatJSONObject(result);
                    String uuid = object.optString("uuid");
                    user.setUuid(uuid);
                    ChatActivity.gotoActivity(getActivity(),user.getUsername(), user.getNick(), user.getAvatar());
                }

                @Override
                public void onError(String error) {
                    ChatActivity.gotoActivity(getActivity(),user.getUsername(), user.getNick(), user.getAvatar());
                }
            });
        }else{
            ChatActivity.gotoActivity(getActivity(),user.getUsername(), user.getNick(), user.getAvatar());
        }
    }
}
