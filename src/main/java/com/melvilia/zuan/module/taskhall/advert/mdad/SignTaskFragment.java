/*
 * Shows the ad SDK's sign-in task list in a pull-to-refresh RecyclerView backed by AdListAdapter.
 * The layout is inflated once and kept in rootView, so later onCreateView calls reuse it. Create,
 * resume, swipe and refresh() each go through loadData, which asks AdManager for the list and
 * applies the result on the UI thread. A success with items fills the adapter, while an empty
 * list, an empty callback or a failure shows BaseFragment's error page with a tip. The adapter is
 * registered with AdHelper under the key "sign" while the views are built, and removed under the
 * same key in onDestroy.
 */
package com.melvilia.zuan.module.taskhall.advert.mdad;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.drabevia.sdk.mdsdk.AdManager;
import com.drabevia.sdk.mdsdk.GetAdListListener;
import com.drabevia.sdk.mdsdk.RewardListener;
import com.drabevia.sdk.mdsdk.common.AdData;

import java.util.List;

public class SignTaskFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private ImageView mCloseIv;
    /**
     * Page number and size are passed unchanged to every getSignListAsync call; nothing here
     * changes them, so each load asks for the first 30 entries.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    private AdListAdapter adListAdapter;
    private TextView mTitleTv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs only on the first inflation; a kept rootView reuses the views and
        // listeners already bound.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.common_task_ll, container, false);
            initView();
            refreshLayout.setRefreshing(true);
        }
        // A view can have only one parent, so a rootView still attached to an earlier container is
        // detached before being returned; adding it again while attached would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        refreshLayout.setRefreshing(true);
        loadData(false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a task shows the current list; on first
        // display this follows the load already started in onCreateView.
        loadData(false);
    }

    private void loadData(boolean isRefresh) {
        // Each callback returns early when the fragment is no longer attached (getActivity() is
        // null), and otherwise moves its view work onto the UI thread with runOnUiThread.
        AdManager.getInstance(getActivity()).getSignListAsync(getActivity(), new GetAdListListener() {

            @Override
            public void onLoadAdSuccess(final List<AdData> list) {
                android.app.Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        // A null or zero-size list is handled like onAdEmpty: the spinner stops
                        // and the error page shows the no-task tip.
                        if (list != null && list.size() > 0) {
                            showOrHideErrorPage(View.GONE);
                            adListAdapter.setData(list);
                            adListAdapter.notifyDataSetChanged();
                        } else {
                            setErrorTips("暂无签到任务，请明天再来");
                            showErrorPage();
                        }
                    }
                });
            }

            @Override
            public void onLoadAdFailure() {
                android.app.Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure shows a network-error tip rather than the empty-list tip, so the
                        // two cases read differently to the user.
                        setErrorTips("网络异常，请稍后再试");
                        showErrorPage();
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onAdEmpty() {
                android.app.Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        setErrorTips("暂无签到任务，请明天再来");
                        showErrorPage();
                    }
                });
            }
        }, pageNo, pageSize);
    }

    public void refresh() {
        // Guards calls made before onCreateView has built the views; in that case nothing is
        // loaded.
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(true);
            loadData(false);
        }
    }

    private void initView() {
        mTitleTv = rootView.findViewById(R.id.tv_title);
        mTitleTv.setText("签到任务");
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        AdManager.getInstance(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mCloseIv = rootView.findViewById(R.id.iv_close);
        // The adapter starts with no data; loadData fills it through setData followed by
        // notifyDataSetChanged.
        adListAdapter = new AdListAdapter(getActivity(), null,true);
        mRecyclerView.setAdapter(adListAdapter);
        // The handler passed to BaseFragment's refresh restarts the spinner and reloads, the same
        // steps as the public refresh().
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.setRefreshing(true);
                loadData(false);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The swipe gesture already shows the spinner, so only the load is started here.
                loadData(false);
            }
        });
        // Registers a listener on the shared AdManager instance that toasts the task name on
        // success or the message on failure; concatenating "" turns a null value into the text
        // "null" before it reaches makeText.
        AdManager.getInstance(getActivity()).setRewardListener(new RewardListener() {
            @Override
            public void doTaskSuccess(String taskName) {
                Toast.makeText(getContext(), taskName + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doTaskFail(String msg) {
                Toast.makeText(getContext(), msg + "", Toast.LENGTH_SHORT).show();
            }

        });
        // Must be matched by removeMdAppDownloadListener with the same "sign" key and adapter,
        // which onDestroy does.
        AdHelper.getInstance(getActivity()).addMdAppDownloadListener("sign", adListAdapter);
    }

    @Override
    public void onDestroy() {
        AdHelper.getInstance(getActivity()).removeMdAppDownloadListener("sign", adListAdapter);
        super.onDestroy();
    }
}
