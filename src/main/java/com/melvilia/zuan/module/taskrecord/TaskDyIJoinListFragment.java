/*
 * Shows a paged list of task items for one category, fetched with TaskApi.reqDyAdList and drawn by
 * TaskListAdapter over the shared taskItemList. The first request runs when the view is first
 * built, later pages load through the load-more gesture, and the click listener given to refresh
 * restarts from page 1. pageIndex is the next page to ask for: it advances only when a page
 * returns items, and a successful response for page 1 clears the list first. The category must be
 * set with setCategorys before the view is created, since the first request uses it.
 */
package com.melvilia.zuan.module.taskrecord;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.module.taskhall.TaskListAdapter;
import com.melvilia.zuan.module.taskhall.api.TaskApi;
import com.melvilia.zuan.module.taskhall.entity.TaskItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动参与记录界面
 */
public class TaskDyIJoinListFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Next page to request, starting at 1; after pages 1 and 2 load it is 3.
     */
    private int pageIndex = 1;
    private String categorys = "all";
    private TaskListAdapter taskListAdapter;
    /**
     * The adapter is built over this same list, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private List<TaskItem> taskItemList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.task_dy_ad_record_fragment, container, false);
            initView();
            // The loading page stays up until a response arrives; success hides it, and an empty
            // result shows the error page instead.
            showLoadingPage();
            requestTaskList();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        taskListAdapter = new TaskListAdapter(getActivity(), taskItemList, 0);
        recyclerView.setAdapter(taskListAdapter);

        // Pull-down refresh is off, so going back to page 1 only happens through the click
        // listener below.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // No increment here: pageIndex already points one past the last page that returned
                // items.
                requestTaskList();
            }
        });
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to 1 makes the next successful response clear taskItemList, e.g. after
                // three pages pageIndex goes 4 to 1, the list is replaced by page one and
                // pageIndex becomes 2.
                pageIndex = 1;
                requestTaskList();
            }
        });
    }

    private void requestTaskList() {
        TaskApi.reqDyAdList(pageIndex, categorys, new RequestCallback<String>() {
            @Override
            public void onSuccess(String responseInfo) {
                refreshLayout.finishLoadMore();
                hideSuccessPage();
                // The clear happens before the OK check, so a page-1 response that is not OK still
                // empties the list and leads to the error page.
                if (pageIndex == 1) taskItemList.clear();
                if (JSONUtils.isResponseOK(responseInfo)) {
                    List<TaskItem> its = null;
                    try {
                        JSONObject dataObject = JSONUtils.formatJSONObject(responseInfo);
                        // Protected fields of TaskItem are skipped when mapping the JSON.
                        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PROTECTED).create();
                        // The "data" member is read as a string and parsed as a JSON array of
                        // TaskItem; a parse failure leaves its null and only shows a toast.
                        its = gson.fromJson(dataObject.optString("data"), new TypeToken<List<TaskItem>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToolDialog.ShowToast(getContext(), "JSON数据错误");
                    }
                    // An empty or unparsable page leaves pageIndex as it is, so the next load-more
                    // asks for the same page again; the "no more data" toast appears only beyond
                    // page 1.
                    if (its != null && its.size() > 0) {
                        pageIndex++;
                        taskItemList.addAll(its);
                    } else if (pageIndex > 1) {
                        ToolDialog.ShowToast(getContext(), "没有更多数据");
                    }
                } else {
                    String errMsg = JSONUtils.getMessage(responseInfo);
                    ToolDialog.ShowToast(getContext(), errMsg);
                }
                taskListAdapter.notifyDataSetChanged();
                // Checked after every success so an empty first page, or a cleared list, shows the
                // error page.
                if (taskItemList.size() == 0) {
                    showErrorPage();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToolDialog.ShowToast(getContext(), ex.getMessage());
                // Failure leaves pageIndex unchanged, so a retry requests the same page; the
                // loading page is not hidden here.
                refreshLayout.finishLoadMore();
                if (taskItemList.size() == 0) {
                    showErrorPage();
                }
            }
        });

    }

    /**
     * Must be called before the view is created, because onCreateView issues the first request
     * with this value.
     */
    public void setCategorys(String categorys) {
        this.categorys = categorys;
    }
}
