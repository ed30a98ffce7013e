/*
 * Shows a leaderboard of the board type chosen by the "type" intent extra, split into numbered
 * sessions. onCreate binds the views, reads the extras to set the title, the column header and an
 * optional rules button, and then requestDate fetches the session list. initDateLayout turns that
 * list into a row of tabs, selects the first and calls requestRank. requestRank fills listRank for
 * CommonAdapter and sets the user's own rank and the already-given image. Tab clicks call
 * requestRank again, and rankRequestId lets only the most recent request update the screen.
 */
package com.melvilia.zuan.module.taskhall.activitywar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.download.manager.TitleBarManager;
import org.xutils.common.util.DensityUtil;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.activitywar.entity.Rank;
import com.melvilia.zuan.utils.HttpUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 排行榜界面
 */
public class RankActivity extends BaseActivity {

    private TextView myRankNo;//我的排名

    private LinearLayout dateLayout;

    private TextView numberName;

    private ImageView alreadyGive;//已经派发奖励

    private TextView dateIndexTV;//几期

    private String ruleUrl;

    /**
     * Tab currently highlighted; click handlers reset its background, so it is set to the first
     * tab while the tabs are built, before any can be clicked.
     */
    private View lastDateView;//当前选中的期数

    /**
     * Also sent as the "types" parameter of both the session and ranking requests.
     */
    private int type;//1收徒榜，2收入榜，3积分榜

    private String title;

    private CommonAdapter adapter;

    private XListView listView;
    private View listLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which writes to numberName, and initData must run
        // before requestDate, which sends type.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_layout);
        initView();
        initData();
        requestDate();
    }

    private List<Rank> listRank = new ArrayList<>();

    /**
     * Incremented by each requestRank; a reply whose captured id differs from the current value is
     * stale and dropped.
     */
    private int rankRequestId;//最新一次榜单请求的序号

    private void initView() {
        listView = (XListView) findViewById(R.id.listview);
        listLoadingView = findViewById(R.id.list_view_loading);

        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        numberName = (TextView) findViewById(R.id.number_name);
        dateIndexTV = (TextView) findViewById(R.id.date_index);
        myRankNo = (TextView) findViewById(R.id.my_rank_no);
        alreadyGive = (ImageView) findViewById(R.id.already_give);
        // Both pull gestures are off; the list holds one session's ranking and changes only when a
        // tab is selected.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        adapter = new CommonAdapter();
        listView.setAdapter(adapter);
    }

    private void initData() {
        // Defaults to board 1 when the extra is missing; for a value other than 1 to 3, title
        // stays null and numberName keeps its layout text.
        type = getIntent().getIntExtra("type", 1);
        ruleUrl = getIntent().getStringExtra("ruleUrl");

        if (type == 1) {
            title = "收徒榜";
            numberName.setText("有效徒弟数");
        } else if (type == 2) {
            title = "收入榜";
            numberName.setText("周累计收益");
        } else if (type == 3) {
            title = "积分榜";
            numberName.setText("周积分总数");
        }

        //标题栏，左边是返回键
        TitleBarManager.newInstance(getActivity()).setTitle(title).setBack().setStatusBarColor();

        // With a rules URL the right button opens it in WebViewActivity under the board title;
        // without one the button is hidden.
        if (TextUtils.isEmpty(ruleUrl)) {
            TitleBarManager.newInstance(getActivity()).setRightVisible(View.GONE);
        } else {
            //右边按钮打开规则页面
            TitleBarManager.newInstance(getActivity()).setRight(R.id.shoutu_task_img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", ruleUrl);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Starts the screen for a board type and rules URL; FLAG_ACTIVITY_NEW_TASK lets a context that
     * is not an Activity start it.
     */
    public static void launch(Context context, String ruleUrl, int type) {
        Intent intent = new Intent(context, RankActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ruleUrl", ruleUrl);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    private void initDateLayout(JSONArray array) {

        // A null or empty session list shows the error page and builds no tabs, so no ranking is
        // requested.
        if (array == null || array.length() == 0) {
            showOrHideErrorPage(View.VISIBLE);
            return;
        }
        showOrHideErrorPage(View.GONE);

        // One tab per session, labelled "第N期" from hdsession, with statusname rendered as HTML.
        for (int i = 0; i < array.length(); i++) {
            View view = getLayoutInflater().inflate(R.layout.activity_rank_scrollview_item, null);
            TextView dateTv = (TextView) view.findViewById(R.id.date);
            TextView statusTv = (TextView) view.findViewById(R.id.status);

            final JSONObject json = array.optJSONObject(i);
            dateTv.setText("第" + json.optString("hdsession") + "期");
            statusTv.setText(Html.fromHtml(json.optString("statusname")));

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10dp right margin separates tabs; the last tab gets none.
            if (i != array.length() - 1) {
                param.rightMargin = ToolMobile.dip2px(10, getActivity());
            }
            view.setLayoutParams(param);
            // Clicking a tab loads that session's ranking, updates the session label and moves the
            // selected background from lastDateView to this tab.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestRank(json.optString("hdsession"), json.optInt("status"));
                    dateIndexTV.setText("第" + json.optString("hdsession") + "期");
                    lastDateView.setBackgroundResource(R.drawable.rank_tab_item_bg);
                    v.setBackgroundResource(R.drawable.rank_tab_item_selected);
                    lastDateView = v;
                }
            });
            // The first tab starts selected, matching the ranking loaded for index 0 after the
            // loop.
            if (i == 0) {
                lastDateView = view;
                view.setBackgroundResource(R.drawable.rank_tab_item_selected);
            }
            dateLayout.addView(view);
        }

        if (array.length() > 0) {
            JSONObject json = array.optJSONObject(0);
            requestRank(json.optString("hdsession"), json.optInt("status"));
            dateIndexTV.setText("第" + json.optString("hdsession") + "期");
        }
    }


    /**
     * Fetches the board's sessions with the user's auth and type; an error or a non-OK reply shows
     * the error page and no tabs are built.
     */
    private void requestDate() {
        showOrHideLoadPage(View.VISIBLE);
        showOrHideErrorPage(View.GONE);
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("types", type + "");
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1076),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String response) {
                        showOrHideLoadPage(View.GONE);

                        Log.i("json", "榜单期数返回 = " + response);
                        if (ToolJson.isResponseOK(response)) {
                            JSONArray array = ToolJson.formatJSONArray(response);
                            initDateLayout(array);
                        } else {
                            ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(response));
                            showOrHideErrorPage(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        showOrHideLoadPage(View.GONE);
                        showOrHideErrorPage(View.VISIBLE);
                    }
                });
    }

    /**
     * status is only used on success to decide whether the already-given image is shown.
     */
    private void requestRank(String date, final int status) {
        // Example: clicking session 5 (id 3) and then session 4 (id 4) leaves rankRequestId at 4;
        // if session 5's reply arrives last, 3 != 4 and it is ignored, so the list matches the
        // last tab clicked.
        final int requestId = ++rankRequestId;
        listLoadingView.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("types", type + "");
        map.put("hdsession", date);

        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1077), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                Log.i("json", "榜单列表返回 = " + response);
                // Stale replies return before touching the loading view, so it stays visible for
                // the newer request still pending.
                if (requestId != rankRequestId) {
                    return;
                }
                listLoadingView.setVisibility(View.GONE);
                if (ToolJson.isResponseOK(response)) {
                    JSONObject json = ToolJson.formatJSONObject(response);
                    // listNum from the response object is the current user's own rank, shown above
                    // the list.
                    myRankNo.setText(json.optString("listNum"));
                    JSONArray array = ToolJson.formatJSONArray(response);

                    // Cleared only on an OK reply, so a failed reply keeps the previous session's
                    // rows.
                    listRank.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);

                        Rank rank = new Rank();
                        rank.setLogoUrl(item.optString("icon"));
                        rank.setNumber(item.optString("num"));
                        rank.setRankNo(item.optInt("number"));
                        rank.setMoney(item.optString("award"));
                        rank.setNickname(item.optString("nickname"));
                        listRank.add(rank);
                    }

                    adapter.notifyDataSetChanged();
                    // The image shows only when status is 2 and the session has at least one row;
                    // otherwise it is hidden, which also resets it when switching tabs.
                    if (status == 2 && listRank.size() > 0) {
                        alreadyGive.setVisibility(View.VISIBLE);
                    } else {
                        alreadyGive.setVisibility(View.GONE);
                    }
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(response));
                }
            }

            @Override
            public void onError(String msg) {
                // Same staleness check as on success, so an old failure cannot hide the loading
                // view of a newer request.
                if (requestId != rankRequestId) {
                    return;
                }
                listLoadingView.setVisibility(View.GONE);
            }
        });
    }

    class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listRank.size();
        }

        @Override
        public Rank getItem(int position) {
            return listRank.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.activity_rank_listview_item, null);
                holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.header_img);
                holder.rankNoImg = (ImageView) convertView.findViewById(R.id.rank_no_img);
                holder.rankNum = (TextView) convertView.findViewById(R.id.rank_num_txt);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.money = (TextView) convertView.findViewById(R.id.money);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Rank rank = getItem(position);
            ImageLoader.getInstance().displayImage(rank.getLogoUrl(), holder.icon,
                    ImageLoderConfigUtils.logoOptions);
            holder.rankNum.setText(String.valueOf(rank.getRankNo()));
            holder.nickname.setText(rank.getNickname());
            holder.number.setText(rank.getNumber());
            holder.money.setText(rank.getMoney());

            // The first three rows use medal images and fixed nickname colors and hide the number
            // text; later rows reset the color and visibility, since recycled rows may come from a
            // top-three position, and show position + 1 in place of the rank number set above.
            if (position == 0) {
                holder.rankNoImg.setVisibility(View.VISIBLE);
                holder.rankNoImg.setBackgroundResource(R.drawable.my_income_star_value_rank_no1);
                holder.nickname.setTextColor(Color.parseColor("#fe5732"));
                holder.rankNum.setVisibility(View.GONE);
            } else if (position == 1) {
                holder.rankNoImg.setVisibility(View.VISIBLE);
                holder.rankNoImg.setBackgroundResource(R.drawable.my_income_star_value_rank_no2);
                holder.nickname.setTextColor(Color.parseColor("#fa9900"));
                holder.rankNum.setVisibility(View.GONE);
            } else if (position == 2) {
                holder.rankNoImg.setVisibility(View.VISIBLE);
                holder.rankNoImg.setBackgroundResource(R.drawable.my_income_star_value_rank_no3);
                holder.nickname.setTextColor(Color.parseColor("#31a3df"));
                holder.rankNum.setVisibility(View.GONE);
            } else {
                holder.nickname.setTextColor(getResources().getColor(R.color.theme_black_textcolor));
                holder.rankNoImg.setVisibility(View.GONE);
                holder.rankNum.setVisibility(View.VISIBLE);
                holder.rankNum.setText(position + 1 + "");
            }
            {
                // The avatar is 50dp square for the top three and 40dp otherwise; it is resized on
                // every bind because recycled rows move between both groups.
                ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
                if (position < 3) {
                    params.height = DensityUtil.dip2px(50);
                    params.width = params.height;
                } else {
                    params.height = DensityUtil.dip2px(40);
                    params.width = params.height;
                }
            }
            return convertView;
        }
    }

    /**
     * Child views of one ranking row, stored on the row with setTag so later binds reuse them.
     */
    static class ViewHolder {
        ImageView icon;
        ImageView rankNoImg;
        TextView rankNum;
        TextView nickname;
        TextView number;
        TextView money;
    }
}
