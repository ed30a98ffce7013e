/*
 * Lists the user's exchange records page by page and opens ExchangeDetailActivity for a tapped
 * row. refresh and the XListView callbacks all go through requestRecord, which posts auth,
 * pageIndex and a page size of 12 to endpoint 1035 and parses the returned array into ExchangeItem
 * objects. On success it either replaces listItem (page 1) or appends to it, then advances
 * pageIndex. The adapter reads listItem directly and is told of changes with notifyDataSetChanged.
 * isRequestOver blocks load-more while a request is pending, and the error page is shown whenever
 * listItem is empty after a reply.
 */
package com.melvilia.zuan.module.me.exchangecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.CircleImageView1;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeItem;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 兑换记录页面
 */
public class ExchangeRecordActivity extends BaseActivity{
    /**
     * Next page to request. 1 means a fresh load that replaces the list, and the value advances
     * only after a non-empty page arrives.
     */
    private int pageIndex = 1;
    private XListView listView;
    private TextView refresh;
    private TextView tips;
    private CommonAdapter adapter;
    /**
     * False from the moment a request is sent until either callback finishes; onLoadMore checks it
     * so scrolling cannot post the same page twice.
     */
    private boolean isRequestOver = true;
    /**
     * Backing list for the adapter; it holds every page loaded since the last page-1 response.
     */
    private List<ExchangeItem> listItem = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_record_layout);
        ToolsSystem.changeTitleBarColor(this,getResources().getColor(R.color.tool_blue));
        initView();
    }

    private void initView(){
        TitleBarManager.newInstance(getActivity()).setTitle("兑换记录").setBack();
        listView = (XListView) findViewById(R.id.listview);
        refresh = (TextView) findViewById(R.id.refresh);
        tips = (TextView) findViewById(R.id.tv_tips);

        adapter = new CommonAdapter();
        listView.setAdapter(adapter);
        // Pull-to-refresh is turned off, so reloads come from the refresh view and the initial
        // call below.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                requestRecord();
            }

            @Override
            public void onLoadMore() {
                // Load-more is ignored while a request is in flight; onRefresh has no such guard.
                if(isRequestOver)requestRecord();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        refresh();
    }

    /**
     * Resets to page 1 and shows the loading page with the error page hidden. The existing rows
     * stay until the page-1 response clears them.
     */
    private void refresh(){
        pageIndex = 1;
        requestRecord();
        showOrHideLoadPage(View.VISIBLE);
        showOrHideErrorPage(View.GONE);
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity.
     */
    public static void launch(Context context){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ExchangeRecordActivity.class);
        context.startActivity(intent);
    }

    /**
     * Worked example: on the first load, page 1 returns 12 items, so listItem holds 12, pageIndex
     * becomes 2 and load-more stays enabled. The next page returns 5, giving 17 items and
     * pageIndex 3, and an empty third reply only shows "没有更多数据". Had page 1 returned 5 items,
     * load-more would have been disabled at once.
     */
    private void requestRecord(){
        isRequestOver = false;
        Map<String,String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("page",pageIndex+"");
        map.put("pagesize","12");
        ToolHttp.dopost(map,HttpUrl.getInstance().getUrl(1035), new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                Log.i("json","onSucess = "+json);
                showOrHideLoadPage(View.GONE);
                onLoadComplete(listView);
                if (ToolJson.isResponseOK(json)) {
                    List<ExchangeItem> list = prase2List(json);
                    // An empty page 1 hides the refresh view and sets the empty-list tip. An empty
                    // later page leaves pageIndex unchanged, so the next load-more asks for the
                    // same page.
                    if (list.size()==0){
                        if(pageIndex == 1){
                            refresh.setVisibility(View.GONE);
                            tips.setText("暂无兑换记录");
                        }else {
                            ToolDialog.ShowToast(getActivity(),"没有更多数据");
                            listView.setHintViewText();
                        }
                    }else {
                        if(pageIndex == 1) {//刷新
                            // The old rows are cleared only once new data has arrived, so a failed
                            // reload keeps them on screen.
                            listItem.clear();
                            if (list.size() < 12)listView.setPullLoadEnable(false);
                        }
                        pageIndex++;
                        listItem.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(json));
                }
                // Reset after any OK or not-OK reply so load-more works again; the error page then
                // depends only on whether any rows remain.
                isRequestOver = true;
                if(listItem.size()==0){
                    showOrHideErrorPage(View.VISIBLE);
                }else {
                    showOrHideErrorPage(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                showOrHideLoadPage(View.GONE);
                onLoadComplete(listView);
                ToolDialog.ShowToast(getActivity(),"请求异常，请稍后再试");
                isRequestOver = true;
                if(listItem.size()==0){
                    showOrHideErrorPage(View.VISIBLE);
                }else {
                    showOrHideErrorPage(View.GONE);
                }
            }
        });
    }

    /**
     * Returns an empty list when formatJSONArray yields null, and requestRecord treats that like
     * an empty page.
     */
    private List<ExchangeItem> prase2List(String json){
        JSONArray jaLists = ToolJson.formatJSONArray(json);
        List<ExchangeItem> list = new ArrayList<>();
        if(jaLists == null)return list;
        for(int i=0;i<jaLists.length();i++){
            ExchangeItem item = new ExchangeItem().praseJson(jaLists.optJSONObject(i));
            list.add(item);
        }
        return list;
    }

    /**
     * Holds a row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
         CircleImageView1 icon;
         TextView name;
         TextView score;
         TextView time;
         TextView status;
         View failedLayout;
         TextView tvFailedInfo;
    }

    class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public Object getItem(int position) {
            return listItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not the record id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.act_exchange_record_listview_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (CircleImageView1) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.pay_name);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.failedLayout = convertView.findViewById(R.id.fail_layout);
                holder.tvFailedInfo = (TextView) convertView.findViewById(R.id.tv_failed_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Declared final so the click listener below can capture this row's item.
            final ExchangeItem exchange = listItem.get(position);
            holder.name.setText(exchange.getCategoryName());
            holder.score.setText(Tools.getDefartMoney("" + exchange.getXhcredit()));
            // This text is overwritten by formatTime() below; the time colour changes only when
            // that formatted text is non-empty.
            holder.time.setText(exchange.getTime());
            holder.status.setText(exchange.getStatusName());
            holder.status.setTextColor(getResources().getColor(exchange.getStatusColor()));
            if(!TextUtils.isEmpty(exchange.formatTime())) {
                if (exchange.formatTime().contains("今天")){
                    holder.time.setTextColor(getResources().getColor(R.color.tool_orange));
                }else {
                    holder.time.setTextColor(getResources().getColor(R.color.tool_gray_dark));
                }
            }
            holder.time.setText(exchange.formatTime());
            // Categories without an image in mapImg get the no_login_head drawable instead.
            if(ExchangeItem.mapImg.containsKey(exchange.getCategory())){
                holder.icon.setImageResource(exchange.getCategoryLogo());
            }else {
                holder.icon.setImageResource(R.drawable.no_login_head);
            }
            // The failure row appears only for records whose failure info is non-empty.
            if(!TextUtils.isEmpty(exchange.getFailedInfo())){
                holder.failedLayout.setVisibility(View.VISIBLE);
                holder.tvFailedInfo.setText(exchange.getFailedInfo());
            }else {
                holder.failedLayout.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, so a recycled row opens the record it currently
            // shows and passes that record's id as "exchangeId".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),ExchangeDetailActivity.class);
                    intent.putExtra("exchangeId",exchange.getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
