/*
 * Sets up a screen listing game apps through a BaseDownloadAdapter tied to the shared
 * DownloadManager. onCreate loads the manager's app list from the database, sets the static
 * IS_APPLICATIONLIVE flag and builds the list and adapter. It then registers a receiver keyed by
 * the class name, which onDestroy removes with the same key. On each resume the manager is given
 * the list, view and adapter so it can update each app's status and the buttons shown.
 */
package com.melvilia.tool.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvilia.tool.R;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.base.BaseActivity;
import com.melvilia.tool.download.base.BaseDownloadAdapter;
import com.melvilia.tool.download.mode.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class GameClassifyNewActivity extends BaseActivity {

	private ListView listView;
	private List<AppInfo> listApps;
	private DownloadManager manager;
	private AppInfo installAppInfo;
	private BaseDownloadAdapter adapter;
	private String url = "http://api.appstore.example/api/classify/classify1/9/type/1/page/1/pagesize/1.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_game_ativity);
		manager = DownloadManager.getInstance(getActivity());
		manager.initListAppsFromDb(getActivity());
		DownloadManager.IS_APPLICATIONLIVE = true;
		initView();
		initData();
		// Must come after initData, because listApps and adapter are still null until that runs.
		manager.registerReceiver(getActivity(), listApps, adapter, GameClassifyNewActivity.class.getName());//注册监听器
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}
	
	private void initData() {
		// The list starts empty and the adapter holds this same instance, so entries must be added
		// to it rather than replacing it.
		listApps = new ArrayList<AppInfo>();
		adapter = new BaseDownloadAdapter(getActivity(), listView, listApps, BaseDownloadAdapter.FROM_DEFAULT);
		listView.setAdapter(adapter);
		requestGameList();
	}
	
	private void requestGameList() {
		
	}

	private void download(final AppInfo app, final int position, int net_status) {
		
	}
	
	private void downloadWifiDialog(final AppInfo app, final int position, int net_status) {
		
	}
	
	private void resume(final AppInfo app, final int position) {
		
	}
	
	private void resumeWifiDialog(final AppInfo app, final int position) {
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		manager.onActivityResume(getActivity(), listApps, listView, adapter);//通过修改每个app的状态，来使操作栏按钮显示正确的操作
	}
	
	public void startToDownloadManager(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), DownloadManagerActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.unregisterReceiver(getActivity(), GameClassifyNewActivity.class.getName());
	}

}
