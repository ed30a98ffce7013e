/*
 * Lists WeChat mini-program tasks from two sources merged into one WeChatTaskAdapter. reqAdList
 * loads the ad SDK's list, maps each AdData to a TaskItem of adType 4 and replaces the adapter
 * contents. Only after that success does reqZuanKeWechatTaskList fetch a JSON list through
 * AdHelper, map its entries to adType 5 items, pass the returned login_id to the adapter and
 * append them. A swipe repeats the same two-step chain, so the SDK rows stay first and the second
 * source's rows follow. The close icon finishes the activity, and the title-bar text opens the
 * points record list for "midong".
 */
package com.melvilia.zuan.module.taskhall.advert.mdad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.advert.ActJifenRecodList;
import com.melvilia.zuan.module.taskhall.entity.TaskItem;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.drabevia.sdk.mdsdk.AdManager;
import com.drabevia.sdk.mdsdk.GetAdListListener;
import com.drabevia.sdk.mdsdk.common.AdData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WechatTaskActivity extends Activity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private ImageView mCloseIv;
    private WeChatTaskAdapter adListAdapter;
    private TextView jifenTv;
    private View titleBarLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_task_ll);
        // Storage write permission is requested at runtime from Android 6.0 (API 23); the request
        // only shows the system prompt, and setup continues without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 49);
            }
        }
        initView();
        initListener();
        TitleBarManager.newInstance(this).setStatusBarColor();
        // The SDK configuration is set up before the first reqAdList call below.
        AdHelper.getInstance(getApplicationContext()).initMDAdConfig(this);
        reqAdList();
    }

    private void initListener() {
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reqAdList();
            }
        });
    }

    private void initView() {
        jifenTv = findViewById(R.id.title_right_text);
        titleBarLayout = findViewById(R.id.title_bar_layout);
        // Shows the shared layout's title bar, whose right-hand text opens the points record list.
        titleBarLayout.setVisibility(View.VISIBLE);
        TextView mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText("小程序任务");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // The spinner is on from the start and stops in whichever reqAdList callback arrives.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeResources(R.color.sky_blue);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        // Starts empty; both request steps fill it.
        adListAdapter = new WeChatTaskAdapter(this, null);
        mRecyclerView.setAdapter(adListAdapter);
        jifenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActJifenRecodList.launch(WechatTaskActivity.this, "midong");
            }
        });
    }

    private void reqAdList() {
        AdManager.getInstance(this).getWeChatTaskList(this, new GetAdListListener() {
            @Override
            public void onLoadAdSuccess(List<AdData> list) {
                refreshLayout.setRefreshing(false);
                // A null list skips the mapping and keeps the current rows, but the second request
                // still runs; an empty list clears the rows and shows a no-data toast.
                if (list != null) {
                    List<TaskItem> data = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        TaskItem item = new TaskItem();
                        item.adType = 4;
                        item.adData = list.get(i);
                        item.iconUrl = item.adData.getLogo();
                        item.title = item.adData.getName();
                        item.content = item.adData.getDescription();
                        // The reward label is built from the unit price; for example, an uprice of
                        // 1.5 gives "+1.5元".
                        item.rightStr = "+" + item.adData.getUprice() + "元";
                        data.add(item);
                    }
                    // setData replaces everything, so a swipe refresh does not duplicate SDK rows
                    // before the second source appends its rows.
                    adListAdapter.setData(data);
                    adListAdapter.notifyDataSetChanged();
                    if (list.isEmpty()) {
                        Toast.makeText(WechatTaskActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs only after an SDK success; the failure and empty callbacks end the chain,
                // so the second source's tasks are not requested in those cases.
                reqZuanKeWechatTaskList();
            }

            @Override
            public void onLoadAdFailure() {
                refreshLayout.setRefreshing(false);
                Toast.makeText(WechatTaskActivity.this, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdEmpty() {
                refreshLayout.setRefreshing(false);
                Toast.makeText(WechatTaskActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void reqZuanKeWechatTaskList() {
        AdHelper.getInstance(this).reqZuanKeWechatTaskList("", new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("json", "xinli list = " + s);
                JSONObject jsonObject = JSONUtils.formatJSONObject(s);
                String login_id = jsonObject.optString("login_id");
                JSONArray listArray = jsonObject.optJSONArray("result");
                List<TaskItem> data = new ArrayList<>();
                if (listArray != null && listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject obj = listArray.optJSONObject(i);
                        // Entries with mode 3 are dropped and never reach the adapter.
                        if (3 == obj.optInt("mode")) {
                            continue;
                        }
                        TaskItem item = new TaskItem();
                        item.weappid = obj.optString("weappid");
                        item.status = obj.optInt("status");
                        item.play = obj.optInt("play");
                        // adType 5 routes the adapter's button to the login_id path request
                        // instead of the SDK call.
                        item.adType = 5;
                        item.mode = obj.optInt("mode");
                        item.iconUrl = obj.optString("icon");
                        item.title = obj.optString("name");
                        item.content = obj.optString("explain");
                        // ziwan_money is read as text, so "0.3" becomes "+0.3元" with no number
                        // formatting.
                        item.rightStr = "+" + obj.optString("ziwan_money") + "元";
                        data.add(item);
                    }
                    // login_id and the rows are applied only when the array has entries; a missing
                    // or empty array leaves the adapter with just the SDK rows and the previous
                    // login_id.
                    adListAdapter.login_id = login_id;
                    adListAdapter.addData(data);
                    adListAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, WechatTaskActivity.class);
        // The new-task flag lets callers start this screen from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
