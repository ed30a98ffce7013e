/*
 * Lists the user's reward records in pages of 12, loaded from the URL with id 1065 into an
 * XListView. requestRecord fetches the page in pageIndex and appends the parsed UserTask rows to
 * listItem, which the inner adapter renders directly. Load-more and the error-page retry both call
 * requestRecord, but only while isRequestOver is true, so two requests never overlap. The loading
 * and error pages from BaseActivity are toggled according to the page number and to whether
 * listItem is empty.
 */
package com.melvilia.zuan.module.taskhall.shoututask;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeItem;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.request.entity.AwardRecordItem;
import com.melvilia.zuan.module.taskhall.shoututask.entity.UserTask;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetRecordActivity extends BaseActivity {

    private XListView listView;
    private CommonAdapter adapter;
    /**
     * Next page to fetch, counted from 1; the retry resets it to 1, and it advances only when a
     * page returns items.
     */
    private int pageIndex = 1;
    /**
     * Cleared when a request starts and set again in both callbacks, so load-more and retry do
     * nothing while a request is running.
     */
    private boolean isRequestOver = true;
    private List<UserTask> listItem = new ArrayList<UserTask>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_get_record_layout);
        initView();
        requestRecord();
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity()).setTitle("领取记录").setBack().setStatusBarColor();
        listView = (XListView) findViewById(R.id.listview);
        adapter = new CommonAdapter();
        listView.setAdapter(adapter);
        // Pull-to-refresh is off, so only load-more and the error-page retry start requests.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (isRequestOver) {
                    requestRecord();
                }
            }
        });

        // The retry restarts from page 1; listItem is cleared only once that response succeeds.
        refresh(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRequestOver) {
                    pageIndex = 1;
                    requestRecord();
                }
            }
        });
    }

    private void requestRecord() {
        /**显示加载页*/
        if (pageIndex == 1) {
            // Only the first page covers the screen with the loading page; later pages use the
            // list footer.
            showOrHideLoadPage(View.VISIBLE);
            showOrHideErrorPage(View.GONE);
        }

        isRequestOver = false;

        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("page", pageIndex + "");
        // This page size has to match the size < 12 check in onSucess that detects the last page.
        map.put("pagesize", "12");

        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1065), new IHttpRequest() {
            @Override
            public void onSucess(String str) {
                Log.i("json", "onSucess = " + str);
                showOrHideLoadPage(View.GONE);// 隐藏加载页
                onLoadComplete(listView);
                if (ToolJson.isResponseOK(str)) {
                    List<UserTask> list = prase2List(str);
                    // Clearing here instead of before the request keeps the old rows visible until
                    // a fresh first page arrives.
                    if (pageIndex == 1) listItem.clear();
                    // A short page, for example 5 rows against a page size of 12, means there is
                    // no more data: the footer hint is set, and the toast appears only after page
                    // 1.
                    if (list.size() < 12) {
                        if (pageIndex > 1) {
                            ToolDialog.ShowToast(getActivity(), "没有更多数据");
                        }
                        listView.setHintViewText();
                    }
                    // An empty page leaves pageIndex unchanged, so the next load-more asks for the
                    // same page again.
                    if (list.size() > 0) pageIndex++;

                    listItem.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(str));
                }
                // An empty list after any response shows the "no records" tip, which also covers a
                // first page the server rejected.
                if (listItem.size() == 0) {
                    setErrorTips("暂无数据记录");
                    showOrHideErrorPage(View.VISIBLE);
                } else {
                    showOrHideErrorPage(View.GONE);
                }
                isRequestOver = true;
            }

            @Override
            public void onError(String str) {
                showOrHideLoadPage(View.GONE);// 隐藏加载页
                onLoadComplete(listView);
                ToolDialog.ShowToast(getActivity(), "请求异常，请稍后再试");
                isRequestOver = true;
                // On a network error the error page appears only when nothing is loaded yet, so
                // existing rows stay visible.
                if (listItem.size() == 0) {
                    showOrHideErrorPage(View.VISIBLE);
                } else {
                    showOrHideErrorPage(View.GONE);
                }
            }
        });
    }

    /**
     * Each array element becomes one UserTask through parse2Object; a null array gives an empty
     * list, which the caller treats as a short last page.
     */
    private List<UserTask> prase2List(String str) {
        JSONArray jsonArray = ToolJson.formatJSONArray(str);
        List<UserTask> list = new ArrayList<UserTask>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new UserTask().parse2Object(jsonArray.optJSONObject(i)));
            }
        }
        return list;
    }

    class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return listItem.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, but its child views are looked up again on every
            // call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.act_get_record_listview_item, null);
            }
            TextView tvPeopleNum = (TextView) convertView.findViewById(R.id.people_num);
            TextView tvMoney = (TextView) convertView.findViewById(R.id.money);
            TextView tvTime = (TextView) convertView.findViewById(R.id.time);

            UserTask item = listItem.get(position);
            tvPeopleNum.setText(item.getPeopleNum() + "人");
            tvMoney.setText("+" + AwardRecordItem.fortmatMoney(item.getReward()) + "元");
            // Times whose formatted text contains the "today" marker turn red and others dark
            // gray; when the formatted text is empty, the color keeps whatever the recycled view
            // had.
            if (!TextUtils.isEmpty(ExchangeItem.formatTime(item.getCreated()))) {
                if (ExchangeItem.formatTime(item.getCreated()).contains("今天")) {
                    tvTime.setTextColor(getResources().getColor(R.color.tool_red));
                } else {
                    tvTime.setTextColor(getResources().getColor(R.color.tool_gray_dark));
                }
            }
            tvTime.setText(ExchangeItem.formatTime(item.getCreated()));

            return convertView;
        }
    }
}
