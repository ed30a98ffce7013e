/*
 * Shows the user's paged income and expense records in a list, grouped under pinned date headers.
 * loadDate requests page 1 with a loading overlay. Pull-to-refresh calls loadMore, which requests
 * the page held in pageCurrent. Each successful response with status 0 advances pageCurrent and
 * appends records to the shared list, adding a SECTION header Item whenever a record's date has no
 * header yet. MyAdapter reads that same list directly and picks its row layout from each Item's
 * type. An empty list after any response or error switches the error panel to a no-data message.
 */
package com.melvilia.zuan.module.me;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.tool.ToolData;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.Tools;
import com.melvilia.tool.data.DataUtils;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.listview.PinnedSectionListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActInOutRecodList extends BaseActivity {

    private PinnedSectionListView pullListView;
    private TextView refresh;
    private TextView tv_tips;
    private View networkErrorLayout;
    private View commonLoadingLayout;

    /**
     * Header and record rows are stored together in display order, so a list position is both the
     * adapter position and the index passed to the click handler.
     */
    private ArrayList<Item> list = new ArrayList<>();
    private BaseAdapter adapter;
    private int count = 0;
    private int pageCount = 1;
    /**
     * pageCurrent is the next page to request. It starts at 1 and moves forward only on a status 0
     * response.
     */
    private int pageCurrent = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_record_list_jifen);
        initTitle();
        initLoading();
        initListview();
        loadDate();
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
    }

    private void initListview() {
        pullListView = (PinnedSectionListView) findViewById(R.id.listview);
        adapter = new MyAdapter();
        pullListView.setAdapter(adapter);
        pullListView.setShadowVisible(false);
        pullListView.setmEnablePullLoad(true);
        pullListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Despite the refresh gesture, this fetches the next page and appends it rather
                // than reloading from page 1.
                loadMore();
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < list.size()) {
                    Item item = list.get(position);
                    // Header rows never get a remark, so tapping a date header opens no dialog.
                    if (item != null && !TextUtils.isEmpty(item.remark))
                        ToolDialog.showOneBtnDialog(item.remark, ActInOutRecodList.this, "知道了", null);
                }
            }
        });
    }

    private void loadMore() {
        doPostDate();
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.title_text)).setText("收支明细");
        findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Used both for the first load and by the retry button; it shows the loading overlay before
     * the request.
     */
    private void loadDate() {
        pageCurrent = 1;
        showLoading();
        doPostDate();
    }

    private void doPostDate() {
        HashMap<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("page", pageCurrent + "");
        // Records are requested ten at a time.
        map.put("pagesize", "10");
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1016), new IHttpRequest() {
            @Override
            public void onSucess(String data) {
                // The overlay and the load-more indicator are cleared before parsing, so they stop
                // even when the body is not valid JSON.
                missLoading();
                pullListView.stopLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.optInt("status", -1);
                    if (status == 0) {
                        // The page counter advances before the data array is checked, so a reply
                        // with no array still moves on to the next page.
                        pageCurrent ++;
                        pageCount = jsonObject.optInt("pageCount", 0);
                        count = jsonObject.optInt("count", 0);
                        // Returning here skips the empty-list check at the end of this callback,
                        // so the same check is made before returning.
                        if (jsonObject.optJSONArray("data") == null) {
                            ToolDialog.ShowToast(getApplicationContext(), "没有更多了");
                            // Returning here skips the check at the end of the callback, so the
                            // same check is made before returning.
                            if (list == null || list.size() == 0)
                                showNoData();
                            return;
                        } else {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            JSONObject obj;
                            Item item;
                            // A getJSONObject failure on any element jumps to the catch block;
                            // records already appended from this page stay in the list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                obj = jsonArray.getJSONObject(i);
                                item = new Item();
                                item.tid = obj.optString("tid");
                                item.taskname = obj.optString("taskname");
                                item.category = obj.optString("category");
                                item.category_name = obj.optString("category_name");
                                item.changes = obj.optString("changes");
                                item.balance = obj.optString("balance");
                                item.created = obj.optString("created");
                                item.remark = obj.optString("remark");
                                // The yyyyMMdd form of created is the key that ties a record to
                                // its header, compared as a plain string.
                                item.date = ToolData.formatyyyyMMdd(item.created);
                                boolean b = false;
                                Item item1;
                                // The whole list is scanned, not only the last header, so a date
                                // that already has a header anywhere gets no new one, even if
                                // other dates came in between. Example: dates D1, D1, D2 in an
                                // empty list give header D1, record, record, header D2, record.
                                for(int j = 0; j < list.size(); j++){
                                    item1 = list.get(j);
                                    if(item.date.equals(item1.date)){
                                        b = true;
                                        break;
                                    }
                                }
                                if(!b){
                                    item1 = new Item();
                                    item1.date = item.date;
                                    item1.type = Item.SECTION;
                                    list.add(item1);
                                }
                                item.type = Item.ITEM;
                                list.add(item);
                            }
                            adapter.notifyDataSetChanged();

                        }
                    } else {
                        // A reply without a message key makes getString throw, which leads to the
                        // server-error toast instead.
                        ToolDialog.ShowToast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    ToolDialog.ShowToast(getActivity(), ActInOutRecodList.this.getResources().getString(R.string.server_error));
                    e.printStackTrace();
                }

                // Runs after success, a non-zero status and a parse failure alike.
                if (list == null || list.size() == 0)
                    showNoData();
            }

            @Override
            public void onError(String text) {
                missLoading();
                pullListView.stopLoadMore();
                ToolDialog.ShowToast(getActivity(), text);
                if (list == null || list.size() == 0)
                    showNoData();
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
     * Reuses the error panel but hides the retry button and shows a fixed no-records text.
     */
    private void showNoData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("暂无收支记录");
    }

    /**
     * Section rows are pinned to the top while scrolling because isItemViewTypePinned returns true
     * for the SECTION type.
     */
    class MyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getViewTypeCount() {
            // ListView requires view types from 0 to this count minus one; ITEM is 0 and SECTION
            // is 1.
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == Item.SECTION;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Item getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            int type = getItemViewType(position);
            // ListView hands back a recycled convertView only from a row of the same view type, so
            // the tag always holds a holder built for that layout.
            if(type == Item.ITEM){
                if (convertView == null) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_jifen_record, null);
                    viewHolder = new ViewHolder();
                    viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textview1);
                    viewHolder.textView2 = (TextView) convertView.findViewById(R.id.textview2);
                    viewHolder.textView3 = (TextView) convertView.findViewById(R.id.textview3);
                    viewHolder.textView4 = (TextView) convertView.findViewById(R.id.textview4);
                    viewHolder.textView5 = (TextView) convertView.findViewById(R.id.textview5);
                    // The view with id imageView is cast to TextView and works as a marker for
                    // records that have a remark.
                    viewHolder.imageView = (TextView) convertView.findViewById(R.id.imageView);
                    viewHolder.line1 = convertView.findViewById(R.id.line1);
                    viewHolder.line2 = convertView.findViewById(R.id.line2);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
            }else{
                if (convertView == null) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_jifen_date_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.textView1 = (TextView) convertView.findViewById(R.id.date);
                    viewHolder.textView2 = (TextView) convertView.findViewById(R.id.balance);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
            }
            final Item item = list.get(position);
            if(type == Item.ITEM){
                if (TextUtils.isEmpty(item.remark)) {
                    viewHolder.imageView.setVisibility(View.GONE);
                } else {
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                }
                viewHolder.textView1.setText(item.category_name);
                String date = DataUtils.formatTime(item.created);
                viewHolder.textView3.setText(date);
                // A formatted time containing the word for today is shown in orange; any other
                // time is shown in dark gray.
                if (date.indexOf("今天") > -1) {
                    viewHolder.textView3.setTextColor(getResources().getColor(R.color.tool_orange));
                } else {
                    viewHolder.textView3.setTextColor(getResources().getColor(R.color.tool_gray_dark));
                }
                // Builds the signed amount text. Example: "+5.00" loses its first character to
                // give "5.00", then becomes " + " followed by getDefartMoney("5.00") and " 元". Any
                // other value, such as "-3.00", also loses its first character and gets " - ". An
                // empty value (optString returns "" when the key is missing) makes substring(1)
                // throw, so change stays "".
                String change = item.changes;
                try {
                    change = change.trim();
                    if (item.changes.indexOf("+") > -1) {
                        change = change.substring(1);
                        change = " + " + Tools.getDefartMoney(change) + " 元";
                    } else
                        change = " - " + Tools.getDefartMoney(change.substring(1)) + " 元";
                } catch (Exception e) {
                    // on a parse failure the last successfully processed value is shown
                }
                // Records whose tid is "0" are titled by category name and all others by task
                // name; optString never returns null, so equals is always called on a string.
                if (item.tid.equals("0")) {
                    viewHolder.textView2.setText(item.category_name + change);
                } else {
                    viewHolder.textView2.setText(item.taskname + change);
                }
                // textView4 shows the amount alone, while textView2 shows it after the title.
                viewHolder.textView4.setText(change);

                // The sign test reads the untrimmed changes string, so a plus sign anywhere in it
                // counts as income.
                if (item.changes.indexOf("+") > -1) {
                    viewHolder.textView4.setTextColor(getResources().getColor(R.color.tool_orange));
                } else {
                    viewHolder.textView4.setTextColor(getResources().getColor(R.color.tool_black_light));
                }
                viewHolder.textView5.setText("余额 " + Tools.getDefartMoney(item.balance) + " 元");
                if (position == 0) {
                    viewHolder.line1.setVisibility(View.GONE);
                } else {
                    viewHolder.line1.setVisibility(View.VISIBLE);
                }

                // The bottom divider appears only on the last row of the whole list.
                if(position == list.size() - 1){
                    viewHolder.line2.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.line2.setVisibility(View.GONE);
                }
            }else{
                // Header rows show only their date; the balance view in the header layout is
                // always hidden.
                viewHolder.textView1.setText(item.date);
                viewHolder.textView2.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Record rows fill every field; header rows fill only textView1 and textView2.
         */
        class ViewHolder {
            public TextView textView1;
            public TextView textView2;
            public TextView textView3;
            public TextView textView4;
            public TextView textView5;
            public TextView imageView;
            public View line1;
            public View line2;
        }
    }

    /**
     * One class serves both row kinds. A SECTION row carries only type and date, and all its other
     * fields stay null.
     */
    class Item {
        public static final int ITEM = 0;
        public static final int SECTION = 1;
        public int type;
        public String tid;
        public String taskname;
        public String category;
        public String category_name;
        public String changes;
        public String balance;
        public String created;
        public String remark;
        /**
         * Holds the yyyyMMdd-formatted created value. A record and its header share it, and it is
         * also the text shown in the header.
         */
        public String date;
    }

}
