/*
 * Shows one tab's tasks in a paged RecyclerView, with a drop-down filter menu for sub-categories.
 * setTabInfo must run before the view is created, because initView stops early and builds no
 * adapter while tabInfo is null. Each server page is parsed into itemList. In-house ads are then
 * inserted, third-party ad lists are appended once the last page is reached, and entries whose
 * package name is in a separately fetched filter are removed before the shared adapter is
 * notified. The "thirdad" sub-category is filled from AdHelper's local lists instead and has no
 * paging, and reqGeneration keeps a late server response from overwriting a newer list.
 */
package com.melvilia.zuan.module.taskhall;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.module.taskhall.api.TaskApi;
import com.melvilia.zuan.module.taskhall.entity.TabInfo;
import com.melvilia.zuan.module.taskhall.entity.TaskItem;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.melvilia.zuan.utils.view.DividerGridItemDecoration;
import com.melvilia.zuan.utils.view.SimpleAnimationListener;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;

public class TaskListFragment extends BaseFragment implements CanScrollVerticallyDelegate, OnFlingOverListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ListView listView;
    private View filterMenuLayout;
    private View maskLayout;
    private View loadingLayout;
    private Animation occurAnimation;
    private Animation dismissAnimation;
    private Animation alphaOccurAnimation;
    private Animation alphaDismissAnimation;
    private FilterAdapter filterAdapter;
    private TabInfo tabInfo;
    private TabInfo selectTabInfo;
    private TaskListAdapter taskListAdapter;
    private OnFilterMenuLayoutListener onFilterMenuLayoutListener;
    /**
     * This list is owned here and shared by reference with TaskListAdapter, so every change must
     * be followed by notifyDataSetChanged.
     */
    private List<TaskItem> itemList = new ArrayList<>();
    private String filterPackageNames;
    /**
     * Index of the next page to request: it is reset to 0 to start over and advanced only when a
     * non-empty page arrives.
     */
    private int pageIndex = 0;
    /**
     * Set to 8 for list tabs and 14 for grid tabs in initView. A page shorter than this counts as
     * the last one.
     */
    private int pageSize = 8;
    private Handler handler = new Handler();
    /**
     * Counts task requests and local category switches; only the newest request's response is used.
     */
    private int reqGeneration = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and the first requests are sent only once. Later calls reuse rootView
        // together with the data already loaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_task_list_fragment, container, false);
            initView();
            initAnimation();
            requestFilterPackageNames();
            reqTaskList();
        }
        // A reused view may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        filterMenuLayout = rootView.findViewById(R.id.filer_menu_layout);
        listView = rootView.findViewById(R.id.list_view);
        maskLayout = rootView.findViewById(R.id.mask_layout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        // Without a tab, no adapter, layout manager or listener is installed. The response
        // callback checks taskListAdapter for null for this case.
        if (tabInfo == null) {
            return;
        }
        // Grid tabs use two columns with a divider decoration and pages of 14, while list tabs use
        // a linear layout with pages of 8.
        if (tabInfo.getItemType() == 1) {
            pageSize = 14;
            taskListAdapter = new TaskListAdapter(getActivity(), itemList, 1);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            pageSize = 8;
            taskListAdapter = new TaskListAdapter(getActivity(), itemList, 0);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        recyclerView.setAdapter(taskListAdapter);
        if (tabInfo.getSubmenu() != null && tabInfo.getSubmenu().size() > 0) {
            filterAdapter = new FilterAdapter(getActivity(), tabInfo.getSubmenu());
            listView.setAdapter(filterAdapter);
            filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    // Picking a sub-category closes the menu and then reloads. A "thirdad" entry
                    // with an ad list is built locally, and any other entry restarts paging from
                    // page 0.
                    selectTabInfo = tabInfo.getSubmenu().get(position);
                    showFilterMenuLayout(false);
                    if ("thirdad".equals(selectTabInfo.getCategorys()) && selectTabInfo.getAdlist() != null) {
                        // Bumping the generation drops any server response still in flight, so it
                        // cannot clear or append to the locally built list.
                        reqGeneration++;
                        itemList.clear();
                        // Lists are appended in the order the sub-category names them.
                        // Unrecognised names are skipped, and repeated entries are filtered by
                        // addAdListToTaskList.
                        for (int i = 0; i < selectTabInfo.getAdlist().size(); i++) {
                            String adType = selectTabInfo.getAdlist().get(i);
                            if ("youmi".equals(adType)) {
                                addAdListToTaskList(AdHelper.getInstance(getActivity()).getYouMiList());
                            } else if ("zhongyi".equals(adType)) {
                                addAdListToTaskList(AdHelper.getInstance(getActivity()).getZhongYiList());
                            } else if ("diancai".equals(adType)) {
                                addAdListToTaskList(AdHelper.getInstance(getActivity()).getDianCaiList());
                            } else if ("quying".equals(adType)) {
                                addAdListToTaskList(AdHelper.getInstance(getActivity()).getQuyingList());
                            }
                        }
                        taskListAdapter.notifyDataSetChanged();
                    } else {
                        pageIndex = 0;
                        reqTaskList();
                    }
                }
            });
        }
        filterMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterMenuLayout(false);
            }
        });

        // Pull-to-refresh stays off; only load-more at the bottom is enabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // The local ad category has nothing more to fetch, so instead of a request the
                // footer is closed after 500 ms and a no-more-data toast is shown.
                if ("thirdad".equals(selectTabInfo.getCategorys())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadMore();
                            ToolDialog.ShowToast(TaskListFragment.this.getContext(), "没有更多数据啦");
                        }
                    }, 500);
                } else {
                    reqTaskList();
                }
            }
        });
    }

    /**
     * Showing makes the menu visible at once, slides the list in and fades the mask in. Hiding
     * starts the slide-out and fade-out, and the menu stays visible until their end listener sets
     * it GONE. The listener is told of each dismissal with false.
     */
    public void showFilterMenuLayout(boolean isShow) {
        if (filterMenuLayout == null) {
            return;
        }
        if (isShow) {
            filterMenuLayout.setVisibility(View.VISIBLE);
            listView.startAnimation(occurAnimation);
            maskLayout.startAnimation(alphaOccurAnimation);
        } else {
            listView.startAnimation(dismissAnimation);
            maskLayout.startAnimation(alphaDismissAnimation);
            if (onFilterMenuLayoutListener != null) {
                onFilterMenuLayoutListener.onFilterMenuLayoutDismiss(false);
            }
        }
    }

    /**
     * The selected sub-category starts as the tab itself, so the first request uses the tab's own
     * category.
     */
    public void setTabInfo(TabInfo tabInfo) {
        this.tabInfo = tabInfo;
        this.selectTabInfo = tabInfo;
    }

    /**
     * For the local ad category, only the refresh header is closed after 500 ms. For any other
     * category, paging restarts from page 0.
     */
    public void refresh() {
        if ("thirdad".equals(selectTabInfo.getCategorys())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefresh();
                }
            }, 500);
        } else {
            pageIndex = 0;
            reqTaskList();
        }

    }

    private void reqTaskList() {
        if (selectTabInfo == null) {
            return;
        }
        // Each request takes a new generation number, and the callback compares it with the
        // current value before touching the list.
        final int generation = ++reqGeneration;
        TaskApi.reqTaskList(pageIndex, pageSize, selectTabInfo.getCategorys(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (taskListAdapter == null) {
                    return;
                }
                // The footer and loading view are reset before the generation check, so even a
                // dropped response ends the loading indicators.
                refreshLayout.finishLoadMore();
                loadingLayout.setVisibility(View.GONE);
                // A response to a request that a newer one has replaced is dropped.
                if (generation != reqGeneration) {
                    return;
                }
                // A first-page response replaces the list, and later pages append to it.
                if (pageIndex == 0) {
                    itemList.clear();
                }
                if (JSONUtils.isResponseOK(response)) {
                    List<TaskItem> requestList = null;
                    try {
                        JSONObject jsonObject = JSONUtils.formatJSONObject(response);
                        // The data field is parsed into TaskItem objects, with Gson set to skip
                        // protected fields. On a parse failure requestList stays null and a toast
                        // is shown, and the steps below still run with no new items.
                        requestList = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PROTECTED).create().fromJson(jsonObject.optString("data"),
                                new TypeToken<List<TaskItem>>() {
                                }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToolDialog.ShowToast(getContext(), "JSON数据错误");
                    }

                    if (requestList != null && requestList.size() > 0) {
                        // pageIndex advances only on a non-empty page, so after an empty result
                        // the next request asks for the same index again.
                        pageIndex++;
                        itemList.addAll(requestList);
                    }
                    // In-house ads are merged on every successful response, including later pages,
                    // and ids already in the list are not added twice.
                    insertMelviliaAdInTaskList(selectTabInfo.getCategorys());
                    // A missing, empty or short page is treated as the last one. Example with
                    // pageSize 8: page 0 returns 8 items and pageIndex becomes 1, with nothing
                    // more done. The next load returns 3, so pageIndex becomes 2, third-party ads
                    // are appended and, because pageIndex is above 1, the toast appears. A first
                    // page of 5 items appends the ads but shows no toast.
                    if (requestList == null || requestList.size() == 0 || requestList.size() < pageSize) {
                        if (selectTabInfo.getIsFetchAdList() == 1 &&
                                selectTabInfo.getAdlist() != null && selectTabInfo.getAdlist().size() > 0) {
                            for (int i = 0; i < selectTabInfo.getAdlist().size(); i++) {
                                String adType = selectTabInfo.getAdlist().get(i);
                                if ("youmi".equals(adType)) {
                                    addAdListToTaskList(AdHelper.getInstance(getActivity()).getYouMiList());
                                } else if ("zhongyi".equals(adType)) {
                                    addAdListToTaskList(AdHelper.getInstance(getActivity()).getZhongYiList());
                                } else if ("diancai".equals(adType)) {
                                    addAdListToTaskList(AdHelper.getInstance(getActivity()).getDianCaiList());
                                } else if ("quying".equals(adType)) {
                                    addAdListToTaskList(AdHelper.getInstance(getActivity()).getQuyingList());
                                }
                            }
                        }
                        if (pageIndex > 1) {
                            ToolDialog.ShowToast(getContext(), "没有更多数据啦");
                        }
                    }
                    // Filtering runs last, so it also removes ads merged above.
                    filterAppByPackageName();
                } else {
                    // A non-OK response shows the server's message. On page 0 the list has already
                    // been cleared above, so it ends up empty.
                    ToolDialog.ShowToast(getContext(), JSONUtils.getMessage(response));
                }
                taskListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This path has no generation check: it hides the loading view, closes the footer
                // and keeps pull-to-refresh disabled.
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.finishLoadMore();
                refreshLayout.setEnableRefresh(false);
            }
        });
    }

    /**
     * Merges the in-house ad list from AdHelper into itemList. An ad is skipped if any current
     * item has the same adId or if its categorys differs from the selected one. Otherwise it goes
     * in at its newrecommend index when that index lies inside the list, and at the end if not.
     * Example: with 5 items, newrecommend 2 inserts at index 2 and newrecommend 7 appends at index
     * 5.
     */
    private void insertMelviliaAdInTaskList(String category) {
        try {
            // The ads are read from a new list, so the loop does not iterate AdHelper's own list.
            List<TaskItem> selfAdArrayList = new ArrayList<TaskItem>();
            selfAdArrayList.addAll(AdHelper.getInstance(getContext()).getDyAdList());

            for (int i = 0; i < selfAdArrayList.size(); i++) {
                TaskItem taskItem = selfAdArrayList.get(i);
                boolean isSame = false;
                for (int j = 0; j < itemList.size(); j++) {
                    TaskItem newItem = itemList.get(j);
                    // Each item's adId is rewritten as a string, which turns a null id into the
                    // text "null", so the equals below never runs on a null receiver.
                    newItem.adId = "" + newItem.adId;
                    if (newItem.adId.equals(taskItem.adId)) {
                        isSame = true;
                    }
                }
                if (!isSame) {
                    if (selectTabInfo.getCategorys().equals(taskItem.categorys)) {
                        if (itemList.size() == 0) {
                            itemList.add(taskItem);
                        } else {
                            if (taskItem.newrecommend >= 0 && taskItem.newrecommend < itemList.size()) {
                                itemList.add(taskItem.newrecommend, taskItem);
                            } else {
                                itemList.add(taskItem);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the merge, and ads inserted before it remain in the list.
            e.printStackTrace();
        }
    }

    private void addAdListToTaskList(List<TaskItem> adList) {
        // Each entry is appended unless it is already present by equals. An empty
        // list adds nothing.
        for (TaskItem ad : adList) {
            if (!itemList.contains(ad)) {
                itemList.add(ad);
            }
        }
    }

    /**
     * Removes each item whose packageName occurs anywhere in the filter string, which is a
     * substring test on the whole string. While that string is still null or empty nothing is
     * removed, so the result depends on whether requestFilterPackageNames has returned yet.
     */
    private void filterAppByPackageName() {
        try {
            for (int i = 0; i < itemList.size(); i++) {
                Log.i("json", "packagenames = " + this.filterPackageNames);
                Log.i("json", "packagenames = 1111 " + this.itemList.get(i).packageName);
                String packageName = itemList.get(i).packageName;
                if (!TextUtils.isEmpty(this.filterPackageNames) && !TextUtils.isEmpty(packageName)
                        && this.filterPackageNames.contains(packageName)) {
                    itemList.remove(i);
                    // stay on this index, the next item has moved into it
                    i--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestFilterPackageNames() {
        // Runs once from onCreateView. The packname field is stored as a single string, and on
        // error filterPackageNames stays unset.
        TaskApi.reqFilterPackageNamesByChannel(getContext(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JSONUtils.formatJSONObjectWithData(response);
                filterPackageNames = jsonObject.optString("packname");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume is forwarded to AdHelper.dianCaiOnResume.
        AdHelper.getInstance(getActivity()).dianCaiOnResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * The menu slides in with top_in and out with top_out, while the mask fades over 300 ms. One
     * end listener is shared by both dismiss animations, so the menu is set GONE when either of
     * them finishes.
     */
    private void initAnimation() {
        occurAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in);
        occurAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        occurAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                filterMenuLayout.setVisibility(View.VISIBLE);
            }
        });
        SimpleAnimationListener dismissAnimationListener = new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                filterMenuLayout.setVisibility(View.GONE);
            }
        };
        dismissAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_out);
        dismissAnimation.setAnimationListener(dismissAnimationListener);
        alphaDismissAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_to_zero);
        alphaDismissAnimation.setDuration(300);
        alphaDismissAnimation.setAnimationListener(dismissAnimationListener);
        alphaOccurAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_to_one);
        alphaOccurAnimation.setDuration(300);
    }

    public void setOnFilterMenuLayoutListener(OnFilterMenuLayoutListener listener) {
        // The listener is called from showFilterMenuLayout with false each time the menu is
        // hidden.
        this.onFilterMenuLayoutListener = listener;
    }

    public interface OnFilterMenuLayoutListener {
        void onFilterMenuLayoutDismiss(boolean isDialog);
    }
}
