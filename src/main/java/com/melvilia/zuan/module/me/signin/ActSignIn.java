/*
 * Runs a daily sign-in screen. It loads the user's sign-in records for the month from the server
 * and fills a calendar, a streak summary and a history list from them. The user can sign in either
 * plainly or after sharing. initSignList is the hub: each successful response overwrites the
 * shared fields (time, status_signin, award values, list and listSingInIdDate), then redraws the
 * header text, the two sign buttons and the calendar from those fields. A successful sign-in waits
 * 1.5 seconds, reloads the records and requests recommended apps, which opens a dialog whose list
 * can be refreshed in place batch by batch. A separate switch toggles a sign-in reminder on the
 * server, and a short countdown limits how often it can be tapped.
 */
package com.melvilia.zuan.module.me.signin;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.tool.ToolData;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.dialog.anim.PopAnimationMoney;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.share.ActivityShare;
import com.melvilia.tool.share.ToolShare;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.tool.view.calendar.CalendarCard;
import com.melvilia.tool.view.switchbutton.SwitchButton;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.base.CheckActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.TaskUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHall;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.module.taskhall.hall.adapter.viewholder.AdapterAppVertical;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.ad.TencentAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSignIn extends BaseActivity {

    private ListView listView;
    /**
     * History rows drawn by SignAdapter; cleared and refilled on every successful sign-list
     * response, so it mirrors the last server answer.
     */
    private List<ItemSign> list = new ArrayList<>();
    private BaseAdapter adapter;
    private LayoutInflater inflater;
    private View viewHeader;
    private TextView tv_date;
    private CalendarCard card;
    private TextView tv_tips;
    private Button btn_sign;
    /**
     * Amounts shown on the sign button before any server data arrives; award and award_next are
     * replaced by the matching fields of the sign-list response.
     */
    private String award = "10";
    private String award_next = "12";
    /**
     * times is the consecutive-day count sent by the server; times_month is the number of records
     * in the response's data array.
     */
    private int times = 0;
    private int times_month = 0;
    /**
     * Overwritten in initHeaderView with today's date and later by the server's "time"; initCard
     * slices it by fixed positions as yyyy-MM-dd, so any replacement must keep that layout.
     */
    private String time = "2015-09-18";
    /**
     * "0" makes initBtnSignIn show the greyed next-day buttons, and any other value shows the
     * active ones; requestSign also sets it to "0" locally after a successful sign-in.
     */
    private String status_signin = "0";
    /**
     * "1" leaves the reminder switch unchecked; any other value checks it for a logged-in user.
     */
    private String subscribe_status = "0";//是否订阅签到提醒
    /**
     * One entry per parsed history record, with "day" (day of month as a string) and "signType"
     * (the record's sigintype), passed to the calendar in initCard.
     */
    private List<ContentValues> listSingInIdDate = new ArrayList<>();

    private SwitchButton sb;
    private Button shareSign;
    private Button btn_sb_tops;

    private CountDownTimer timer;
    private String shareAward;
    private String shareAwardNext;
    /**
     * TIME_OUT seeds timeOut in startAlarm; timeOut counts down with the timer, and the reminder
     * button refuses clicks while it is 1 or more.
     */
    int TIME_OUT = 3;
    private int timeOut = 0;
    /**
     * Cancels any running timer first so two timers never decrement timeOut together. It then
     * resets the counter and starts a new timer of (3 + 1) * 1000 = 4000 ms with a 1000 ms
     * interval, leaving room for the ticks that take timeOut from 3 down to 0.
     */
    private void startAlarm() {

        Log.i("xx", "startAlarm:" + timeOut);
        if (timer != null) {
            timer.cancel();
        }
        timeOut = TIME_OUT;
        timer = new CountDownTimer((TIME_OUT + 1) * 1000, 1000) {

            @Override
            public void onFinish() {
                Log.i("xx", "onFinish:" + timeOut);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick lowers the counter by one; with TIME_OUT at 3, three ticks bring it to
                // 0 and the next switch tap is accepted.
                timeOut--;
                Log.i("xx", "onTick:" + timeOut);
            }
        };
        timer.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_sign);
        // This inflater is the one SignAdapter uses for every history row.
        inflater = LayoutInflater.from(getApplicationContext());
        // Order matters: initHeaderView must create viewHeader before initListView adds it as a
        // header, and initSignList comes last because its callback touches the adapter, the header
        // views and both buttons.
        initTitle();
        initHeaderView();
        initListView();
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
        initSignList();

        // The ad is shown only when the manager's limit check for this activity returns true.
        if (TencentAdManager.getInstance().isCpMoreThanLimitNum(getActivity())) {
            TencentAdManager.getInstance().showAD(this);//优量汇广告
        }
    }

    /**
     * 获取签到列表
     */
    private void initSignList() {
        // The request carries the auth token and the device cdkey, and goes to the URL HttpUrl
        // returns for key 1012.
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("cdkey", ToolMobile.getCDKey(getApplicationContext()));
        ToolHttp.dopost(this, map, HttpUrl.getInstance().getUrl(1012),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String result) {
                        try {
                            JSONObject responeObject = new JSONObject(result);
                            // Status 0 means success; any other status shows the server's message
                            // and leaves all fields and views as they were.
                            if (responeObject.optInt("status") == 0) {
                                time = responeObject.optString("time");
                                status_signin = responeObject.optString("status_signin");
                                UserInfo.getInstance().setStatus_signin(status_signin);

                                subscribe_status = responeObject
                                        .optString("subscribe_status");
                                UserInfo.getInstance()
                                        .setSubscribe_status(subscribe_status);
                                // Run right after subscribe_status changes so the switch reflects
                                // the server's value.
                                initSwtchButton();
                                times = responeObject.optInt("times");
                                award = responeObject.optString("award");
                                award_next = responeObject.optString("award_next");
                                shareAward=responeObject.optString("share_award");
                                shareAwardNext=responeObject.optString("share_award_next");
                                // If "data" is absent, optJSONArray returns null and the length
                                // call throws; that exception lands in the outer catch and shows
                                // the busy toast.
                                JSONArray jsonArray = responeObject.optJSONArray("data");
                                // Counts every returned record, including any that the inner catch
                                // later skips.
                                times_month = jsonArray.length();
                                // Both lists are emptied before refilling, so repeated loads, such
                                // as the one after signing in, don't duplicate rows or calendar
                                // marks.
                                list.clear();
                                listSingInIdDate.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    ItemSign item = new ItemSign();
                                    item.award = object.optString("award");
                                    item.times = object.optString("times");
                                    // A record whose date fails to format or parse is skipped
                                    // silently. If only the day parse fails, the row has already
                                    // been added to list but gets no calendar entry.
                                    try {
                                        // Appending "000" multiplies the created value by 1000
                                        // before it is formatted as "yyyy-MM-dd HH:mm:ss".
                                        item.sigindate = ToolData.getFormatDate(object.optString("created") + "000", "yyyy-MM-dd HH:mm:ss");
                                        list.add(item);
                                        int type=object.optInt("sigintype");
                                        // Characters 8 and 9 of that string are the two-digit day,
                                        // so "07" becomes 7; the calendar entries are keyed by
                                        // this number.
                                        int day = Integer.valueOf(item.sigindate.substring(8, 10));
                                        ContentValues values=new ContentValues();
                                        values.put("day",day+"");
                                        values.put("signType",type);
                                        listSingInIdDate.add(values);

                                    } catch (Exception e) {
                                    }

                                }
                                adapter.notifyDataSetChanged();
                                // The history heading is hidden when no records parsed, the same
                                // way initHeaderView hides it for logged-out users.
                                if (list.size() == 0) {
                                    viewHeader.findViewById(R.id.tv_qiandaojilu).setVisibility(View.GONE);
                                } else {
                                    viewHeader.findViewById(R.id.tv_qiandaojilu).setVisibility(View.VISIBLE);
                                }
                                // These three read the fields set above, so they must run after
                                // parsing finishes.
                                initLianxuAndLeiji();
                                initBtnSignIn();
                                initCard();
                            } else {
                                ToolDialog.ShowToast(ActSignIn.this, responeObject.optString(Constants.RESULT_MESSAGE));
                            }
                        } catch (Exception e) {
                            // Any exception while parsing, including a malformed body or a missing
                            // array, ends here with a generic busy toast.
                            ToolDialog.ShowToast(ActSignIn.this, "服务器忙，请稍后再试...");
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        ToolDialog.ShowToast(ActSignIn.this, ex);
                    }
                });
    }

    /**
     * Splits time by fixed positions in "yyyy-MM-dd": year from characters 0–4, month from 5–7,
     * and day from 8 to the end. Integer.valueOf accepts leading zeros, so "09" gives 9. It then
     * marks the current day and hands the per-day sign entries to the calendar.
     */
    protected void initCard() {

        int year = Integer.valueOf(time.substring(0, 4));
        int month = Integer.valueOf(time.substring(5, 7));
        int day = Integer.valueOf(time.substring(8, time.length()));

        tv_date.setText(time);
        card.setCurrentDay(year, month, day);
        card.setDate(listSingInIdDate);
    }

    /**
     * Sets the title and makes the back arrow behave like the system back key.
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.title_text)).setText("签到");
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The header has to be added before setAdapter because older platform versions throw when a
     * header is added after an adapter is set.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.addHeaderView(viewHeader);//在setAdapter之前
        adapter = new SignAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Builds the header and wires the two sign buttons, which are looked up in the activity
     * layout, not in the header. The first button text uses the default award because no server
     * data exists yet.
     */
    private void initHeaderView() {
        viewHeader = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_header_signin, null);

        if (!UserInfo.getInstance().isLogin()) {
            viewHeader.findViewById(R.id.tv_qiandaojilu).setVisibility(View.GONE);
        }

        tv_date = (TextView) viewHeader.findViewById(R.id.tv_date);
        // Today's date is shown until the sign-list response replaces time.
        time = ToolData.getFormatTime("yyyy-MM-dd");
        tv_date.setText(time);

        card = (CalendarCard) viewHeader.findViewById(R.id.card);
        tv_tips = (TextView) viewHeader.findViewById(R.id.tv_tips);

        btn_sign = (Button) findViewById(R.id.btn_sign);
        btn_sign.setOnClickListener(oclickSignIn);
        shareSign = (Button) findViewById(R.id.share_sign);

        // With the flag at 0 the share button is shown next to a smaller plain button; any other
        // value hides it and enlarges the plain button's text. initBtnSignIn repeats the same
        // branch after each load.
        if (CheckActivity.AppConfig.IS_SIGN_SHARE_OPEN == 0) {//0开启  1关闭
            shareSign.setVisibility(View.VISIBLE);
            btn_sign.setTextSize(12);
            btn_sign.setText(getShareText("普通签到 +  ", award, 14));
        } else {
            shareSign.setVisibility(View.GONE);
            btn_sign.setTextSize(14);
            btn_sign.setText(getShareText("立即签到 + ", award, 18));
        }


        viewHeader.findViewById(R.id.tv_tips_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itent = new Intent(ActSignIn.this, WebViewActivity.class);
                itent.putExtra("title", "奖励说明");
                itent.putExtra("url", HttpUrl.getInstance().getUrl(1013));
                startActivity(itent);
            }
        });

        sb = (SwitchButton) viewHeader.findViewById(R.id.switchButton1);
        // Stays invisible only until initSwtchButton, called just below, makes it visible; it is
        // shown again after every response.
        sb.setVisibility(View.INVISIBLE);
        // Taps land on btn_sb_tops, not on the switch itself; its listener is attached in
        // initSwtchButton, and only for a logged-in user.
        btn_sb_tops = (Button) viewHeader.findViewById(R.id.btn_sb_tops);
        initSwtchButton();


        shareSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserInfo.getInstance().isLogin()) {
                    ToolDialog.ShowToast(getApplicationContext(), "您还未登录，不能签到哦");
                    return;
                }
                EventUtils.onEvent(getActivity(), "sign_share_sign");
                // The avatar becomes the share logo only when one is set; otherwise url_logo keeps
                // whatever value ItemShare starts with.
                ToolShare.ItemShare itemShare = new ToolShare.ItemShare();
                String avator = UserInfo.getInstance().getAvatar();
                if (!TextUtils.isEmpty(avator)) {
                    itemShare.url_logo = avator;
                }
                new ToolShare(getActivity(), itemShare, 0).showAsDropDown2();
                // The listener is held statically by ActivityShare and is cleared on its first
                // callback, so one share can trigger at most one sign-in. Only shareType 1 sends a
                // share sign-in, with signType 1.
                ActivityShare.setOnShareListener(new ActivityShare.OnShareListener() {
                    @Override
                    public void onShareListener(int shareType) {
                        if (shareType == 1) {
                            requestSign(1);
                        }
                        ActivityShare.setOnShareListener(null);
                    }
                });

            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity, such as the application context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActSignIn.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 初始化 Switch开关
     */
    private void initSwtchButton() {
        // Called at startup and after every sign-list or reminder response. For a logged-in user
        // the switch is checked unless subscribe_status is "1", and the tap handler is replaced on
        // each call. A logged-out user gets an unchecked switch and no handler.
        sb.setVisibility(View.VISIBLE);
        if (UserInfo.getInstance().isLogin()) {
            if (!TextUtils.isEmpty(subscribe_status)
                    && subscribe_status.equals("1")) {
                sb.setChecked(false);
            } else {
                sb.setChecked(true);
            }
            btn_sb_tops.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While timeOut is 1 or more the tap is refused with a toast; otherwise the
                    // countdown restarts before the request, which blocks quick repeat taps.
                    if (timeOut >= 1) {
                        ToolDialog.ShowToast(getApplicationContext(), "骚年您换的太快了，歇歇！");
                        return;
                    } else {
                        startAlarm();
                    }
                    syncSignNotice();
                }
            });

        } else {
            sb.setChecked(false);
        }

    }

    /**
     * 切换签到提醒
     */
    private void syncSignNotice() {

        // Only auth is sent: the server flips the reminder and returns the new subscribe_status,
        // so the client never states the wanted value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());

        ToolHttp.dopost(ActSignIn.this, map, HttpUrl.getInstance().getUrl(1014), new IHttpRequest() {

            @Override
            public void onSucess(String result) {
                LD.i(result);
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.optInt("status") == 0) {
                        subscribe_status = response
                                .optString("subscribe_status");
                        UserInfo.getInstance()
                                .setSubscribe_status(subscribe_status);
                        // "0" is reported as a reminder added; any other value is reported as
                        // removed.
                        if (subscribe_status.equals("0")) {
                            ToolDialog
                                    .ShowToast(getApplicationContext(), "已添加签到提醒");
                        } else {
                            ToolDialog.ShowToast(getApplicationContext(), "已取消签到提醒");
                        }
                    } else {
                        ToolDialog.ShowToast(getApplicationContext(),
                                response.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToolDialog.ShowToast(getApplicationContext(), "解析服务器数据失败");
                }
                // Runs after success, an error status and a parse failure alike, so the switch is
                // redrawn from subscribe_status, which stays unchanged when the call fails.
                initSwtchButton();
            }

            @Override
            public void onError(String ex) {
                LD.i(ex);
                ToolDialog.ShowToast(ActSignIn.this, ex);
                // Same redraw after a network error, putting the switch back to the stored state.
                initSwtchButton();
            }
        });

    }

    /**
     * Colors and enlarges the two numbers in the summary line. The text before times is 7
     * characters long, so with times = 5 the span runs from 7 to 8; with times = 15 it runs from 7
     * to 9.
     */
    private void initLianxuAndLeiji() {

        SpannableString spannableString = new SpannableString("本月连续签到 " + times
                + " 天，本月累计签到 " + times_month + " 天");

        /**修改字体颜色和大小*/
        int lianxu = 7;
        int lianxuen = lianxu + ("" + times).length();
        spannableString = ToolSpan.addForeColorSpan(spannableString, lianxu, lianxuen, getResources().getColor(R.color.tool_red));
        spannableString = ToolSpan.addFontSpan(spannableString, lianxu, lianxuen, Tools.dip2px(getApplicationContext(), 16));


        // The text ends with a space and one more character, so the monthly count ends 2
        // characters before the end. With times_month = 12 the span covers the two digits just
        // before that suffix.
        int leiji = spannableString.length() - 2 - ("" + times_month).length();
        int end = spannableString.length() - 2;
        spannableString = ToolSpan.addForeColorSpan(spannableString, leiji, end, getResources().getColor(R.color.tool_red));
        spannableString = ToolSpan.addFontSpan(spannableString, leiji, end, Tools.dip2px(getApplicationContext(), 16));

        tv_tips.setText(spannableString);
    }

    /**
     * A status_signin of "0" shows both buttons with the next-day amounts, makes them unclickable
     * and greys them. Any other value shows today's amounts and restores the pressable blue
     * background.
     */
    private void initBtnSignIn() {
        if ("0".equals(status_signin)) {
            if (CheckActivity.AppConfig.IS_SIGN_SHARE_OPEN == 0) {//0开启  1关闭
                btn_sign.setTextSize(12);
                btn_sign.setText(getShareText("明日普通签到 +  ", award_next, 14));
            } else {
                btn_sign.setTextSize(14);
                btn_sign.setText(getShareText("明日签到 + ", award_next, 18));
            }
            btn_sign.setClickable(false);
            btn_sign.setBackgroundResource(R.drawable.btn_bg_unclick);

            shareSign.setText(getShareText("明日分享签到 +  ", shareAwardNext, 14));
            shareSign.setClickable(false);
            shareSign.setBackgroundResource(R.drawable.btn_bg_unclick);
        } else {
            if (CheckActivity.AppConfig.IS_SIGN_SHARE_OPEN == 0) {//0开启  1关闭
                btn_sign.setTextSize(12);
                btn_sign.setText(getShareText("普通签到 + ", award, 14));
            } else {
                btn_sign.setTextSize(14);
                btn_sign.setText(getShareText("立即签到 + ", award, 18));
            }
            btn_sign.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);

            shareSign.setText(getShareText("分享签到 + ", shareAward, 14));
            shareSign.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
        }
    }

    /**
     * Builds label + formatted amount + " 元" and enlarges everything from the end of the label up
     * to, but not including, the last character, which covers the amount and the space after it.
     * textSize is in dp and converted to pixels.
     */
    private SpannableString getShareText(String sign, String award,int textSize) {
        SpannableString spannableString = new SpannableString(sign + Tools.getDefartMoney(award) + " 元");
        spannableString = ToolSpan.addFontSpan(spannableString, sign.length(), spannableString.length() - 1
                , Tools.dip2px(getActivity(), textSize));
        return spannableString;
    }

    /**
     * 签到
     */
    View.OnClickListener oclickSignIn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A logged-out user only gets a toast; otherwise an analytics event is logged and a
            // plain sign-in with signType 0 is sent.
            if (!UserInfo.getInstance().isLogin()) {
                ToolDialog.ShowToast(getApplicationContext(), "您还未登录，不能签到哦");
            } else {
                EventUtils.onEvent(getActivity(), "sign_common_sign");
                requestSign(0);
            }
        }
    };

    /**
     * signType is 0 for the plain button and 1 after a share. The request sends auth, cdkey, idkey
     * and the type, with the encrypt flag set to Constants.ENCRYPT_RSA, to the URL for key 1011.
     */
    public void requestSign(int signType) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("cdkey", ToolMobile.getCDKey(getActivity()));
        map.put("idkey", IDKeyUtils.getIDkey(getActivity()));
        map.put("sigintype", ""+signType);
        map.put(Constants.ENCRYPT,Constants.ENCRYPT_RSA);
        ToolHttp.dopost(this, map, HttpUrl.getInstance().getUrl(1011),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String result) {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.optInt(Constants.RESULT_STATUS) == 0) {
                                // The money animation is anchored to the title's right-hand text
                                // and plays while the delayed block waits.
                                new PopAnimationMoney(ActSignIn.this).showAsDropDown(findViewById(R.id.title_right_text));
                                // After 1500 ms this records the signed-in state and flags the
                                // balance as changed. It then reloads the sign list and requests
                                // recommendations with isFirstRequest true, which opens the dialog
                                // once data arrives.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // "0" is the value initBtnSignIn treats as already signed,
                                        // so the reload greys both buttons.
                                        status_signin = "0";
                                        UserInfo.getInstance().setIschangeMoney(true);
                                        UserInfo.getInstance().setStatus_signin(status_signin);
                                        ToolDialog.ShowToast(ActSignIn.this,"签到成功");
                                        initSignList();
                                        requestRecommendList(true);
                                    }
                                }, 1500);
                            } else {
                                final String showMsg = response.optString(Constants.RESULT_MESSAGE);
                                ToolDialog.ShowToast(ActSignIn.this, showMsg);
                            }
                        } catch (Exception e) {
                            ToolDialog.ShowToast(ActSignIn.this, "服务器忙，请稍后再试...");
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        ToolDialog.ShowToast(ActSignIn.this, ex);
                    }
                });
    }

    /**
     * The dialog's adapter holds this same list, so clearing, refilling and notifying it updates
     * an open dialog in place.
     */
    private ArrayList<ItemHomeAppItem> listRecommond = new ArrayList<>();
    private ImageView changeImg;
    private Animation rotateAnimation;
    private AdapterAppVertical recommendAdapter;
    /**
     * Creates a new dialog on every call; its ListView is a local and is separate from the history
     * list field. The change-batch area asks for the next page with isFirstRequest false and spins
     * its icon until the response handler stops it.
     */
    private void showRecommendDialog() {

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View view = mInflater.inflate(R.layout.dialog_sign_recommend_layout, null);
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_ToolCustomDialog);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, params);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        final View changeBatchLayout = view.findViewById(R.id.change_batch_layout);
        changeImg = (ImageView) view.findViewById(R.id.change_img);

        recommendAdapter = new AdapterAppVertical(listRecommond, getActivity());
        listView.setAdapter(recommendAdapter);
        changeBatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRecommendList(false);
                rotateAndRotate(changeImg);
                EventUtils.onEvent(getActivity(), "sign_change_next");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the current list start no task but still reach the analytics
                // branch below.
                if (position < listRecommond.size()) {
                    TaskUtils.doTaskTypes(listRecommond.get(position), getActivity());
                }
                // Only the first three positions send their own analytics event.
                if (position == 0) {
                    EventUtils.onEvent(getActivity(), "sign_item_one");
                } else if (position == 1) {
                    EventUtils.onEvent(getActivity(), "sign_item_two");
                } else if (position == 2) {
                    EventUtils.onEvent(getActivity(), "sign_item_three");
                }
            }
        });
        dialog.show();
    }

    /**
     * isRequestOver allows one recommendation request at a time. pageIndex is the page sent; it
     * advances only after a non-empty result, so an empty page is requested again next time.
     */
    private boolean isRequestOver = true;
    private int pageIndex = 0;

    /**
     * 获取推荐APP
     * isFirstRequest是否为第一次请求
     */
    private void requestRecommendList(final boolean isFirstRequest) {
        // A tap made while a request is pending is dropped.
        if (!isRequestOver) {
            return;
        }
        isRequestOver = false;
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("page", pageIndex + "");
        // This dopost variant takes no activity, so the callback checks for itself whether the
        // activity is still alive.
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1082),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String result) {

                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // Stops the spin started by rotateAndRotate, whatever the outcome.
                        if (changeImg != null) {
                            changeImg.clearAnimation();
                        }
                        if (ToolJson.isResponseOK(result)) {
                            ItemHall itemHall;
                            try {
                                itemHall = (ItemHall) com.melvilia.tool.json.ToolJson.Json2Object(result, ItemHall.class);
                                // An empty or missing recommendation list keeps the old items and
                                // page index and opens no dialog.
                                if (itemHall.recommend != null && itemHall.recommend.data != null && itemHall.recommend.data.size() > 0) {
                                    listRecommond.clear();
                                    listRecommond.addAll(itemHall.recommend.data);
                                    // The first load opens the dialog; later loads only refresh
                                    // its adapter, if a dialog has been built.
                                    if (isFirstRequest) {
                                        showRecommendDialog();
                                    } else {
                                        if (recommendAdapter != null) {
                                            recommendAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    pageIndex++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToolDialog.ShowToast(getActivity(), "格式错误");
                            }
                        } else {
                            String msg = ToolJson.getResponseMessage(result);
                            ToolDialog.ShowToast(getActivity(), msg);
                        }
                        // Cleared only after handling finishes, so the next tap can send a
                        // request.
                        isRequestOver = true;
                    }

                    @Override
                    public void onError(String ex) {
                        ToolDialog.ShowToast(ActSignIn.this, ex);
                        isRequestOver = true;
                        if (changeImg != null) {
                            changeImg.clearAnimation();
                        }
                    }
                });
    }

    /**
     * Builds the animation once and caches it, so the pivot is the icon's centre measured on the
     * first call. Each turn takes 300 ms and repeats until a response handler calls
     * clearAnimation.
     */
    public void rotateAndRotate(ImageView imageView) {

        float pivotX = imageView.getWidth() / 2.0F;
        float pivotY = imageView.getHeight() / 2.0F;

        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360, pivotX, pivotY);
            rotateAnimation.setDuration(300);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(linearInterpolator);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * Renders the history rows with a view holder: recycled rows reuse the TextViews stored in
     * their tag instead of looking them up again. The item id is simply the position.
     */
    class SignAdapter extends BaseAdapter {

        class ViewHolder {
            public TextView text1;
            public TextView text2;
            public TextView text3;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_listview_sign, null);
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // text1 shows the consecutive-day count, text2 the formatted sign-in date and text3
            // the amount passed through getDefartMoney.
            ItemSign item = list.get(position);
            viewHolder.text1.setText("已连续签到 " + item.times + " 天");
            viewHolder.text2.setText(item.sigindate);
            viewHolder.text3.setText("+ " + Tools.getDefartMoney(item.award) + " 元");
            return convertView;
        }
    }

    /**
     * One history row. The defaults matter only for a row not filled from JSON: initSignList
     * overwrites all three fields, and optString yields an empty string for a missing key.
     */
    class ItemSign {
        public String sigindate = "";
        public String award = "";
        public String times = "1";
    }
}
