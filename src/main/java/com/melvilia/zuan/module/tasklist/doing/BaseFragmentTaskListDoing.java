/*
 * Abstract fragment that loads the user's in-progress tasks from the server and shows them grouped
 * by date in a pinned-section list. Subclasses supply getAttr and getTypes, which are sent as
 * request parameters. onCreateView builds the view once. loadDate checks login, clears the shared
 * list and calls doPostDate, whose callback flattens the response into header and task rows inside
 * the same list the adapter holds. The isLoadFirst flag gates loading: a starting request clears
 * it, and clearDate or the refresh button sets it again. Loading, error and empty states switch
 * between two overlay layouts.
 */
package com.melvilia.zuan.module.tasklist.doing;

import android.os.Bundle;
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
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskdetail.TaskDetailUtils;
import com.melvilia.zuan.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 正在进行的任务列表
 */
public abstract class BaseFragmentTaskListDoing extends BaseFragment {

    private PinnedSectionListView pullListView;
    private LayoutInflater inflate;
    /**
     * Shared by reference with the adapter and never reassigned; it is cleared and refilled in
     * place, so the adapter sees the current rows.
     */
    private ArrayList<ItemTaskDoing.Item> list = new ArrayList<>();
    private AdapterTaskItemDoing adapter;

    public String invitation_status = "0";
    public String invitation_tips = "";

    public abstract int getTypes();

    private View networkErrorLayout;
    private View commonLoadingLayout;
    private TextView refresh;
    private TextView tv_tips;
    private CharSequence errorTips;

    /**
     * True when the next loadDate call should hit the server; it starts true so the first
     * onCreateView loads.
     */
    public boolean isLoadFirst = true;

    public void initView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = LayoutInflater.from(getActivity());
        // rootView (from BaseFragment) outlives the fragment's view, so setup and the first load
        // run only on the first call, and later calls reuse the view.
        if (rootView == null) {
            LD.i("xxx", "onCreateView:" + getClass().getName());
            rootView = inflate.inflate(R.layout.fragment_task_list_doing, null);
            initLoading();
            initListview();
            initView();
            loadDate();
        } else {
            // A View can have only one parent, so the cached root is detached from its old
            // container before being returned; adding it again while still attached would throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        LD.i("xxx", "onresume:" + getClass().getName());
        super.onResume();
    }

    public abstract String getAttr();

    /**
     * Empties the list and sets isLoadFirst again so the next loadDate fetches; the adapter null
     * check covers calls made before onCreateView has created it.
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
        // Returns early once a load has started, so repeated calls issue no duplicate requests.
        if (!isLoadFirst) return;
        // A logged-out user gets the error layout used as a login prompt whose button opens the
        // login screen; isLoadFirst stays true, so a later call after login still loads.
        if (!UserInfo.getInstance().isLogin()) {
            showError();
            setErrorTips("您还没有登陆哦");
            setRefreshText("点击登录");
            refresh(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActLogin.startLogin(getActivity());
                }
            });
        } else {
            LD.i(getClass().getName() + ":loaddata");
            // The flag is cleared before the request so that no second call starts another one;
            // the list is emptied and the adapter notified now so old rows disappear while
            // loading.
            isLoadFirst = false;
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            showLoading();
            doPostDate();
        }
    }

    private void doPostDate() {
        // Request parameters are the auth token, a fixed type of "0", the subclass's attr, and its
        // types converted to a string.
        HashMap hashMap = new HashMap<>();
        hashMap.put("auth", UserInfo.getInstance().getAuth());
        hashMap.put("type", "0");
        hashMap.put("attr", getAttr());
        hashMap.put("types", "" + getTypes());
        ToolHttp.dopost(hashMap, Config.BASE_URL_API + "newindex/usertaskpart.html", new IHttpRequest() {

            @Override
            public void onSucess(String msg) {
                missLoading();
                pullListView.stopLoadMore();
                try {
                    ItemTaskDoing itemTaskDoing = (ItemTaskDoing) ToolJson.Json2Object(msg, ItemTaskDoing.class);
                    // Only status 0 counts as success; any other status toasts the server's
                    // message and shows the error layout.
                    if (itemTaskDoing.status == 0) {
                        if (itemTaskDoing.data == null || itemTaskDoing.data.size() == 0) {
                            showNoData();
                            return;
                        }
                        // Flattens each date group into one SECTION header carrying time, sumAward
                        // and type, followed by its tasks with the group's type copied in, and
                        // flags the last task isEnd. For example, groups A with 2 tasks, B with
                        // none and C with 1 give 5 rows: A-header, a1, a2 (isEnd), C-header, c1
                        // (isEnd); B adds nothing.
                        for (int i = 0; i < itemTaskDoing.data.size(); i++) {
                            ItemTaskDoing.TaskDoing taskDoing = itemTaskDoing.data.get(i);
                            if (taskDoing.cont == null || taskDoing.cont.size() == 0) continue;
                            ItemTaskDoing.Item item = new ItemTaskDoing.Item();
                            item.PINNED_TYPE = ItemTaskDoing.SECTION;
                            item.sumAward = taskDoing.sumAward;
                            item.time = taskDoing.time;
                            item.type = taskDoing.type;
                            list.add(item);
                            for (int j = 0; j < taskDoing.cont.size(); j++) {
                                ItemTaskDoing.Item item2 = taskDoing.cont.get(j);
                                item2.type = taskDoing.type;
                                list.add(item2);
                            }
                            // The last row added here is always a task, because groups with empty
                            // cont were skipped above.
                            list.get(list.size() - 1).isEnd = true;
                        }
                        // Non-empty data whose groups all have empty cont still ends in the empty
                        // state.
                        if (list.size() == 0) {
                            showNoData();
                            return;
                        }
                        // Appending without clearing depends on loadDate having emptied the list
                        // before the request.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToolDialog.ShowToast(getActivity(), itemTaskDoing.message);
                        showError();
                    }
                } catch (Exception e) {
                    // getResources throws IllegalStateException when the fragment is no longer
                    // attached, so the toast is guarded by isAdded; the error layout is shown
                    // either way.
                    if (isAdded())
                        ToolDialog.ShowToast(getActivity(), getResources().getString(R.string.server_error));
                    e.printStackTrace();
                    showError();
                }
            }

            @Override
            public void onError(String msg) {
                missLoading();
                pullListView.stopLoadMore();
                ToolDialog.ShowToast(getActivity(), msg);
                showError();
            }
        });
    }

    private void initListview() {
        pullListView = (PinnedSectionListView) rootView.findViewById(R.id.listview);
        // The adapter wraps this same list instance, so notifyDataSetChanged reflects the in-place
        // edits.
        adapter = new AdapterTaskItemDoing(list, getActivity(), getAttr());
        pullListView.setAdapter(adapter);
        pullListView.setmEnablePullLoad(false);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the data are ignored, and so are section headers; a task row
                // opens the detail screen with its id, task type and jump URL.
                if (position < 0 || position >= list.size()) return;
                ItemTaskDoing.Item item = list.get(position);
                if (item.PINNED_TYPE == ItemTaskDoing.SECTION) return;
                TaskDetailUtils.gotoDetailActivity(getActivity(), item.task_id, item.taskstypes, item.jumpUrl);
            }
        });
    }

    private void initLoading() {
        networkErrorLayout = rootView.findViewById(R.id.layout_error);
        commonLoadingLayout = rootView.findViewById(R.id.layout_loading);
        refresh = (TextView) rootView.findViewById(R.id.refresh);
        tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);
        // Saves the layout's original tip text so showError can restore it after showNoData has
        // replaced it.
        errorTips = tv_tips.getText();
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the gate again so loadDate fetches even after an earlier load.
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
     * Shows the refresh button and the original tip again, undoing what showNoData hid or changed.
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

    /**
     * The empty state reuses the error layout with a fixed message and the refresh button hidden.
     */
    private void showNoData() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        commonLoadingLayout.setVisibility(View.GONE);
        refresh.setText("刷新试试");
        refresh.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("暂无任务记录");
    }

}
