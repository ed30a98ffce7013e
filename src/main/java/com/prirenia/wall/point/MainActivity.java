/*
 * Builds the offer-wall home screen and loads its two pages: recommended apps, fetched page by
 * page, and the user's pending tasks. loadRecommendPage records the page in loadMode and rebuilds
 * the static phoneInfo. It then either starts a location lookup or posts the list request.
 * showCreatives then replaces or extends recommendList according to loadMode. The loading, retry,
 * recommend and task views are stacked in one column, and switchPage and onLoadFinished toggle
 * their visibility.
 */
package com.prirenia.wall.point;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.beans.AdCreative;
import com.prirenia.beans.AdCreativeList;
import com.prirenia.beans.CampaignAdTask;
import com.prirenia.beans.WallAppUserTaskList;
import com.prirenia.startmanager.AdManager;
import com.prirenia.util.LocationResolver;
import com.prirenia.util.information.RequestBuilder;
import com.prirenia.util.network.LocationSource;
import com.prirenia.view.RecommendAdapter;
import com.prirenia.view.RefreshListView;
import com.prirenia.view.ViewFactory;
import com.prirenia.view.WallActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分墙：顶部是积分余额，下面两页——推荐应用（101，可下拉刷新、上拉加载）与我的任务（100）。
 * 回应经 MainMessageCallback 回到 handler。
 */
public class MainActivity extends WallActivity {
	/**
	 * Static so that MainTaskPrimaryTask and MainTaskSecondaryTask can read it through the class;
	 * they parse it as JSON, so an empty value makes their requests fail.
	 */
	static String phoneInfo = "";
	TextView balanceText;
	TextView taskView;
	/**
	 * Default text for the task page; showTaskList replaces it with a count.
	 */
	String taskText = "暂无待完成任务";
	WallAppUserTaskList userTaskList;
	AdCreativeList creativeList;
	String did;
	/** 推荐列表当前的页 */
	int loadMode = 1;
	/** 等待位置信息才能请求时为 true */
	boolean phoneInfoEnabled = false;
	List<AdCreative> recommendList = new ArrayList<AdCreative>();
	RecommendAdapter recommendAdapter;
	private ArrayAdapter<String> taskAdapter;
	LinearLayout loadingLayout;
	LinearLayout retryLayout;
	private RefreshListView recommendListView;
	private LinearLayout taskPage;
	private final MainTaskListener taskListener = new MainTaskListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The handler is created before anything that may post to it, including the location
		// lookup and the tasks started below.
		handler = new Handler(new MainMessageCallback(this));
		AdManager.Initialize(this);
		setContentView(buildLayout());
		// Fills the static phoneInfo for page 1 before the listener call and the first page load
		// below.
		phoneInfo = RequestBuilder.buildRequestJson(this, "", 8, 1);
		taskListener.onSecondaryAction();
		switchPage(101);
	}

	private LinearLayout buildLayout() {
		LinearLayout root = ViewFactory.createRootLayout(getApplicationContext());
		RelativeLayout titleBar = ViewFactory.createTitleBar(getApplicationContext());
		ImageView back = ViewFactory.createBackButton(getApplicationContext());
		back.setId(1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.addView(back, ViewFactory.createBackButtonParams(getApplicationContext()));
		View divider = ViewFactory.createTitleDivider(getApplicationContext());
		divider.setId(2);
		titleBar.addView(divider, ViewFactory.createDividerParams(getApplicationContext(), 1));
		TextView title = ViewFactory.createTitleText(getApplicationContext());
		title.setText("积分墙");
		titleBar.addView(title, ViewFactory.createTitleTextParams(2));
		root.addView(titleBar);

		LinearLayout balanceBar = new LinearLayout(this);
		balanceBar.setGravity(Gravity.CENTER_VERTICAL);
		balanceBar.setPadding(20, 10, 20, 10);
		TextView balanceLabel = new TextView(this);
		balanceLabel.setText("我的积分：");
		balanceBar.addView(balanceLabel);
		balanceText = new TextView(this);
		balanceText.setText("0");
		balanceText.setTextColor(Color.parseColor("#FC9D03"));
		balanceText.setOnClickListener(new MainBalanceClickListener(this));
		balanceBar.addView(balanceText, new LinearLayout.LayoutParams(0, -2, 1));
		Button recommendTab = ViewFactory.createButton(getApplicationContext(), "推荐应用");
		recommendTab.setOnClickListener(new MainRefreshClickListener(this));
		balanceBar.addView(recommendTab);
		Button taskTab = ViewFactory.createButton(getApplicationContext(), "我的任务");
		taskTab.setOnClickListener(new MainSecondaryClickListener(this));
		balanceBar.addView(taskTab);
		root.addView(balanceBar);

		// The loading and retry layouts sit between the balance bar and the lists.
		loadingLayout = ViewFactory.createLoadingLayout(getApplicationContext());
		root.addView(loadingLayout);
		retryLayout = ViewFactory.createRetryLayout(getApplicationContext());
		Button retry = ViewFactory.createButton(getApplicationContext(), "点击刷新");
		retry.setOnClickListener(new MainRetryClickListener(this));
		retryLayout.addView(retry);
		root.addView(retryLayout);

		recommendListView = ViewFactory.createListView(getApplicationContext());
		TextView header = new TextView(this);
		header.setText("下载应用并完成任务即可赚取积分");
		header.setPadding(20, 10, 20, 10);
		// The header counts as row 0 in item positions, so a clicked position is one ahead of its
		// recommendList index.
		recommendListView.addHeaderView(header);
		// The adapter is bound to recommendList itself, so showCreatives changes that list in
		// place and then only notifies.
		recommendAdapter = new RecommendAdapter(this, recommendList, "PointWall");
		recommendListView.setAdapter(recommendAdapter);
		recommendListView.setOnItemClickListener(new RecommendItemClickListener(this));
		recommendListView.setOnRefreshListener(new MainLoadListener(this));
		root.addView(recommendListView, new LinearLayout.LayoutParams(-1, -1));

		taskPage = new LinearLayout(this);
		taskPage.setOrientation(LinearLayout.VERTICAL);
		taskPage.setVisibility(View.GONE);
		taskView = new TextView(this);
		taskView.setPadding(20, 10, 20, 10);
		taskPage.addView(taskView);
		RefreshListView taskListView = ViewFactory.createListView(getApplicationContext());
		taskListView.setVisibility(View.VISIBLE);
		// Task rows are plain strings, filled by showTaskList.
		taskAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		taskListView.setAdapter(taskAdapter);
		taskListView.setOnRefreshListener(taskListener);
		taskPage.addView(taskListView, new LinearLayout.LayoutParams(-1, -1));
		root.addView(taskPage, new LinearLayout.LayoutParams(-1, -1));
		return root;
	}

	/** 100 为我的任务，101 为推荐应用（从第一页重新请求）。 */
	final void switchPage(int page) {
		// Page 100 shows the task page and fires both listener actions. Any other value, not just
		// 101, shows loading and restarts the recommend list at page 1.
		if (page == 100) {
			loadingLayout.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);
			recommendListView.setVisibility(View.GONE);
			taskPage.setVisibility(View.VISIBLE);
			taskListener.onPrimaryAction();
			taskListener.onSecondaryAction();
		} else {
			taskPage.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadRecommendPage(1);
		}
	}

	/** 请求推荐列表的第 page 页；请求参数要等位置信息时先定位（1001）。 */
	final void loadRecommendPage(int page) {
		// loadMode is updated even when the request is then skipped: if page 3 is asked for
		// offline, loadMode stays 3 and the next load-more asks for 4.
		loadMode = page;
		if (!LocationSource.isNetworkAvailable(this)) {
			// With no network, the list is hidden and the retry layout is shown at once.
			onLoadFinished(false);
			return;
		}
		phoneInfo = RequestBuilder.buildRequestJson(this, "", 8, loadMode);
		// An empty request JSON means it cannot be built yet; phoneInfoEnabled marks the pending
		// request, and LocationResolver is given the handler to report back on.
		if (phoneInfo.length() == 0) {
			phoneInfoEnabled = true;
			new LocationResolver(this, handler).locate();
			return;
		}
		requestRecommendList();
	}

	final void requestRecommendList() {
		// Clearing the flag ends any pending location wait, whether this was called directly or
		// after the location arrived.
		phoneInfoEnabled = false;
		// The ts query value is the current time in milliseconds.
		new AdCreativeTask(this, AdCreativeList.class, "POST").execute(phoneInfo,
				new ApiUrlProvider(false).getAdListUrl() + "?ts=" + System.currentTimeMillis());
	}

	/** 第一页替换列表，其余页追加。 */
	final void showCreatives() {
		// Page 1 replaces the list and later pages append: with 10 rows shown, page 2 with 10
		// results gives 20, while a fresh page 1 with 10 results gives 10.
		if (loadMode == 1) {
			recommendList.clear();
		}
		// A reply without a list adds nothing, but on page 1 the old rows are still cleared.
		if (creativeList.getAdCreativeList() != null) {
			recommendList.addAll(creativeList.getAdCreativeList());
		}
		recommendAdapter.notifyDataSetChanged();
	}

	final void onLoadFinished(boolean success) {
		loadingLayout.setVisibility(View.GONE);
		if (success) {
			retryLayout.setVisibility(View.GONE);
			recommendListView.setVisibility(View.VISIBLE);
		} else {
			recommendListView.setVisibility(View.GONE);
			retryLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 待完成任务：每行“任务名 +积分”。 */
	final void showTaskList() {
		// Each task becomes a row such as "A  +50积分" for task A worth 50 points; three tasks make
		// taskText "待完成任务：3个".
		taskAdapter.clear();
		for (Object o : userTaskList.getTaskList()) {
			CampaignAdTask task = (CampaignAdTask) o;
			taskAdapter.add(task.getTaskName() + "  +" + task.getTaskPoint() + "积分");
		}
		taskText = "待完成任务：" + userTaskList.getTaskList().size() + "个";
	}
}
