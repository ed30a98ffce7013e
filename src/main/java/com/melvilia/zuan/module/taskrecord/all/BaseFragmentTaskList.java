/*
 * Loads and shows a paged list of task records for the type returned by the subclass's getType.
 * The first onCreateView builds the view, wires the list, the adapter and the refresh controls,
 * then makes the first request; later calls reuse the same root. Each request posts the auth
 * token, the type, the page and a page size of 10, and the reply is merged into the list shared
 * with AdapterTaskItem, skipping ids already present. Swipe refresh and the retry button start
 * again from page 1, while pull-to-load asks for pageCurrent. One layout switches between loading,
 * error with retry, and an empty message.
 */
package com.melvilia.zuan.module.taskrecord.all;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.view.listview.PullListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.TaskUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseFragmentTaskList extends BaseFragment {
    private ArrayList<ItemHomeAppItem> list = new ArrayList<ItemHomeAppItem>();
    private LayoutInflater inflate;
    private AdapterTaskItem adapter;
    private PullListView pullListView;
    private SwipeRefreshLayout refreshLayout;

    private int count = 0;
    private int pageCount = 1;// 总页数
    /**
     * The page the next request asks for. Refresh, retry and clearDate set it to 1, and it
     * advances only after a reply that carries at least one item.
     */
    private int pageCurrent = 1;// 当前操作页

    private View root;
    private View networkErrorLayout, commonLoadingLayout;
    private TextView refresh, tv_tips;
    private CharSequence errorTips;
    private String invitation_tips;
    private String invitation_status;
    /**
     * Gate for loadDate: the first call clears it, so later calls do nothing until clearDate or
     * the retry button sets it again.
     */
    public boolean isLoadFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = LayoutInflater.from(getActivity());
        // The root is kept in a field, so a repeat call detaches it from its old parent before
        // returning it, because a view can have only one parent; the data is not reloaded on that
        // path.
        if (root == null) {
            LD.i("xxx", "onCreateView:" + this.getClass().getName());
            root = inflate.inflate(R.layout.fragment_task_list, container, false);
            // The order matters: loadDate uses the layouts from initLoading and the adapter from
            // initListview, and the reply callback uses the refresh layout from initView.
            initLoading();
            initListview();
            initView();
            loadDate();
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        return root;
    }

    public void initView() {
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.sky_blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageCurrent = 1;
                doPostDate();
            }
        });
    }

    @Override
    public void onResume() {
        LD.i("xxx", "onresume:" + this.getClass().getName());
        super.onResume();
    }


    /**
     * Empties the list and sets the first-load gate again, so the next loadDate call fetches page
     * 1.
     */
    public void clearDate() {
        isLoadFirst = true;
        pageCurrent = 1;
        if(list != null) {
            list.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 首次加载数据
     */
    public void loadDate() {
        LD.i(getClass().getName() + ":loaddata");
        if (!isLoadFirst) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Only initLoading sets networkErrorLayout, so null here means the view was never built;
        // the host activity is closed instead of loading into views that don't exist.
        if (networkErrorLayout == null) {
            getActivity().finish();
            return;
        }
        isLoadFirst = false;
        pageCurrent = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        doPostDate();
    }

    private void doPostDate() {
        // Captures the requested page for the check in the callback. For example, a load-more asks
        // for page 3, then a swipe refresh sets pageCurrent to 1; when the page 3 reply arrives, 3
        // != 1.
        final int page = pageCurrent;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("types", getType());
        map.put("page", pageCurrent + "");
        map.put("pagesize", "10");

        ToolHttp.dopost(map, Config.BASE_URL_API + "newindex/usertaskcheck.html", new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                // A reply for a page that a refresh has since replaced is dropped.
                if (page != pageCurrent) {
                    return;
                }
                missLoading();
                refreshLayout.setRefreshing(false);
                pullListView.stopLoadMore();

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 0) {
                        invitation_tips = jsonObject.optString("invitation_tips");
                        invitation_status = jsonObject.optString("invitation_status");
                        // A page 1 reply replaces the whole list, so a refresh also drops items
                        // the server no longer returns.
                        if (pageCurrent == 1) {
                            list.clear();
                        }
                        JSONArray array = jsonObject.getJSONArray("data");
                        // An empty data array leaves pageCurrent unchanged, so the next pull asks
                        // for the same page again.
                        if (array != null && array.length() > 0) {
                            pageCurrent++;
                            for (int i = 0; i < array.length(); i++) {
                                ItemHomeAppItem itemMine = (ItemHomeAppItem) ToolJson.JsonStringTObject(array.getString(i), ItemHomeAppItem.class);
                                boolean isToadd = true;
                                // A linear search by id stops an item already listed from being
                                // added twice. An existing item with a null id throws here, and
                                // that ends in the server-error toast below.
                                for (int j = 0; j < list.size(); j++) {
                                    if (list.get(j).id.equals(itemMine.id)) {
                                        isToadd = false;
                                        break;
                                    }
                                }
                                if (isToadd) {
                                    list.add(itemMine);
                                }
                            }
                        } else {
                            ToolDialog.ShowToast(getActivity(), "没有更多数据了");
                        }
                        adapter.notifyDataSetChanged();
                        // An empty result shows the no-data message and returns before the error
                        // check below, so this case never shows the retry button.
                        if (list.size() == 0) {
                            showNoData();
                            return;
                        }
                    } else {
                        ToolDialog.ShowToast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // getResources needs the fragment to be attached, so the toast is skipped once
                    // it has been detached.
                    if (isAdded()) {
                        ToolDialog.ShowToast(getActivity(), getResources().getString(R.string.server_error));
                    }
                    e.printStackTrace();
                }
                // An empty list after a failed response shows the error layout with its retry button.
                if (list.size() == 0) {
                    showError();
                }
            }

            @Override
            public void onError(String error) {
                // A failure stops both loading indicators and keeps any rows already shown; the
                // error layout appears only when the list is empty.
                refreshLayout.setRefreshing(false);
                missLoading();
                pullListView.stopLoadMore();
                ToolDialog.ShowToast(getActivity(), error);
                if (list.size() == 0) {
                    showError();
                }
            }
        });
    }

    private void initListview() {
        pullListView = (PullListView) root.findViewById(R.id.listview);
        adapter = new AdapterTaskItem(list, getActivity());
        pullListView.setAdapter(adapter);
        pullListView.setmEnablePullLoad(true);
        // Pull-to-load requests pageCurrent without resetting it, so it continues after the last
        // page that returned data.
        pullListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore();
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the list are ignored. invitation_status and invitation_tips
                // come from the latest successful reply and are null before one arrives.
                if (position < 0 || position >= list.size()) {
                    return;
                }
                TaskUtils.OnItemHallClick(list.get(position), getActivity(), invitation_status, invitation_tips);
            }

        });
        // 查看拒绝原因点击事件
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= list.size()) {
                    return;
                }
                TaskUtils.OnItemHallClick(list.get(position), getActivity(), invitation_status, invitation_tips);
            }
        });

    }

    private void initLoading() {
        // 无网络
        networkErrorLayout = root.findViewById(R.id.layout_error);
        commonLoadingLayout = root.findViewById(R.id.layout_loading);
        refresh = (TextView) root.findViewById(R.id.refresh);
        tv_tips = (TextView) root.findViewById(R.id.tv_tips);
        // The layout's original tip text is saved so that showError can restore it after
        // showNoData has replaced it.
        errorTips = tv_tips.getText();
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gate has to be set again here, because loadDate returns at once while
                // isLoadFirst is false.
                isLoadFirst = true;
                loadDate();
            }
        });
    }


    private void loadMore() {
        doPostDate();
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
     * Uses the same layout as showError, but hides the retry button and shows a fixed no-records
     * message.
     */
    private void showNoData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("暂无任务记录");
    }

    /**
     * Sent as the types parameter of every request, so it selects which task records this list
     * shows.
     */
    public abstract String getType();
}
