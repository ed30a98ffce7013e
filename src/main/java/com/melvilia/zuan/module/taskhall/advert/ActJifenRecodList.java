/*
 * Shows a paged list of reward records, loaded by GET requests for pages of 10 from the URL passed
 * in the launching Intent. pageCurrent holds the next page to request. A response for page 1
 * replaces the list, and later pages are appended, so each successful fetch moves pageCurrent
 * forward. Three entry points reach doPostDate: loadDate (first load and retry) resets to page 1
 * and shows the loading overlay, the swipe layout resets to page 1 without the overlay, and the
 * pull list's listener requests the current page so its results append. Every response stops all
 * spinners before parsing, then picks the list, no-data or error view.
 */
package com.melvilia.zuan.module.taskhall.advert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.data.DataUtils;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.listview.PullListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActJifenRecodList extends BaseActivity {

    private BaseAdapter adapter;
    /**
     * url, title and channels come from Intent extras. launch sets all three, while ActAdvertList
     * passes only url and title.
     */
    private String url;
    private String title;
    private String channels;
    private PullListView pullListView;
    private View networkErrorLayout;
    private View commonLoadingLayout;
    private TextView refresh;
    private ArrayList<Item> list = new ArrayList<Item>();

    /**
     * One record, filled from a data element. name_tips holds the channels field, and a missing
     * key becomes an empty string through optString.
     */
    class Item {
        public String name_title;
        public String name_tips;
        public String name_time;
        public String jifen;
        public String marking;
        public String jumpUrl;
    }

    private int count = 0;
    /**
     * pageCurrent starts at 1 and is reset to 1 by loadDate and by the swipe listener.
     */
    private int pageCount = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int pageCurrent = 1;

    /**
     * NEW_TASK lets a non-Activity Context start this screen.
     */
    public static void launch(Context cxt, String channels) {
        Intent intent = new Intent(cxt, ActJifenRecodList.class);
        intent.putExtra("channels", channels);
        intent.putExtra("url", HttpUrl.getInstance().getUrl(1002));
        intent.putExtra("title", "积分奖励记录");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xlist_base);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        channels = getIntent().getStringExtra("channels");
        initTitle();
        initLoading();
        initListview();
        loadDate();
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
    }

    private void initListview() {
        pullListView = (PullListView) findViewById(R.id.listview);
        adapter = new MyAdapter();
        pullListView.setAdapter(adapter);
        pullListView.setmEnablePullLoad(true);
        pullListView
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // loadMore leaves pageCurrent as it is, so its response is appended rather
                        // than replacing the list.
                        loadMore();
                    }
                });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the record's jumpUrl through PageJumpUtils, which receives an empty string
                // when the record had no jumpUrl.
                Item item = list.get(position);
                PageJumpUtils.jumpByUrl(getActivity(), item.jumpUrl);
            }
        });
    }

    private void loadMore() {
        doPostDate();
    }

    private void initTitle() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        if (TextUtils.isEmpty(title)) {
            // Falls back to the app name when the title extra is missing or empty.
            titleText.setText(getResources().getString(R.string.app_name));
        } else {
            titleText.setText(title);
        }

        findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);// 设置右边不可见
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);// 设置返回键可见
        findViewById(R.id.title_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();// 调用返回键的点击事件
                    }
                });

        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reset to page 1 so the response clears and refills the list. The swipe
                        // spinner takes the place of the loading overlay here.
                        pageCurrent = 1;
                        doPostDate();
                    }
                });
    }

    private void loadDate() {
        // Used for the first load and for the retry button, and it is the only path that shows the
        // loading overlay.
        pageCurrent = 1;
        showLoading();
        doPostDate();
    }

    private void doPostDate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put("channels", channels);
        // page sends the current pageCurrent and pagesize is fixed at 10. After page 1 returns
        // data, pageCurrent is 2, so the next pull asks for page=2.
        params.put("page", pageCurrent + "");
        params.put("pagesize", "10");
        ToolHttp.doget(params, url, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                // Both spinners stop and the overlays hide before parsing, so each branch below
                // only has to re-show the view it needs.
                swipeRefreshLayout.setRefreshing(false);
                missLoading();
                pullListView.stopLoadMore();
                try {
                    JSONObject object = new JSONObject(result);
                    // The default of -1 sends a response with no status to the error branch, the
                    // same as a non-zero status.
                    if (object.optInt("status", -1) == 0) {
                        // The list is cleared only when the response belongs to page 1, so a
                        // refresh replaces old rows instead of adding to them.
                        if (pageCurrent == 1) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // The page advances on each path below, so an empty page still moves
                        // pageCurrent forward; a page with data advances only once it has parsed.
                        pageCount = object.optInt("pageCount", 0);
                        count = object.optInt("count", 0);
                        // A count of 0 shows the no-data view, which hides the retry button and
                        // shows a fixed message.
                        if (count == 0) {
                            pageCurrent++;
                            showNoData();
                        } else {
                            // A missing or empty data field means no more rows, so the code only
                            // toasts.
                            if (TextUtils.isEmpty(object.optString("data"))) {
                                pageCurrent++;
                                ToolDialog.ShowToast(getApplicationContext(), "没有更多了");
                            } else {
                                // getJSONArray and getJSONObject throw JSONException when data or
                                // an element has the wrong type, which leads to the parse-failure
                                // handling below.
                                JSONArray data = object.getJSONArray("data");
                                ArrayList<Item> items = new ArrayList<Item>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.getJSONObject(i);
                                    Item item = new Item();
                                    item.name_title = obj.optString("adname");
                                    item.name_tips = obj.optString("channels");
                                    item.name_time = obj.optString("created");
                                    item.jifen = obj.optString("currency");
                                    item.marking = obj.optString("marking");
                                    item.jumpUrl = obj.optString("jumpUrl");
                                    items.add(item);
                                }
                                // pageCurrent advances only after every element has parsed. For
                                // example, page 1 returning 10 records gives a list of 10 and
                                // pageCurrent 2.
                                pageCurrent++;
                                list.addAll(items);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        // getString throws JSONException when message is absent, which falls
                        // through to the parse-failure toast below.
                        ToolDialog.ShowToast(getActivity(), object.getString("message"));
                        // Only a failure on page 1 shows the error overlay, so rows already loaded
                        // stay visible when a later page fails.
                        if (pageCurrent == 1) {
                            showError();
                        } else {
                            pullListView.stopLoadMore();
                        }
                    }
                } catch (JSONException e) {
                    ToolDialog.ShowToast(getActivity(), "解析服务器数据失败");
                    e.printStackTrace();
                    if (pageCurrent == 1) {
                        showError();
                    } else {
                        pullListView.stopLoadMore();
                    }
                }
            }

            @Override
            public void onError(String error) {
                swipeRefreshLayout.setRefreshing(false);
                missLoading();
                pullListView.stopLoadMore();
                ToolDialog.ShowToast(getActivity(), error);
                // A network error on a later page only toasts, and pageCurrent is unchanged, so
                // the next pull asks for the same page again.
                if (pageCurrent == 1) {
                    showError();
                }
            }
        });

    }

    private TextView tv_tips;
    private CharSequence errorTips;

    private void initLoading() {
        networkErrorLayout = findViewById(R.id.layout_error);
        commonLoadingLayout = findViewById(R.id.layout_loading);
        refresh = (TextView) findViewById(R.id.refresh);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        // Captures the layout's original tips text, so showError can restore it after showNoData
        // has replaced it.
        errorTips = tv_tips.getText();
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDate();
            }
        });
    }

    private void showLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shares the overlay with showNoData, but shows the retry button and puts back the saved error
     * text.
     */
    private void showError() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText(errorTips);
    }

    private void missLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.GONE);
    }

    private void showNoData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("暂无积分奖励记录");
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated with the application context and reused through the ViewHolder
                // kept in the tag.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_jifen_record, null);
                holder = new ViewHolder();
                holder.textView1 = (TextView) convertView.findViewById(R.id.textview1);
                holder.textView2 = (TextView) convertView.findViewById(R.id.textview2);
                holder.textView3 = (TextView) convertView.findViewById(R.id.textview3);
                holder.textView4 = (TextView) convertView.findViewById(R.id.textview4);
                holder.textView5 = (TextView) convertView.findViewById(R.id.textview5);
                holder.line1 = convertView.findViewById(R.id.line1);
                holder.line2 = convertView.findViewById(R.id.line2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Item item = list.get(position);
            holder.textView1.setText(item.name_title);
            holder.textView2.setText(item.name_tips);
            // When the formatted time contains 今天 (today), it is drawn in orange, and otherwise in
            // dark gray. The color is set on both branches so a recycled row loses its old color.
            String time = DataUtils.formatTime(item.name_time);
            holder.textView3.setText(time);
            if (time.indexOf("今天") > -1) {
                holder.textView3.setTextColor(getResources().getColor(R.color.tool_orange));
            } else {
                holder.textView3.setTextColor(getResources().getColor(R.color.tool_gray_dark));
            }
            // The amount is shown with a "+ " prefix, so a jifen of 50 reads "+ 50".
            holder.textView4.setText("+ " + item.jifen);

            // line1 is hidden on the first row and line2 is shown only on the last, so one
            // separator sits between each pair of rows and one closes the list.
            if (position == 0) {
                holder.line1.setVisibility(View.GONE);
            } else {
                holder.line1.setVisibility(View.VISIBLE);
            }

            if (position == list.size() - 1) {
                holder.line2.setVisibility(View.VISIBLE);
            } else {
                holder.line2.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            public TextView textView1;
            public TextView textView2;
            public TextView textView3;
            public TextView textView4;
            public TextView textView5;
            public View line1;
            public View line2;
        }
    }
}
