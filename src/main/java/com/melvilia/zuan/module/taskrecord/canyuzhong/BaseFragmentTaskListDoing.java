/*
 * Loads the user's in-progress task records from the server and shows them in a pinned-section
 * list grouped under header rows, with loading, error and empty states drawn over it. onCreateView
 * wires up the views and starts the first load. doPostDate posts the request with the subclass's
 * getTypes value and, on success, flattens the response groups into the row list that
 * AdapterTaskItemDoing reads. Swipe-to-refresh and the error screen's refresh button both send the
 * same request again.
 */
package com.melvilia.zuan.module.taskrecord.canyuzhong;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.ToolJson;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.view.listview.PinnedSectionListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskdetail.TaskDetailUtils;
import com.melvilia.zuan.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseFragmentTaskListDoing extends BaseFragment {


    private View networkErrorLayout;
    private View commonLoadingLayout;
    public String invitation_status = "0";
    public String invitation_tips = "";
    public boolean isLoadFirst = true;
    private TextView tv_tips;
    /**
     * The tip text from the layout, kept so that showError can restore it after showNoData has
     * replaced it.
     */
    private CharSequence errorTips;

    private AdapterTaskItemDoing adapter;
    /**
     * The adapter holds this same instance, so the fragment changes rows here and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<ItemTaskDoing.Item> list = new ArrayList<ItemTaskDoing.Item>();

    private LayoutInflater inflate;
    private View root;
    private PinnedSectionListView pullListView;
    private SwipeRefreshLayout refreshLayout;
    private TextView refresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = LayoutInflater.from(getActivity());
        root = inflate.inflate(R.layout.fragment_task_list_doing, container, false);
        // These must run before loadDate: showLoading uses the state layouts found in initLoading,
        // and the response handlers use the adapter, pullListView and refreshLayout set up by
        // initListview and initView.
        initLoading();
        initListview();
        initView();
        loadDate();
        return root;
    }

    /**
     * Subclasses supply the value sent as the "types" request parameter.
     */
    public abstract int getTypes();

    public void initView() {


        refreshLayout = (SwipeRefreshLayout) root
                .findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.sky_blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadFirst = true;
                // A swipe refresh skips showLoading, so the swipe spinner is the only progress
                // indicator; both response handlers stop it with setRefreshing(false).
                doPostDate();
            }
        });


    }

    @Override
    public void onResume() {
        LD.i("xxx", "onresume:" + BaseFragmentTaskListDoing.this.getClass().getName());
        super.onResume();
    }

    /**
     * The adapter check lets this run before initListview has created the adapter.
     */
    public void clearDate() {
        isLoadFirst = true;
        if (list != null) {
            list.clear();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadDate() {
        LD.i(this.getClass().getName() + ":loaddata");
        showLoading();
        doPostDate();
    }

    /**
     * Every response path first hides the loading overlay, stops the refresh spinner and ends
     * load-more before it handles the result.
     */
    private void doPostDate() {
        HashMap<String, String> p = new HashMap<>();
        p.put("auth", UserInfo.getInstance().getAuth());
        p.put("type", "0");
        p.put("types", getTypes() + "");
        ToolHttp.dopost(p, Config.BASE_URL_API + "index/usertaskpart.html", new IHttpRequest() {
            @Override
            public void onSucess(String str) {
                missLoading();
                refreshLayout.setRefreshing(false);
                pullListView.stopLoadMore();
                try {
                    ItemTaskDoing itemTask = (ItemTaskDoing) ToolJson.Json2Object(str, ItemTaskDoing.class);
                    // Only status 0 counts as success; any other status shows the server's message
                    // and the error screen.
                    if (itemTask.status == 0) {
                        // An empty data array clears rows from the previous load and shows the
                        // no-records state.
                        if (itemTask.data == null || itemTask.data.size() == 0) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                            showNoData();
                            return;
                        }
                        // Clearing before the rebuild stops rows from the previous load staying in
                        // front of the new ones.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        // Flattens each group into one header row followed by its tasks. For
                        // example, groups holding 3 tasks and 0 tasks give 4 rows, a header and 3
                        // tasks, because the empty group is skipped entirely.
                        for (int i = 0; i < itemTask.data.size(); i++) {
                            ItemTaskDoing.TaskDoing taskDoing = itemTask.data.get(i);
                            if (taskDoing.cont == null || taskDoing.cont.size() == 0) {
                                continue;
                            }

                            ItemTaskDoing.Item en = new ItemTaskDoing.Item();
                            en.PINNED_TYPE = ItemTaskDoing.SECTION;
                            en.sumAward = taskDoing.sumAward;
                            en.time = taskDoing.time;
                            en.type = taskDoing.type;
                            list.add(en);
                            for (int j = 0; j < taskDoing.cont.size(); j++) {
                                ItemTaskDoing.Item item = taskDoing.cont.get(j);
                                // Each task row takes its group's type.
                                item.type = taskDoing.type;
                                list.add(item);
                            }
                            // The last row added is this group's final task, and marking it isEnd
                            // lets the adapter draw its closing line.
                            list.get(list.size() - 1).isEnd = true;
                        }
                        // If every group was empty, no rows were added, so the empty state is
                        // shown instead of a blank list.
                        if (list.size() == 0) {
                            showNoData();
                            return;
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        ToolDialog.ShowToast(getActivity(), itemTask.message);
                        showError();
                    }
                } catch (Exception e) {
                    // getResources throws when the fragment is not attached, so the toast is shown
                    // only while attached; the error screen is shown either way.
                    if (isAdded()) {
                        ToolDialog.ShowToast(getActivity(), getResources().getString(R.string.server_error));
                    }

                    e.printStackTrace();
                    showError();
                }
            }

            @Override
            public void onError(String msg) {
                missLoading();
                refreshLayout.setRefreshing(false);
                pullListView.stopLoadMore();
                ToolDialog.ShowToast(getActivity(), msg);
                showError();
            }
        });
    }


    private void initListview() {
        pullListView = (PinnedSectionListView) root.findViewById(R.id.listview);
        adapter = new AdapterTaskItemDoing(list, getActivity());
        pullListView.setAdapter(adapter);
        // Pull-to-load-more is turned off; the whole list arrives in one response.
        pullListView.setmEnablePullLoad(false);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the row list are ignored.
                if (position < 0 || position >= list.size()) {
                    return;
                }

                ItemTaskDoing.Item en = list.get(position);
                // Taps on header rows do nothing; taps on task rows open the detail screen with
                // the task's id, type string and jump URL.
                if (en.PINNED_TYPE == ItemTaskDoing.SECTION) {
                    return;
                }
                TaskDetailUtils.gotoDetailActivity(getActivity(), en.task_id, en.taskstypes, en.jumpUrl);
            }
        });
    }

    private void initLoading() {
        networkErrorLayout = root.findViewById(R.id.layout_error);
        commonLoadingLayout = root.findViewById(R.id.layout_loading);
        refresh = (TextView) root.findViewById(R.id.refresh);
        tv_tips = (TextView) root.findViewById(R.id.tv_tips);
        errorTips = tv_tips.getText();

        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isLoadFirst = true;
                loadDate();
            }
        });
    }

    private void showLoading() {
        networkErrorLayout.setVisibility(View.GONE);
        commonLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shares its layout with showNoData. The error state shows the refresh button and restores the
     * original tip, while the no-data state hides refresh and sets its own text.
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
        tv_tips.setText("暂无任务记录");
    }

}
