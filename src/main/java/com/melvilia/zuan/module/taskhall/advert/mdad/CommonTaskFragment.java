/*
 * Shows the common (non-sign) ad tasks in a pull-to-refresh RecyclerView. The root view is built
 * once and reused on later onCreateView calls. Loading asks AdManager for one page, replaces the
 * adapter data on success, and shows an error page when no tasks come back. The adapter is
 * registered with AdHelper as the common download listener in initView and removed in onDestroy,
 * so progress callbacks reach its rows.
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
import android.widget.Toast;

import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.drabevia.sdk.mdsdk.AdManager;
import com.drabevia.sdk.mdsdk.GetAdListListener;
import com.drabevia.sdk.mdsdk.RewardListener;
import com.drabevia.sdk.mdsdk.common.AdData;

import java.util.List;

public class CommonTaskFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private AdListAdapter adListAdapter;
    /**
     * This is the page index sent to the SDK; it is reset to 1 for a refresh and incremented for
     * load-more.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    private ImageView mCloseIv;




    /**
     * The view is inflated and the first load is started only once; later calls return the cached
     * rootView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.common_task_ll,container,false);
            initView();
            initListener();
            refreshLayout.setRefreshing(true);
            loadData(false);
        }
        // Detaches the cached root from its old parent, because a view can have only one parent
        // and adding it again while attached throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView ;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * isLoadMore only changes pageNo; every success goes through setData, so a later page replaces
     * the list rather than adding to it.
     */
    private void loadData(boolean  isLoadMore){
        if(isLoadMore){
            pageNo ++;
        }else{
            pageNo = 1;
        }
        AdManager adWallManager = AdManager.getInstance(getActivity());
         adWallManager.getAdListAsync(getActivity(), new GetAdListListener() {
            @Override
            public void onLoadAdSuccess(List<AdData> listPage) {
                refreshLayout.setRefreshing(false);
                // A null or empty page is handled like onAdEmpty, showing the error page with the
                // no-tasks tip.
                if(listPage != null && listPage.size() > 0){
                    showOrHideErrorPage(View.GONE);
                    // setData does not notify, so the explicit notifyDataSetChanged is needed for
                    // the rows to redraw.
                    adListAdapter.setData(listPage);
                    adListAdapter.notifyDataSetChanged();
                }else{
                    setErrorTips("暂无任务，请明天再来");
                    showErrorPage();
                }
            }

            @Override
            public void onLoadAdFailure() {
                // On failure the current list stays in place; only the spinner stops and a network
                // toast is shown.
                showOrHideErrorPage(View.GONE);
                android.app.Activity activity = getActivity();
                // The callback can arrive after the fragment has detached; getActivity then
                // returns null and nothing is done.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(),"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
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
                        setErrorTips("暂无任务，请明天再来");
                        showErrorPage();
                    }
                });

            }
        }, pageNo,pageSize);


    }
    /**
     * Reload entry point for the hosting activity; it does nothing until initView has set
     * refreshLayout.
     */
    public void refresh(){
        if(refreshLayout != null){
            refreshLayout.setRefreshing(true);

            loadData(false);
        }
    }

    private void initView() {
        refreshLayout = rootView.findViewById(R.id.swipe);
        mRecyclerView = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mCloseIv = rootView.findViewById(R.id.iv_close);

        adListAdapter = new AdListAdapter(getActivity(), null);
        mRecyclerView.setAdapter(adListAdapter);
        // Passes a retry action to the inherited refresh(View.OnClickListener); the action reloads
        // page 1 with the spinner shown.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.setRefreshing(true);
                loadData(false);
            }
        });
        // A swipe already shows the spinner, so only loadData is called.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadData(false);
            }
        });

        // Sets a reward listener on AdManager that toasts the task id on success or the reason on
        // failure.
        AdManager.getInstance(getActivity()).setRewardListener(new RewardListener() {
            @Override
            public void doTaskSuccess(String taskId) {
                Toast.makeText(getActivity(),""+taskId,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void doTaskFail(String reason) {
                Toast.makeText(getActivity(),""+reason,Toast.LENGTH_SHORT).show();
            }
        });
        // Registers the adapter under the key common; onDestroy removes the same key and adapter
        // pair.
        AdHelper.getInstance(getActivity()).addMdAppDownloadListener("common",adListAdapter);


    }

    private void initListener() {
    }

    @Override
    public void onDestroy() {
        AdHelper.getInstance(getActivity()).removeMdAppDownloadListener("common", adListAdapter);
        super.onDestroy();
    }

}
