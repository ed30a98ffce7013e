/*
 * Shows the user's task records filtered by status, loaded page by page from the server, with a
 * give-up action on each row. onCreate reads the status filter from the launching intent and binds
 * the title, the loading and error panels, and the list. loadDate then resets to page 1, and
 * doPostDate posts the auth token, the page, a page size of 10 and the filter. Each successful
 * response appends its items to the shared list that MyAdapter renders. The title dropdown changes
 * the filter and restarts loading, pull-to-refresh asks for the following page, and a successful
 * give-up changes that row's status locally.
 */
package com.melvilia.zuan.module.me.taskgetrecordlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvilia.tool.ToolData;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.ToolSpan;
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
import com.melvilia.zuan.module.taskdetail.tasklistitem.AITaskDetailView;
import com.melvilia.zuan.module.taskhall.TaskUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.utils.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActTaskGetRecodList extends BaseActivity implements View.OnClickListener {
    private TextView                  title_text;
    private PullListView              pullListView;
    private BaseAdapter               adapter;
    private View                      networkErrorLayout;
    private View                      commonLoadingLayout;
    private TextView                  refresh;
    private TextView                  tv_tips;
    /**
     * Text of the tips view as inflated from the layout, kept so showError can restore it after
     * showNoData has overwritten it with the empty-record message.
     */
    private CharSequence              errorTips;
    /**
     * Shared by the adapter and the request callbacks; it only grows, except in loadDate, which
     * clears it before page 1 is requested again.
     */
    private ArrayList<ItemHomeAppItem> list  = new ArrayList<>();
    private ImageView    title_middle_img;
    /**
     * Overwritten in onCreate before any use, with the intent extra or with "3" when the extra is
     * missing or empty.
     */
    private String                    type  = "-1";//0已领取1放弃 2过期 3全部
    /**总记录条数*/
    private int count = 0;
    /** * 分页加载时候，获取全部的页数 */
    private int pageCount    = 1;
    /** * 分页加载时候，当前页数 */
    private int pageCurrent  = 1;

    /**
     * 启动入口
     * @param context Context
     * @param type 0已领取1已放弃 2已过期 3全部
     */
    public static void gotoActivity(Context context,String type) {
        Intent intent = new Intent(context, ActTaskGetRecodList.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_record_list_task);
        type = getIntent().getStringExtra("type");
        //默认全部
        if (TextUtils.isEmpty(type)) {
            type = "3";
        }
        // These views must be bound before loadDate runs, because it calls
        // adapter.notifyDataSetChanged and showLoading on the fields set here.
        initTitle();
        initLoading();
        initListview();
        loadDate();
        ToolsSystem.changeTitleBarColor(this,this.getResources().getColor(R.color.tool_blue));
    }


    private void initListview() {
        pullListView = (PullListView) findViewById(R.id.listview);
        adapter = new MyAdapter();
        pullListView.setAdapter(adapter);
        pullListView.setmEnablePullLoad(true);
        pullListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull fetches the page after the last one parsed and appends it; it neither
                // clears the list nor goes back to page 1, which only loadDate does.
                loadMore();
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Clicks on positions without a matching entry in list are ignored instead of
                // indexing past its end.
                if(position < list.size()){
                    TaskUtils.doTaskTypes(list.get(position),ActTaskGetRecodList.this);
                }
            }
        });
    }

    private void loadMore() {
        doPostDate();
    }

    private void initTitle() {
        title_text = (TextView) findViewById(R.id.title_text);
        initTitleText();
        findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title_middle_img = (ImageView)findViewById(R.id.title_middle_img);
        title_middle_img.setVisibility(View.VISIBLE);
        // Down arrow while the filter dropdown is closed; onClick switches it to up while the
        // popup shows, and the dismiss listener switches it back.
        title_middle_img.setImageResource(R.drawable.tool_arrow_down_white);
        findViewById(R.id.layout_middle).setOnClickListener(this);
    }

    /**
     * 初始化标题
     */
    private void initTitleText() {
        // Falls back to "3" (all), as onCreate does, so the equals checks below never run on null.
        // The title defaults to 全部, so "3" and any unlisted code show all.
        if(TextUtils.isEmpty(type)){
            type = "3";
        }
        title_text.setText("全部");
        if(type.equals("0")){
            title_text.setText("已领取");
        }else if(type.equals("1")){
            title_text.setText("已放弃");
        }else if(type.equals("2")){
            title_text.setText("已过期");
        }
    }

    private void loadDate() {
        // Paging is reset before the request so that doPostDate asks for page 1; clearing and
        // notifying first removes the old rows while the loading panel shows.
        pageCurrent = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        doPostDate();
    }

    /** * 加载数据 */
    private void doPostDate() {
        // Each request sends the current page. pageCurrent only moves forward in the success
        // callback, so a failed request leaves the same page number to retry.
        HashMap<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("page", pageCurrent + "");
        map.put("pagesize", "10");
        map.put("type", type);

        ToolHttp.dopost(map, Config.BASE_URL_API + "anothertask/gettaskslist.html",  new IHttpRequest() {
            @Override public void onSucess(String o) {
                // The loading panel is hidden on every outcome before the response is examined.
                missLoading();
                pullListView.stopLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    // A missing status key gives -1, which goes to the error branch like any other
                    // non-zero status.
                    int status = jsonObject.optInt("status", -1);
                    if (status == 0) {
                        // Advanced on each path below, so even an empty result moves to the next
                        // page; a page with data advances only once it has parsed.
                        pageCount = jsonObject.optInt("pageCount", 0);
                        count = jsonObject.optInt("count", 0);
                        // A total of zero shows the empty-record panel, with its message and no
                        // refresh button, in place of the list.
                        if (count == 0) {
                            pageCurrent += 1;
                            showNoData();
                            return;
                        }
                        // optString returns an empty string when data is absent, so a response
                        // with a count but no data only shows a "没有更多了" toast.
                        if (TextUtils.isEmpty(jsonObject.optString("data"))) {
                            pageCurrent += 1;
                            ToolDialog.ShowToast(getApplicationContext(), "没有更多了");
                        } else {
                            JSONArray array = jsonObject.optJSONArray("data");
                            ArrayList<ItemHomeAppItem> items = new ArrayList<>();
                            for(int i = 0; i < array.length(); i++){
                                // Each array element is taken back as JSON text and mapped onto an
                                // ItemHomeAppItem.
                                ItemHomeAppItem item = (ItemHomeAppItem) ToolJson.JsonStringTObject(array.optString(i), ItemHomeAppItem.class);
                                items.add(item);
                            }
                            // For example, after page 1 parses, pageCurrent becomes 2, so the next
                            // pull requests page 2.
                            pageCurrent += 1;
                            list.addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // getString throws when message is missing, which sends control to the
                        // catch block below.
                        String resultNote = jsonObject.getString("message");
                        ToolDialog.ShowToast(getActivity(), resultNote);
                        // On the first page there are no rows to keep, so the full error panel
                        // with its refresh button replaces the list; on later pages the rows
                        // already loaded stay.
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
            // A network failure leaves pageCurrent unchanged, so the refresh button or the next
            // pull asks for the same page again.
            @Override public void onError(String e) {
                missLoading();
                pullListView.stopLoadMore();
                ToolDialog.ShowToast(getActivity(), e);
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
        // Retrying always starts over from page 1 through loadDate.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDate();
            }
        });
    }

    private void showLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The error panel also serves the empty state, so the refresh button and the original tips
     * text are restored here after showNoData has hidden and replaced them.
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
        tv_tips.setText("您还没有任务记录哦~");
    }


    @Override public void onClick(View v) {
        if(v.getId() == R.id.layout_middle) {
            // The order of these entries fixes the position mapping in the click listener below: 0
            // all, 1 claimed, 2 given up, 3 expired.
            List<ToolPopSelectPopo.ItemSelect> listS_select = new ArrayList<>();
            final ToolPopSelectPopo.ItemSelect item_select_all = new ToolPopSelectPopo.ItemSelect();
            item_select_all.text = "全部";
            listS_select.add(item_select_all);
            final ToolPopSelectPopo.ItemSelect item_select_lingqu = new ToolPopSelectPopo.ItemSelect();
            item_select_lingqu.text = "已领取";
            listS_select.add(item_select_lingqu);
            final ToolPopSelectPopo.ItemSelect item_select_fangqi = new ToolPopSelectPopo.ItemSelect();
            item_select_fangqi.text = "已取消";
            listS_select.add(item_select_fangqi);
            final ToolPopSelectPopo.ItemSelect item_select_guoqi = new ToolPopSelectPopo.ItemSelect();
            item_select_guoqi.text = "已过期";
            listS_select.add(item_select_guoqi);
            if(TextUtils.isEmpty(type)){
                type = "3";
            }
            if(type.equals("3")){
                item_select_all.isSelect = true;
            }else if(type.equals("0")){
                item_select_lingqu.isSelect = true;
            }else if(type.equals("1")){
                item_select_fangqi.isSelect = true;
            }else{
                // Any code other than "3", "0" or "1" marks the expired entry, including "2".
                item_select_guoqi.isSelect = true;
            }
            ToolPopSelectPopo popo = new ToolPopSelectPopo(getActivity(), listS_select);
            popo.showAsDropDownMiddle(v, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the position to the server codes 3, 0, 1 and 2. Choosing the filter
                    // that is already active returns without reloading.
                    switch (position) {
                        case 0:
                            if(!TextUtils.isEmpty(type) && type.equals("3")){
                                return;
                            }
                            type = "3";
                            break;
                        case 1:
                            if(!TextUtils.isEmpty(type) && type.equals("0")){
                                return;
                            }
                            type = "0";
                            break;
                        case 2:
                            if(!TextUtils.isEmpty(type) && type.equals("1")){
                                return;
                            }
                            type = "1";
                            break;
                        case 3:
                            if(!TextUtils.isEmpty(type) && type.equals("2")){
                                return;
                            }
                            type = "2";
                            break;
                        default:
                            break;
                    }
                    // Updates the title for the new filter, then reloads from page 1.
                    initTitleText();
                    loadDate();
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    title_middle_img.setImageResource(R.drawable.tool_arrow_down_white);
                }
            });
            // The arrow points up only if the popup actually opened.
            if(popo.pop.isShowing()){
                title_middle_img.setImageResource(R.drawable.tool_arrow_up_white);
            }
        }
    }

    /**
     * Only result code -1 (Activity.RESULT_OK) continues, and then only request code 0 triggers a
     * reload from page 1.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { switch (resultCode) {
            case -1:
                break;
            default:
                return;
        }
        switch (requestCode) {
            case 0:
                loadDate();
                break;
            default:
                break;
        }
    }

    /**
     * Renders list directly, so every change to list must be followed by notifyDataSetChanged to
     * keep the row count in step.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ItemHomeAppItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ItemHomeAppItem itemHall = list.get(position);
            // A recycled row already carries its ViewHolder tag from initView, so only new rows
            // are inflated.
            if (convertView == null) {
                convertView = ViewHolderUtilsRecodlist.initView(LayoutInflater.from(getApplicationContext()), getActivity());
            }
            ViewHolderUtilsRecodlist.ViewHolder holder = (ViewHolderUtilsRecodlist.ViewHolder) convertView.getTag();
            holder.item_tv_money.setText("+ " +  Tools.getDefartMoney(itemHall.bonus) + "元");
            ImageLoader.getInstance().displayImage(itemHall.icon, holder.item_img_logo, ImageLoderConfigUtils.loading_big);
            holder.item_text_name.setText(itemHall.name);
            holder.text_produ_1.setText(itemHall.flowname);

            if(itemHall.countdown > 0){//倒计时大于0 显示倒计时
                holder.tv_wuxiane.setVisibility(View.GONE);
                holder.tv_size.setVisibility(View.GONE);
                holder.text_produ.setVisibility(View.VISIBLE);
                holder.text_produ.setText(ToolData.getCountTimeString(itemHall.countdown,getApplicationContext()));
            }else{
                // Without a countdown, the category name and flow name take its place.
                holder.tv_wuxiane.setVisibility(View.VISIBLE);
                holder.tv_size.setVisibility(View.VISIBLE);
                holder.text_produ.setVisibility(View.GONE);
                holder.tv_wuxiane.setText(itemHall.getCategorysName_by_categorys());
                holder.tv_size.setText(itemHall.getFlowName());
            }

            // An empty status or "0" counts as claimed and is the only case with a give-up button.
            // "1" shows the given-up tip, and any other value shows the expired tip.
            if(TextUtils.isEmpty(itemHall.status) || itemHall.status.equals("0")){
                holder.btn_ok.setVisibility(View.VISIBLE);
                holder.btn_ok.setText("放弃");
                holder.btn_ok.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
                holder.img_tips.setImageResource(R.drawable.tips_yilingqu);
            }else{
                // INVISIBLE rather than GONE, so the button's space is kept and rows line up
                // whatever their status.
                holder.btn_ok.setVisibility(View.INVISIBLE);
                if(itemHall.status.equals("1")){
                    holder.img_tips.setImageResource(R.drawable.tips_yifangqi);
                }else{
                    holder.img_tips.setImageResource(R.drawable.tips_yiguoqi);
                }

            }

            // Created on each bind so it captures this row's item. On success it sets the status
            // to "1", and the row is redrawn as given up without a new request.
            final AITaskDetailView taskDetailView = new AITaskDetailView(){
                @Override public void onSucessFangqiLingqu() {
                    itemHall.status = "1";
                    adapter.notifyDataSetChanged();
                }
            };
            holder.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    SpannableString spannablestring = new SpannableString("你确定要放弃任务吗，任务放弃以后10分钟内将不能再次领取了噢？");
                    // Colors the characters from offset 16 to 20 of the message, the "10分钟" time
                    // limit, in dark red.
                    ToolDialog.showTwoBtnDialog(ToolSpan.addForeColorSpan(spannablestring,16,20,
                            ContextCompat.getColor(getActivity(), R.color.tool_red_dark)),
                            ActTaskGetRecodList.this,"温馨提示", new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            // Runs only after the user confirms the dialog, and passes this row's
                            // task and flow ids.
                            TaskDetailUtils.giveUpTask(ActTaskGetRecodList.this,taskDetailView,itemHall.tasks_id,itemHall.flow_id);
                        }
                    });
                }
            });
            return convertView;
        }
    }

}
