/*
 * Shows the download manager screen with two lists taken from the shared DownloadManager: apps
 * still downloading and a history of finished ones. onCreate builds the views and adapters, then
 * registers a success callback and a broadcast receiver under TAG; onDestroy unregisters by the
 * same TAG. Each onResume refills both lists in place from the manager's app list by status,
 * rechecks install state and refreshes the counts. The success callback moves a finished app from
 * the download list into history, and showOrHide keeps the headers and the empty view in step with
 * the list sizes.
 */
package com.melvilia.tool.download.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.base.BaseActivity;
import com.melvilia.tool.download.base.BaseDownloadAdapter;
import com.melvilia.tool.download.manager.AppRequestManager;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.download.mode.AppInfo;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.view.listview.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 * 
 * 
 */
public class DownloadManagerActivity extends BaseActivity {

	private static final String TAG = DownloadManagerActivity.class.getName();
	private DownloadManager manager;
	private MyListView downloadListView;
	private MyListView historyListView;
	private TextView taskCount;
	private TextView historyCount;
	/**
	 * Both lists are created once and handed to the adapters, so they are refilled with clear and
	 * add, never replaced, or the adapters would keep showing the old lists.
	 */
	private List<AppInfo> listDownloadApp = new ArrayList<>();
	private List<AppInfo> listCompleteApp = new ArrayList<>();
	private BaseDownloadAdapter downloadAdapter;
	public BaseDownloadAdapter historyAdapter;
	private View clearHistoryLayout; 
	private View noContent;
	private View historyLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manager_activity);
		manager = DownloadManager.getInstance(getActivity());
		
		initView();
		// initData only attaches the adapters that initView creates, so the order matters;
		// registerReceiver below also needs historyAdapter already built.
		initData();
		// 设置 DownloadManager 下载成功的监听器
		manager.setOnDownloadManagerSuccessReceiver(successReceiver);
		// 注册下载广播
		manager.registerReceiver(getActivity(), listCompleteApp, historyAdapter, TAG);
		
		ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
	}
	
	private DownloadManager.OnDownloadManagerSuccessReceiver successReceiver = new DownloadManager.OnDownloadManagerSuccessReceiver() {
		
		@Override
		public void onSuccess(AppInfo app) {
			for (int i = 0; i < listDownloadApp.size(); i++) {
				AppInfo appInList = listDownloadApp.get(i);
				if (appInList.getAppId().equals(app.getAppId())) {
					appInList.BTN_STATUS = app.BTN_STATUS;
					listDownloadApp.remove(appInList);
					listCompleteApp.add(appInList);
					break;
				}
			}
			
			downloadAdapter.notifyDataSetChanged();
			historyAdapter.notifyDataSetChanged();
			showOrHide();
			AppRequestManager.requestDownloadStatistics(getActivity(), app, "3", "1");
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		manager.onActivityResume(getActivity());
		filter2DownloadOrHistoryApp();
		// Runs after the refill so it checks the fresh history list.
		manager.checkListAppsInstalled(listCompleteApp);// 检查apps的安装情况并修改其状态

		manager.putDownloadListenr(downloadListView, listDownloadApp, BaseDownloadAdapter.FROM_DOWNLOAD_MANAGER_ACTIVITY);
		
		downloadAdapter.notifyDataSetChanged();
		historyAdapter.notifyDataSetChanged();
		showOrHide();
	}
	
	/**
	 * 将DownloadManager中的数据根据状态过滤成listDownloadApp或listCompleteApp
	 */
	private void filter2DownloadOrHistoryApp() {
		listDownloadApp.clear();
		listCompleteApp.clear();
		for (int i = 0; i < manager.getDmListApps().size(); i++) {
			AppInfo app = manager.getDmListApps().get(i);
			// Status 1 to 4 counts as in progress and 5 to 7 as history; an app with any other
			// status, for example 0 or 8, lands in neither list and is not shown.
			if (1 <= app.BTN_STATUS && app.BTN_STATUS <= 4) {
				listDownloadApp.add(app);
			} else if (5 <= app.BTN_STATUS && app.BTN_STATUS <= 7) {
				listCompleteApp.add(app);
			}
		}
	}

	private void initData() {
		downloadListView.setAdapter(downloadAdapter);
		historyListView.setAdapter(historyAdapter);
	}

	private void initView() {
		TitleBarManager.newInstance(getActivity()).setBack().setTitle("下载管理");
		downloadListView = (MyListView) findViewById(R.id.download_listview);
		historyListView = (MyListView) findViewById(R.id.history_listview);
		taskCount = (TextView) findViewById(R.id.task_count);
		historyCount = (TextView) findViewById(R.id.historyCount);
		noContent = findViewById(R.id.no_content);
		historyLayout = findViewById(R.id.history_layout);
		clearHistoryLayout = findViewById(R.id.clear_history_layout);
		
		downloadAdapter = new BaseDownloadAdapter(getActivity(), downloadListView, listDownloadApp, BaseDownloadAdapter.FROM_DOWNLOAD_MANAGER_ACTIVITY);
		historyAdapter = new BaseDownloadAdapter(getActivity(), historyListView, listCompleteApp, BaseDownloadAdapter.FROM_DOWNLOAD_MANAGER_ACTIVITY);
		
		clearHistoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyAdapter.deleteDialog(null, "确定要全部删除吗？");
			}
		});
		
		downloadAdapter.setOnDeleteClickListener(new View.OnClickListener() {// 为BaseDownloadAdapter设置删除回调监听器
			
			@Override
			public void onClick(View v) {
				showOrHide();
			}
		});
		
		historyAdapter.setOnDeleteClickListener(new View.OnClickListener() {// 为BaseDownloadAdapter设置删除回调监听器
			
			@Override
			public void onClick(View v) {
				showOrHide();
			}
		});
	}
	
	private void showOrHide() {
		if (listDownloadApp.size() == 0) {
			taskCount.setVisibility(View.GONE);
		}
		else {
			taskCount.setText("下载任务数（" + listDownloadApp.size() + "）");
			taskCount.setVisibility(View.VISIBLE);
		}
		
		if (listCompleteApp.size() == 0) {
			historyLayout.setVisibility(View.GONE);
		}
		else {
			historyLayout.setVisibility(View.VISIBLE);
			historyCount.setText("下载历史（" + listCompleteApp.size() + "）");
		}
		
		// The empty view appears only when both sections are hidden; for example, 0 downloads and
		// 2 history items shows the history header and hides the empty view.
		if (taskCount.getVisibility() == View.GONE && historyLayout.getVisibility() == View.GONE) {
			noContent.setVisibility(View.VISIBLE);
		} else {
			noContent.setVisibility(View.GONE);
		}
	}
	
	public void startToSettingActivity(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SettingActivity.class);
		startActivity(intent);
	}

	public static void launch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, DownloadManagerActivity.class);
		// The new-task flag allows a non-Activity Context to start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.unregisterReceiver(getActivity(), TAG);
	}
}
