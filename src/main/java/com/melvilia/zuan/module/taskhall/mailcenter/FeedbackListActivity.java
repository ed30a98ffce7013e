/*
 * Lists the user's feedback replies page by page from MailCenterApi.requestFeedbackList, with
 * pull-to-refresh and load-more on a SmartRefreshLayout, and opens FeedbackDetailActivity for a
 * tapped row. The refresh, load-more and retry handlers share pageIndex and isRequestOver with the
 * request callbacks. A refresh or retry resets pageIndex to 1, a load-more keeps it, and the
 * callbacks advance it and clear the in-flight flag. Rows change by editing listFeedbackInfo,
 * which the adapter was built with, and then calling notifyDataSetChanged.
 */
package com.melvilia.zuan.module.taskhall.mailcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.mailcenter.adapter.FeedbackListAdapter;
import com.melvilia.zuan.module.taskhall.mailcenter.api.MailCenterApi;
import com.melvilia.zuan.module.taskhall.mailcenter.entity.FeedbackInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackListActivity extends BaseActivity {

    /**
     * Shared with FeedbackListAdapter and never reassigned, only cleared and appended to, so the
     * adapter keeps showing this same list.
     */
    private List<FeedbackInfo> listFeedbackInfo = new ArrayList<>();

    private RecyclerView xRecyclerView;
    private FeedbackListAdapter feedbackListAdapter;
    /**
     * Next page to request, starting at 1; it is raised only after a page comes back non-empty.
     */
    private int pageIndex = 1;
    /**
     * False while a request is in flight; refresh and load-more triggers are ignored until a
     * callback sets it back to true.
     */
    private boolean isRequestOver = true;
    private SmartRefreshLayout smartRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_list_activity);
        initView();
        // initData must run before the first request so the adapter and refresh layout are set up
        // when the reply arrives.
        initData();
        showloadingPage();
        requestFeedbackList();
    }


    private void initView() {
        TitleBarManager.newInstance(getActivity())
                .setStatusBarColor()
                .setBack()
                .setTitle("反馈回复");

        xRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
    }

    private void initData() {
        feedbackListAdapter = new FeedbackListAdapter(getActivity(), listFeedbackInfo);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setAdapter(feedbackListAdapter);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resets to page 1 only when no request is pending, so a refresh cannot overlap a
                // load-more.
                if (isRequestOver) {
                    pageIndex = 1;
                    requestFeedbackList();
                }
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (isRequestOver) {
                    // Load-more keeps pageIndex, which asks for the page after the last non-empty
                    // one.
                    requestFeedbackList();
                }
            }
        });
        feedbackListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listFeedbackInfo directly, the same list the adapter displays.
                FeedbackDetailActivity.launch(getActivity(), listFeedbackInfo.get(position));
            }
        });

        // Retry handler passed to the base class; like a refresh it starts over from page 1, but
        // it does not check isRequestOver.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                requestFeedbackList();
            }
        });
    }


    /**
     * 获取消息列表
     */
    public void requestFeedbackList() {
        // Cleared here and set back to true at the end of both callbacks.
        isRequestOver = false;
        MailCenterApi.requestFeedbackList(pageIndex, new IHttpRequest() {
            @Override
            public void onSucess(String jsonString) {
                showSuccessPage();
                smartRefreshLayout.finishLoadMore();
                smartRefreshLayout.finishRefresh();
                // When the response is not OK, nothing is parsed and the list stays as it was.
                if (JSONUtils.isResponseOK(jsonString)) {
                    JSONArray jsonArray = JSONUtils.formatJSONArray(jsonString);
                    List<FeedbackInfo> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        FeedbackInfo feedbackInfo = new FeedbackInfo();
                        // optString turns a missing key into an empty string instead of throwing.
                        feedbackInfo.setTitle(jsonObj.optString("feedback"));
                        feedbackInfo.setReplyContent(jsonObj.optString("content"));
                        feedbackInfo.setReplyTime(jsonObj.optString("time"));
                        list.add(feedbackInfo);
                    }
                    // Clearing only once a page has arrived keeps the old rows visible during a
                    // refresh; page 1 replaces the list, later pages append to it.
                    if (pageIndex == 1) {
                        listFeedbackInfo.clear();
                    }
                    // Example: page 1 returns 10 rows and pageIndex becomes 2; if page 2 then
                    // returns none, a toast shows and pageIndex stays 2, so the next load-more
                    // asks for page 2 again.
                    if (list.size() > 0) {
                        pageIndex++;
                    } else {
                        ToolDialog.ShowToast(getActivity(), "没有更多数据了");
                    }
                    listFeedbackInfo.addAll(list);
                    feedbackListAdapter.notifyDataSetChanged();
                }
                // The error page appears only when no rows are shown at all, so an empty or failed
                // later page keeps the existing rows.
                if (listFeedbackInfo.size() == 0) {
                    showErrorPage();
                }
                isRequestOver = true;
            }

            @Override
            public void onError(String errorMsg) {
                smartRefreshLayout.finishLoadMore();
                smartRefreshLayout.finishRefresh();
                // Same rule as on success: a failed request shows the error page only if the list
                // is empty.
                if (listFeedbackInfo.size() == 0) {
                    showErrorPage();
                }
                isRequestOver = true;
            }
        });
    }

    public static void launch(final Activity activity) {
        // When not logged in, this asks whether to log in and confirming opens ActLogin; the list
        // screen is not opened either way.
        if (!UserInfo.getInstance().isLogin()) {
            ToolDialog.showTwoBtnDialog("您还没有登录, 马上去登录?", activity, new ToolDialog.IDialogOkOnlickListener() {
                @Override
                public void onclick(View view) {
                    ActLogin.startLogin(activity);
                }
            });
            return;
        }

        Intent intent = new Intent(activity, FeedbackListActivity.class);
        // NEW_TASK matches the other launch methods in this package.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
