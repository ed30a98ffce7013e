/*
 * Builds a fixed three-entry message center menu of announcements, feedback replies and download
 * records, and routes each tap to its screen. Red-dot counts come from two sources: onResume sets
 * the download entry from DownloadManager's count, then requestRedCircle fills the first two
 * entries from the server. Opening the announcement or feedback entry also calls requestUpdateTime
 * with that entry's type. The click handler and the red-dot code both rely on positions 0, 1 and
 * 2, so the order in initData must not change.
 */
package com.melvilia.zuan.module.taskhall.mailcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.activity.DownloadManagerActivity;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.taskhall.gonggao.ActGonggao;
import com.melvilia.zuan.module.taskhall.mailcenter.adapter.MailCenterAdapter;
import com.melvilia.zuan.module.taskhall.mailcenter.api.MailCenterApi;
import com.melvilia.zuan.module.taskhall.mailcenter.entity.MailCenterInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MailCenterActivity extends BaseActivity {

    /**
     * Holds three entries after initData, in the order the click handler and red-dot code index
     * them.
     */
    private List<MailCenterInfo> listCenterInfo = new ArrayList<>();

    private RecyclerView recyclerView;
    private MailCenterAdapter centerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_center_activity);
        initView();
        initData();
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity())
                .setTitle("消息中心")
                .setBack()
                .setStatusBarColor();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void initData() {
        // Index 0, announcements; its red-dot key is "notice".
        MailCenterInfo info1 = new MailCenterInfo();
        info1.setTitle("系统公告");
        info1.setImgRID(R.drawable.mail_center_notice);
        listCenterInfo.add(info1);

        // Index 1, feedback replies; its red-dot key is "feedback".
        MailCenterInfo info2 = new MailCenterInfo();
        info2.setTitle("反馈回复");
        info2.setImgRID(R.drawable.mail_center_feedback_icon);
        listCenterInfo.add(info2);

        // Index 2, download records; its count is local and is set in onResume.
        MailCenterInfo info3 = new MailCenterInfo();
        info3.setTitle("下载记录");
        info3.setImgRID(R.drawable.mail_center_download);
        listCenterInfo.add(info3);

        centerAdapter = new MailCenterAdapter(getActivity(), listCenterInfo);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(centerAdapter);

        centerAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 open their screen and report their type; position 2 only opens
                // the download manager and sends no update.
                if (position == 0) {
                    ActGonggao.gotoActivity(getActivity());
                    requestUpdateTime("notice");
                } else if (position == 1) {
                    FeedbackListActivity.launch(getActivity());
                    requestUpdateTime("feedback");
                } else if (position == 2) {
                    DownloadManagerActivity.launch(getActivity());
                }
            }
        });
    }

    /**
     * 获取红点信息
     */
    private void requestRedCircle() {
        MailCenterApi.requestRedCircle(getActivity(), new IHttpRequest() {
            @Override
            public void onSucess(String jsonString) {
                if (JSONUtils.isResponseOK(jsonString)) {
                    // Expects a data object with "notice" and "feedback" children, each holding an
                    // int "redpoint"; optInt gives 0 when that key is missing.
                    JSONObject jsonData = JSONUtils.formatJSONObjectWithData(jsonString);
                    JSONObject tempObj1 = jsonData.optJSONObject("notice");
                    JSONObject tempObj2 = jsonData.optJSONObject("feedback");
                    // Entries 0 and 1 take the notice and feedback counts respectively.
                    if (listCenterInfo.size() >= 2) {
                        listCenterInfo.get(0).setRedCircleNum(tempObj1.optInt("redpoint"));
                        listCenterInfo.get(1).setRedCircleNum(tempObj2.optInt("redpoint"));
                    }
                    centerAdapter.notifyDataSetChanged();
                }
            }

            // On failure the counts already shown stay in place.
            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * 设置红点时间
     */
    public void requestUpdateTime(String type) {
        // Both callbacks ignore the result; the call only reports which type was opened.
        MailCenterApi.requestUpdateRedTime(getActivity(), type, new IHttpRequest() {
            @Override
            public void onSucess(String jsonString) {
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so all three entries exist here. It runs again on return
        // from any opened screen, which refreshes all three counts.
        int count = DownloadManager.getInstance(getActivity()).getDownloadCount(getActivity());
        listCenterInfo.get(2).setRedCircleNum(count);
        centerAdapter.notifyDataSetChanged();
        requestRedCircle();
    }

    /**
     * NEW_TASK lets callers pass a context that is not an Activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MailCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
