/*
 * Shows task records as a paged list, filtered by a type value: "-1" for all, "0" for in progress
 * and "1" for ended. The type comes from the launching intent's "type" extra and can later be
 * changed through a drop-down on the title. loadDate starts over from page 1, and doPostDate posts
 * the UserInfo auth value, page, page size and type, then appends the parsed rows to the shared
 * list that MyAdapter renders. pageCurrent links these calls: only loadDate resets it, and each
 * accepted response advances it. Tapping a row opens the task detail for a result, and a RESULT_OK
 * return reloads the list.
 */
package com.melvilia.zuan.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.dialog.ToolPopSelectPopo;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.listview.PullListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskdetail.TaskDetailUtils;
import com.melvilia.zuan.utils.HttpUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the title's middle area, which opens the filter drop-down
 * in onClick.
 */
public class ActTaskRecodList extends BaseActivity implements OnClickListener {
    private View commonLoadingLayout;//加载中
    private View networkErrorLayout;//异常
    private TextView refresh;//重新加载
    private TextView tv_tips;
    /**
     * Holds the tip text the layout starts with, so showError can put it back after showNoData has
     * replaced it.
     */
    private CharSequence errorTips;
    private TextView title_text;//标题
    private ImageView title_middle_img;//中间标题下拉
    
    private PullListView pullListView;

    /**
     * Rows for every page loaded since the last loadDate; MyAdapter reads this list directly, so
     * every change is followed by notifyDataSetChanged.
     */
    private ArrayList<Item> list = new ArrayList();
    private BaseAdapter adapter;
    private String type = "-1";//-1全部  0进行中  1已结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_record_list_task);
        // A missing or empty extra falls back to "-1", so the first request lists all records.
        type = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            type = "-1";
        }
        initTitle();
        initLoading();
        initListview();
        // Must run after initLoading and initListview, since loadDate touches the adapter and the
        // loading layouts they set up.
        loadDate();
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
    }

    private void initListview() {
        pullListView = (PullListView) findViewById(R.id.listview);
        adapter = new MyAdapter();
        pullListView.setAdapter(adapter);
        pullListView.setmEnablePullLoad(true);
        // The swipe gesture calls loadMore, which requests page pageCurrent without clearing list,
        // so each pull appends the next page; only loadDate starts again from page 1.
        pullListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore();
            }
        });
        pullListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Requests whatever page pageCurrent points at, relying on the success handler having already
     * advanced it past the last page loaded.
     */
    private void loadMore() {
        doPostDate();
    }

    private void initTitle() {
        title_text = (TextView) findViewById(R.id.title_text);
        initTitleText();
        findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title_middle_img = (ImageView) findViewById(R.id.title_middle_img);
        title_middle_img.setVisibility(View.VISIBLE);
        title_middle_img.setImageResource(R.drawable.tool_arrow_down_white);
        findViewById(R.id.layout_middle).setOnClickListener(this);
    }

    /**
     * Maps "0" to 进行中 and "1" to 已结束, while "-1" and any other value keep 全部. It also defaults an
     * empty type to "-1" itself, so it does not depend on onCreate having done so.
     */
    private void initTitleText() {
        if (TextUtils.isEmpty(type)) {
            type = "-1";
        }
        title_text.setText("全部");
        if (type.equals("0")) {
            title_text.setText("进行中");
        } else if (type.equals("1")) {
            title_text.setText("已结束");
        }
    }

    /**
     * pageCurrent is the next page to ask for: 1 after loadDate, then one higher after each
     * accepted response. count and pageCount keep the totals from the last status-0 reply.
     */
    private int count = 0, pageCount = 1, pageCurrent = 1;

    /**
     * Starts over: resets to page 1, empties the list and shows the full-screen loading layout
     * before posting. It runs on start, from the retry button, after a filter change and after a
     * detail screen returns OK.
     */
    private void loadDate() {
        pageCurrent = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        doPostDate();
    }

    private void doPostDate() {
        // Builds the form fields for one page: auth from UserInfo, page from pageCurrent, a fixed
        // size of 10 and the current type filter.
        HashMap<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("page", pageCurrent + "");
        map.put("pagesize", 10 + "");
        map.put("type", type);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1046), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                // The loading layout and the pull footer are both cleared first, whatever the
                // reply holds, so no branch below leaves a spinner showing.
                missLoading();
                pullListView.stopLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status", -1);
                    if (status == 0) {
                        // The page advances only when status is 0 and the page has parsed, so a
                        // rejected or failed request leaves pageCurrent as it is and the next pull
                        // asks for the same page again. Example: after page 1 loads, the next pull
                        // requests page 2.
                        pageCount = jsonObject.optInt("pageCount", 0);
                        count = jsonObject.optInt("count", 0);
                        // A count of 0 means there are no records at all for this filter, so the
                        // no-data layout is shown rather than an empty list.
                        if (count == 0) {
                            pageCurrent++;
                            showNoData();
                        } else if (TextUtils.isEmpty(jsonObject.optString("data"))) {
                            pageCurrent++;
                            ToolDialog.ShowToast(getApplicationContext(), "没有更多了");
                        } else {
                            // If data is present but not an array, optJSONArray returns null and
                            // the loop throws, which lands in the catch below as a parse failure.
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            ArrayList<Item> items = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into a string and converted to an
                                // Item. Rows are collected in a local list first, so list only
                                // grows once the whole page has converted.
                                Item item = (Item) ToolJson.JsonStringTObject(jsonArray.optString(i), Item.class);
                                items.add(item);
                            }
                            pageCurrent++;
                            list.addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // getString throws when message is missing, so such a reply ends in the
                        // catch below and shows the parse-failure toast instead.
                        ToolDialog.ShowToast(getActivity(), jsonObject.getString("message"));
                        // On the first page nothing is listed yet, so the full error layout with
                        // its retry button is shown; on later pages the rows already loaded stay
                        // visible.
                        if (pageCurrent == 1) {
                            showError();
                        } else {
                            pullListView.stopLoadMore();
                        }
                    }
                } catch (Exception e) {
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
            public void onError(String message) {
                // Same cleanup as a success. Only a first-page failure swaps in the error layout;
                // later pages keep their rows and just show the toast.
                missLoading();
                pullListView.stopLoadMore();
                ToolDialog.ShowToast(getActivity(), message);
                if (pageCurrent == 1) {
                    showError();
                }
            }
        });
    }

    private void initLoading() {
        networkErrorLayout = findViewById(R.id.layout_error);
        commonLoadingLayout = findViewById(R.id.layout_loading);
        refresh = (TextView) findViewById(R.id.refresh);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        errorTips = tv_tips.getText();
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from page 1 through loadDate, clearing whatever was listed.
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
        tv_tips.setText(errorTips);
    }

    private void missLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the error layout with its retry button hidden and its tip replaced, which is why
     * showError restores errorTips.
     */
    private void showNoData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("您还没有任务记录哦~");
    }

    /**
     * One task record, filled from each element of the response data array by
     * ToolJson.JsonStringTObject; MyAdapter and the row click read its fields directly.
     */
    class Item {
        private ArrayList<String> device;
        private int category_id;
        private String attribute_time;
        private String category_name;
        private String icon;
        private String bonus;
        private String name;
        private String intro;
        private String id;
        private String created;
        private String cover;
        private String updated;
        private String attribute_end;
        private String attribute;
        public String partic_survey;
        public String taskstypes;
    }

    class MyAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A newly inflated row gets a ViewHolder stored as its tag, so recycled rows skip
                // the findViewById calls.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_listview_task_record_new, null);
                holder = new ViewHolder();
                holder.root_layout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
                holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
                holder.text_produ = (TextView) convertView.findViewById(R.id.text_produ);
                holder.text_produ_1 = (TextView) convertView.findViewById(R.id.text_produ_1);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_shiwan = (TextView) convertView.findViewById(R.id.tv_shiwan);
                holder.img_android = (ImageView) convertView.findViewById(R.id.img_android);
                holder.img_mac = (ImageView) convertView.findViewById(R.id.img_mac);
                holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
                holder.img_tips = (ImageView) convertView.findViewById(R.id.img_tips);
                holder.btn_ok = (TextView) convertView.findViewById(R.id.btn_ok);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Item item = list.get(position);
            //设备
            ArrayList<String> devices = item.device;
            // Both device icons are hidden first because a recycled row may still show the
            // previous item's icons. Device entries are matched exactly as "Android" and "IOS".
            holder.img_android.setVisibility(View.GONE);
            holder.img_mac.setVisibility(View.GONE);
            if (devices != null) {
                if (devices.contains("Android")) {
                    holder.img_android.setVisibility(View.VISIBLE);
                }
                if (devices.contains("IOS")) {
                    holder.img_mac.setVisibility(View.VISIBLE);
                }
            }
            //图标
            ImageLoader.getInstance().displayImage(item.icon, holder.img_logo, ImageLoderConfigUtils.newOptions(R.drawable.loading_big));
            //名称
            holder.text_name.setText(item.name);
            //简介
            holder.text_produ.setText(item.intro);

            // Without an end date, the second line shows partic_survey parsed as HTML, with null
            // treated as empty; otherwise it shows the end date text as received.
            if (TextUtils.isEmpty(item.attribute_end)) {
                holder.text_produ_1.setText(Html.fromHtml(item.partic_survey == null ? "" : item.partic_survey));
            } else
                holder.text_produ_1.setText("有效期至 " + item.attribute_end);

            //状态
            initattribute(item, holder);
            //分类名称
            initcategory(item, holder);

            //金额
            holder.tv_money.setText("+ " + Tools.getDefartMoney(item.bonus) + "元");
            return convertView;
        }

        private void initcategory(Item item, ViewHolder holder) {
            holder.tv_shiwan.setText(item.category_name);
        }

        private void initattribute(final Item item, ViewHolder holder) {
            // Without an attribute, the status image, button and click listener are cleared for the
            // row.
            if (TextUtils.isEmpty(item.attribute)) {
                holder.root_layout.setOnClickListener(null);
                holder.root_layout.setClickable(false);
                holder.img_tips.setImageDrawable(null);
                holder.btn_ok.setText("");
                holder.btn_ok.setBackgroundResource(0);
                return;
            }
            // 任务的状态：0未完成；1已完成；2已过期；3已关闭
            //未完成
            holder.root_layout.setClickable(true);
            // Only status 0 gets the blue pressable button background; 1, 2 and 3 share the gray
            // one and differ only in image and label.
            if (item.attribute.equals("0")) {
                holder.img_tips.setImageResource(R.drawable.tips_weiwancheng);
                holder.btn_ok.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
                holder.btn_ok.setText("继续");
            }
            //已完成
            else if (item.attribute.equals("1")) {
                holder.img_tips.setImageResource(R.drawable.tips_yiwancheng);
                holder.btn_ok.setBackgroundResource(R.drawable.tool_bg_gray_circle);
                holder.btn_ok.setText("已完成");
            }
            //已过期
            else if (item.attribute.equals("2")) {
                holder.img_tips.setImageResource(R.drawable.tips_yiguoqi);
                holder.btn_ok.setBackgroundResource(R.drawable.tool_bg_gray_circle);
                holder.btn_ok.setText("已过期");
            }
            //已关闭
            else if (item.attribute.equals("3")) {
                holder.img_tips.setImageResource(R.drawable.tips_yiguanbi);
                holder.btn_ok.setBackgroundResource(R.drawable.tool_bg_gray_circle);
                holder.btn_ok.setText("已关闭");
            }
            //跳转详情
            holder.root_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's item and is set again on every bind, so a
                    // recycled row opens the item it currently shows. Only items whose device list
                    // contains "Android" open the detail, using request code 0, which
                    // onActivityResult checks.
                    ArrayList<String> devices = item.device;
                    if (devices != null && devices.contains("Android")) {
                        TaskDetailUtils.gotoDetailActivityForResult(ActTaskRecodList.this, item.id, 0, item.taskstypes);
                    } else {
                        ToolDialog.ShowToast(getApplicationContext(), "该设备不支持");
                    }
                }
            });
        }

        /**
         * Caches a row's child views; it is filled once when the row is inflated and reused
         * through the view tag.
         */
        class ViewHolder {
            public View line1;
            public View line2;
            public ImageView img_android;
            public ImageView img_mac;
            public RelativeLayout root_layout;
            public ImageView img_logo;
            public TextView text_name;
            public TextView text_produ;
            public TextView text_produ_1;
            public TextView tv_shiwan;
            public TextView tv_money;
            public TextView btn_ok;
            public ImageView img_tips;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_middle://标题头下拉列表
                // This local list holds the popup's items and hides the field of task records
                // inside this case. Positions 0, 1 and 2 map to types "-1", "0" and "1" in
                // onItemClick below, so the order they are added in must match.
                List<ToolPopSelectPopo.ItemSelect> list = new ArrayList<>();

                ToolPopSelectPopo.ItemSelect itemSelect2 = new ToolPopSelectPopo.ItemSelect();
                itemSelect2.text = "全部";
                list.add(itemSelect2);

                ToolPopSelectPopo.ItemSelect itemSelect1 = new ToolPopSelectPopo.ItemSelect();
                itemSelect1.text = "进行中";
                list.add(itemSelect1);

                ToolPopSelectPopo.ItemSelect itemSelect3 = new ToolPopSelectPopo.ItemSelect();
                itemSelect3.text = "已结束";
                list.add(itemSelect3);
                if (TextUtils.isEmpty(type)) {
                    type = "-1";
                }
                // Marks the current filter in the popup; any type other than "-1" or "0" marks
                // 已结束.
                if (type.equals("-1")) {
                    itemSelect2.isSelect = true;
                } else if (type.equals("0")) {
                    itemSelect1.isSelect = true;
                } else if (true) {
                    itemSelect3.isSelect = true;
                }
                ToolPopSelectPopo popo = new ToolPopSelectPopo(getActivity(), list);
                popo.showAsDropDownMiddle(v, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking the filter already in effect returns early with no reload.
                        // Otherwise the title is updated and loadDate restarts at page 1 for the
                        // new type. Example: with type "0", tapping position 2 sets "1", shows 已结束
                        // and requests page 1.
                        switch (position) {
                            case 0:
                                if (TextUtils.isEmpty(type) || !type.equals("-1")) {
                                    type = "-1";
                                } else {
                                    return;
                                }
                                break;
                            case 1:
                                if (TextUtils.isEmpty(type) || !type.equals("0")) {
                                    type = "0";
                                } else {
                                    return;
                                }
                                break;
                            case 2:
                                if (TextUtils.isEmpty(type) || !type.equals("1")) {
                                    type = "1";
                                } else {
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        initTitleText();
                        loadDate();
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        title_middle_img.setImageResource(R.drawable.tool_arrow_down_white);
                    }
                });
                // The arrow flips up only if the popup actually opened; the dismiss listener above
                // turns it back down.
                if (popo.pop.isShowing()) {
                    title_middle_img.setImageResource(R.drawable.tool_arrow_up_white);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled detail screen, leaves the list as
        // it is.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }
        // Request code 0 is the one used when a row opens its detail, so an OK return reloads the
        // records from page 1.
        if (requestCode == 0) {
            loadDate();
        }
    }
}
