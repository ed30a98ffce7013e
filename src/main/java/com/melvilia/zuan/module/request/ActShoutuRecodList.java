/*
 * Shows the signed-in user's apprentice recruitment records as a paged list. onCreate reads the
 * endpoint from HttpUrl entry 1004 and sets up the title, the status views and the list, and
 * loadDate then requests page 1. Each pull on the list calls doPostDate again for the next page.
 * doPostDate parses the data array into Item objects, appends them to the shared list and notifies
 * MyAdapter, which renders each row. The loading, error and empty views are switched by the result
 * of each request and by whether it was the first page.
 */
package com.melvilia.zuan.module.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolData;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.listview.PullListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActShoutuRecodList extends BaseActivity {
    private PullListView pullListView;
    private BaseAdapter adapter;
    private View networkErrorLayout, commonLoadingLayout;
    private TextView refresh, tv_tips;
    /**
     * Rows shown by MyAdapter; each loaded page is appended here, so the list grows across pages.
     */
    private ArrayList<Item> list = new ArrayList<>();
    private String title;
    private String url;
    /**
     * Total record count from the last successful response; 0 switches to the empty-state view.
     */
    private int count = 0;
    private int pageCount = 1;
    /**
     * 1-based index of the next page to request; loadDate resets it to 1, and doPostDate advances
     * it after a response with status 0.
     */
    private int pageCurrent = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xlist_base);
        url = HttpUrl.getInstance().getUrl(1004);
        title = getIntent().getStringExtra("title");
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
        // The pull gesture is wired to loadMore, so pulling fetches the page after the last one
        // loaded rather than reloading from page 1.
        pullListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore();
            }
        });
    }

    private void loadMore() {
        doPostDate();
    }

    private void initTitle() {
        TextView textView = (TextView) findViewById(R.id.title_text);
        if (TextUtils.isEmpty(title))
            textView.setText(getResources().getString(R.string.app_name));
        else
            textView.setText(title);
        findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Used for the first load and by the error view's refresh button: it resets paging to page 1
     * and shows the loading view before sending the request.
     */
    private void loadDate() {
        pageCurrent = 1;
        showLoading();
        doPostDate();
    }

    private void doPostDate() {
        // Query parameters are the user's auth token, the page in pageCurrent and a fixed page
        // size of 10.
        HashMap<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("page", "" + pageCurrent);
        map.put("pagesize", "" + 10);
        ToolHttp.doget(map, url, new IHttpRequest() {
            @Override
            public void onSucess(String string) {
                // The loading view and the pull indicator are both dismissed before parsing,
                // whatever the response holds.
                missLoading();
                pullListView.stopLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.optInt("status", -1) == 0) {//先判断请求是否成功
                        // Advanced on each path below, so an empty page still moves paging
                        // forward; a page with data advances only once it has parsed.
                        pageCount = jsonObject.optInt("pageCount", 0);
                        count = jsonObject.optInt("count", 0);
                        // A count of 0 shows the "no records" view instead of the list and returns
                        // before the data key is read.
                        if (count == 0) {
                            pageCurrent++;
                            showNoData();
                            return;
                        }
                        // A non-zero count with an empty or missing data value is treated as the
                        // end of the pages: a toast is shown and the list is left as it is.
                        if (TextUtils.isEmpty(jsonObject.optString("data"))) {
                            pageCurrent++;
                            ToolDialog.ShowToast(getApplicationContext(), "没有更多了");
                            return;
                        }
                        // getJSONArray throws JSONException if data is not an array, and that
                        // exception is handled by the catch below.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        ArrayList<Item> items = new ArrayList<>();
                        // Rows are parsed into a local list first, so a JSONException partway
                        // through adds nothing to the shown list and leaves pageCurrent unchanged.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                            Item one = new Item();
                            one.avatar = jsonObjectItem.optString("avatar");
                            one.changes = jsonObjectItem.optString("changes");
                            one.created = jsonObjectItem.optString("created");
                            one.nickname = jsonObjectItem.optString("nickname");
                            one.relations = jsonObjectItem.optString("relations");
                            one.invited_uid = jsonObjectItem.optString("invited_uid");
                            one.nicknames = jsonObjectItem.optString("nicknames");
                            items.add(one);
                        }
                        pageCurrent++;
                        list.addAll(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-zero status shows the server's message. On page 1 the full error
                        // view with its refresh button appears, and on later pages only the pull
                        // indicator stops. getString throws if message is absent, and the catch
                        // then handles the response instead.
                        ToolDialog.ShowToast(getActivity(), jsonObject.getString("message"));
                        if (pageCurrent == 1)
                            showError();
                        else
                            pullListView.stopLoadMore();
                    }
                } catch (JSONException e) {
                    // Unparseable data is handled like a failed status: the error view on page 1,
                    // and otherwise only the stopped pull indicator.
                    ToolDialog.ShowToast(getActivity(), "解析服务器数据失败");
                    e.printStackTrace();
                    if (pageCurrent == 1)
                        showError();
                    else
                        pullListView.stopLoadMore();
                }
            }

            @Override
            public void onError(String string) {
                // A request failure shows its text as a toast. Only a failed first page replaces
                // the screen with the error view, so rows that are already loaded stay visible
                // after a later page fails.
                missLoading();
                pullListView.stopLoadMore();
                ToolDialog.ShowToast(getActivity(), string);
                if (pageCurrent == 1)
                    showError();
            }
        });
    }

    private void initLoading() {
        networkErrorLayout = findViewById(R.id.layout_error);
        commonLoadingLayout = findViewById(R.id.layout_loading);
        refresh = (TextView) findViewById(R.id.refresh);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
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

    private void showError() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.VISIBLE);
    }

    private void missLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the error layout with the refresh button hidden and the tip text set to the
     * empty-list message.
     */
    private void showNoData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("暂无收徒记录");
    }

    /**
     * 跳转收徒记录页面
     */
    public static void launch(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity. The title
        // extra is read back in onCreate and shown by initTitle.
        Intent intent = new Intent(context, ActShoutuRecodList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "收徒记录");
        context.startActivity(intent);
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Item, so code that needs the row data
            // must read list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and its views are cached in a ViewHolder stored as the
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_listview_shoutu_record, null);
                holder = new ViewHolder();
                holder.img_person = (ImageView) convertView.findViewById(R.id.img_person);
                holder.text_nickname = (TextView) convertView.findViewById(R.id.text_nickname);
                holder.text_nickname_shitu = (TextView) convertView.findViewById(R.id.text_nickname_shitu);
                holder.text_created = (TextView) convertView.findViewById(R.id.text_created);
                holder.text_changes = (TextView) convertView.findViewById(R.id.text_changes);
                holder.line2 = convertView.findViewById(R.id.line2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Item item = list.get(position);
            ImageLoader.getInstance().displayImage(item.avatar, holder.img_person, ImageLoderConfigUtils.logoOptions);
            holder.text_nickname.setText(item.nickname);
            holder.text_nickname_shitu.setText(item.nickname);
            holder.text_created.setText(item.created);
            // created is expected as yyyy-MM-dd, one separator, then the time. Its first 10
            // characters are compared with today's date. For today, the date is replaced by 今天,
            // the text from index 11 is kept, and the colour is red. Other days keep the full
            // timestamp in dark gray. A non-empty value needs at least 10 characters for
            // substring(0, 10).
            if (!TextUtils.isEmpty(item.created)) {
                if (item.created.substring(0, 10).equals(ToolData.getFormatTime("yyyy-MM-dd"))) {
                    holder.text_created.setText("今天 " + item.created.substring(11, item.created.length()));
                    holder.text_created.setTextColor(getResources().getColor(R.color.tool_red));
                } else {
                    holder.text_created.setTextColor(getResources().getColor(R.color.tool_gray_dark));
                }
            }
            // relations "1" marks an indirect apprentice who joined through another user
            // (nicknames). Any other value is a direct apprentice, and only that case shows a
            // reward amount. relations comes from optString, so it is not null for parsed rows.
            if (item.relations.equals("1")) {
                SpannableString ss = new SpannableString("通过" + item.nicknames + "成为你的徒孙");
                // Example: nicknames "AB" gives "通过AB成为你的徒孙", which is 10 characters. The first
                // span runs from index 2 to 4 (10 minus the 6 characters of 成为你的徒孙), covering just
                // "AB". The second span covers the last two characters, 徒孙.
                ss = ToolSpan.addForeColorSpan(ss, "通过".length(), ss.length() - 6, getResources().getColor(R.color.tool_green));
                ss = ToolSpan.addForeColorSpan(ss, ss.length() - "徒孙".length(), ss.length(), getResources().getColor(R.color.tuisun_color));
                holder.text_nickname_shitu.setText(ss);
                // Clears the amount, because the row view may be recycled from a direct-apprentice
                // row.
                holder.text_changes.setText("");
            } else {
                SpannableString ss = new SpannableString("成为你的徒弟");
                ss = ToolSpan.addForeColorSpan(ss, ss.length() - "徒弟".length(), ss.length(), getResources().getColor(R.color.tuidi_color));
                holder.text_nickname_shitu.setText(ss);
                // changes is passed as the server's raw string to Tools.getDefartMoney and shown
                // with a leading plus sign and the 元 unit.
                holder.text_changes.setText("+" + Tools.getDefartMoney(item.changes) + " 元");
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView img_person;
            public TextView text_nickname;
            public TextView text_nickname_shitu;
            public TextView text_created;
            public TextView text_changes;
            public View line1;
            public View line2;
        }
    }

    /**
     * One parsed record. Every field is filled with optString, so parsed values are not null but
     * may be empty.
     */
    class Item {
        public String avatar;
        public String changes;
        public String created;
        public String invited_uid;
        public String nickname;
        public String relations;
        public String nicknames;
    }
}
