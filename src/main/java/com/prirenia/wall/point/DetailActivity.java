/*
 * Builds the detail screen for one offer-wall app from the intent extras and runs its download,
 * install and launch flow. onCreate reads the extras, builds the views and registers receivers for
 * finished downloads and added packages. It then sets the button from the installed or downloaded
 * state and posts two requests: the flow upload and the task-step list. The button state lives in
 * currentState and changes only through updateButtonState. download() reads that state to choose
 * between installing a saved file and starting a new download.
 */
package com.prirenia.wall.point;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.beans.AdCreative;
import com.prirenia.beans.AdCreativeDId;
import com.prirenia.beans.UserTasks;
import com.prirenia.beans.WallApkStatus;
import com.prirenia.util.network.DownloadManagerHelper;
import com.prirenia.view.TaskStepAdapter;
import com.prirenia.view.ViewFactory;
import com.prirenia.view.WallActivity;

import org.json.JSONObject;

/**
 * 积分墙的应用详情：简介、任务步骤、下载/安装/打开按钮。打开时上报流量（1004）并取任务步骤（1007），
 * 下载完成（10）、安装（30）后更新按钮并上报状态。
 * extras："Did" 投放编号，"PhoneInfo" 请求参数，"RecommInfo" 应用。
 */
public class DetailActivity extends WallActivity {
	Button downloadButton;
	Button openButton;
	ProgressBar progressBar;
	TextView progressText;
	long downloadId;
	AdCreative recommInfo;
	SharedPreferences preferences;
	UserTasks userTasks;
	TaskStepAdapter taskAdapter;
	ListView taskListView;
	/** 0 未下载，10 已下载，20 下载中，30 已安装 */
	int currentState = 0;
	int descriptionClickCount = 0;
	TextView descriptionText;
	TextView toggleText;
	private String did;
	private String phoneInfo;
	private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);
	private BroadcastReceiver packageReceiver = new PackageAddedReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// handler must exist before anything below can post to it, including the catch at the end
		// of onCreate that sends 1008.
		handler = new DetailMessageHandler(this);
		did = getIntent().getStringExtra("Did");
		phoneInfo = getIntent().getStringExtra("PhoneInfo");
		// recommInfo has to be read before buildLayout, which takes the title, points, size and
		// summary from it.
		recommInfo = (AdCreative) getIntent().getSerializableExtra("RecommInfo");
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		setContentView(buildLayout());
		// Both receivers were created with this activity at field initialisation; they are
		// registered here and unregistered together in onDestroy.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so without this scheme the
		// filter would match none of them.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		// Sets the button before any request is sent; report is false, so opening the screen never
		// posts status 1.
		refreshCreativeStatus(false);
		try {
			// phoneInfo must parse as a JSON object; a null or malformed value throws here, and
			// the catch posts 1008 instead of sending either request.
			JSONObject info = new JSONObject(phoneInfo);
			// The body splices phoneInfo into a new object, with substring(1) dropping its opening
			// brace: phoneInfo {"k":"a"}, did X and id 7 give {"DId":"X","ACId":7,"k":"a"}; ts is
			// the current time in milliseconds.
			new AdDetailStatusTask(this, AdCreativeDId.class, "POST").execute(
					"{\"DId\":\"" + did + "\",\"ACId\":" + recommInfo.getId() + "," + phoneInfo.substring(1),
					new ApiUrlProvider(false).getFlowUploadUrl() + "?ts=" + System.currentTimeMillis());
			// The task-step URL is the user-tasks base followed by k, id1 and the creative id
			// joined by slashes, sent as a GET with an empty body.
			new TaskListTask(this, UserTasks.class, "GET").execute("", new ApiUrlProvider(false).getUserTasksUrl()
					+ info.getString("k") + "/" + info.getString("id1") + "/" + recommInfo.getId());
		} catch (Exception e) {
			handler.sendEmptyMessage(1008);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	/**
	 * Builds the title bar, a scrolling body, the progress views and the button bar; the views
	 * that other methods change are kept in fields.
	 */
	private LinearLayout buildLayout() {
		LinearLayout root = ViewFactory.createRootLayout(getApplicationContext());
		RelativeLayout titleBar = ViewFactory.createTitleBar(getApplicationContext());
		ImageView back = ViewFactory.createBackButton(getApplicationContext());
		// These ids are the same numbers passed to createDividerParams and createTitleTextParams
		// below.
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
		title.setText(recommInfo.getTitle());
		titleBar.addView(title, ViewFactory.createTitleTextParams(2));
		root.addView(titleBar);

		ScrollView scroll = new ScrollView(this);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(20, 20, 20, 20);
		TextView points = new TextView(this);
		points.setText("完成任务可得 " + recommInfo.getPoints() + " 积分    大小：" + recommInfo.getFileSize() + "M");
		points.setTextColor(Color.parseColor("#FC9D03"));
		content.addView(points);
		descriptionText = new TextView(this);
		descriptionText.setText(recommInfo.getSummary());
		// The summary starts clipped to five lines ending in an ellipsis, and the toggle below it
		// starts reading 展开.
		descriptionText.setMaxLines(5);
		descriptionText.setEllipsize(TextUtils.TruncateAt.END);
		content.addView(descriptionText);
		toggleText = new TextView(this);
		toggleText.setText("展开");
		toggleText.setTextColor(Color.parseColor("#229801"));
		toggleText.setOnClickListener(new DescriptionToggleListener(this));
		content.addView(toggleText);
		taskListView = new ListView(this);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		content.addView(taskListView, new LinearLayout.LayoutParams(-1, -2));
		scroll.addView(content);
		// Height 0 with weight 1 gives the scroll area whatever height the title bar, progress
		// views and button bar leave over.
		root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

		// The progress bar and its text start hidden; setMax(100) makes progress values
		// percentages.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		root.addView(progressBar, new LinearLayout.LayoutParams(-1, -2));
		progressText = new TextView(this);
		progressText.setVisibility(View.GONE);
		root.addView(progressText);

		LinearLayout bar = new LinearLayout(this);
		downloadButton = ViewFactory.createButton(getApplicationContext(), "免费下载");
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				download();
			}
		});
		// Each button has width 0 and weight 1, so they would share the bar equally;
		// updateButtonState keeps exactly one of them visible.
		bar.addView(downloadButton, new LinearLayout.LayoutParams(0, -2, 1));
		openButton = ViewFactory.createButton(getApplicationContext(), "打开");
		openButton.setVisibility(View.GONE);
		openButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchApp(recommInfo.getPackageName(), recommInfo.getMainActivity());
			}
		});
		bar.addView(openButton, new LinearLayout.LayoutParams(0, -2, 1));
		root.addView(bar);
		return root;
	}

	/** 已下载的安装，否则开始下载并上报点击。 */
	private void download() {
		// The saved file path is stored under the app title as key, the same key
		// refreshCreativeStatus checks.
		String path = preferences.getString(recommInfo.getTitle(), null);
		DownloadManagerHelper helper = DownloadManagerHelper.getInstance(this);
		// Installs only when the state is 10 and a path is stored; any other state starts a new
		// download, even if a path exists.
		if (currentState == 10 && path != null) {
			helper.installApk(path);
			return;
		}
		try {
			JSONObject info = new JSONObject(phoneInfo);
			// Target type 2 downloads from the dist base plus "dist/<id>/<k>", for example
			// "dist/7/abc"; any other type uses the creative's own app URL, and only then is k not
			// read.
			String url = recommInfo.getTargetType() == 2
					? new ApiUrlProvider(false).getDistUrl() + "dist/" + recommInfo.getId() + "/" + info.getString("k")
					: recommInfo.getAppUrl();
			// Both buttons stop taking clicks and message 20 is posted, so repeated taps cannot
			// enqueue more downloads while this one runs.
			downloadId = helper.enqueueDownload(url, recommInfo.getTitle());
			downloadButton.setClickable(false);
			openButton.setClickable(false);
			handler.sendEmptyMessage(20);
			// Reports the click with only the DId in the body, sent to a fixed ad-click path with
			// the current time as ts.
			new AdDetailTask(this, AdCreativeDId.class, "POST").execute("{\"DId\":\"" + did + "\"}",
					ApiUrlProvider.base("http://api.adservice.example/") + "api/v2/adclick?ts=" + System.currentTimeMillis());
		} catch (Exception e) {
			// A phoneInfo that is not JSON, or one that lacks k when the dist URL is needed, ends
			// here and posts 1008.
			handler.sendEmptyMessage(1008);
		}
	}

	/** 按状态显示按钮：10 安装，20 下载中，30 打开，其余下载。 */
	final void updateButtonState(int state) {
		// The state is stored first so that download() sees it; at 30 the download button is
		// hidden and its text is left unchanged.
		currentState = state;
		downloadButton.setVisibility(state == 30 ? View.GONE : View.VISIBLE);
		openButton.setVisibility(state == 30 ? View.VISIBLE : View.GONE);
		if (state == 10) {
			downloadButton.setText("安装");
		} else if (state == 20) {
			downloadButton.setText("下载中");
		} else if (state != 30) {
			downloadButton.setText("免费下载");
		}
	}

	/** 已安装、已下载或未下载；report 为 true 时已安装的应用上报状态 1。 */
	final void refreshCreativeStatus(boolean report) {
		// Installed takes priority over a saved download: an installed app shows 30 even when its
		// file path is still stored.
		if (isAppInstalled()) {
			updateButtonState(30);
			if (report) {
				submitApkStatus(1);
			}
		} else if (preferences.getString(recommInfo.getTitle(), null) != null) {
			updateButtonState(10);
		} else {
			updateButtonState(0);
		}
	}

	/** 上报应用状态：1 已安装，3 试玩后仍保留。结果为 1009/1010。 */
	final void submitApkStatus(int status) {
		try {
			// phoneInfo is the body, and the status is appended as the last path segment: k abc,
			// id1 u1, id 7 and status 1 give base + "abc/u1/7/1".
			new ApkStatusTask(this, WallApkStatus.class, "POST").execute(phoneInfo, statusUrl() + status);
		} catch (Exception e) {
			// statusUrl throws when phoneInfo is not JSON or lacks k or id1; that case is reported
			// as 1010 and no request is sent.
			handler.sendEmptyMessage(1010);
		}
	}

	private String statusUrl() throws org.json.JSONException {
		JSONObject info = new JSONObject(phoneInfo);
		return new ApiUrlProvider(false).getDownloadUrl() + info.getString("k") + "/" + info.getString("id1")
				+ "/" + recommInfo.getId() + "/";
	}

	final boolean isAppInstalled() {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// any exception is read as not installed.
			getPackageManager().getPackageInfo(recommInfo.getPackageName(), 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 打开应用，并请 DetailService 在试玩之后再上报一次状态。 */
	final void launchApp(String packageName, String mainActivity) {
		Intent intent;
		// Without a stored main activity, the package manager's launch intent is used, and that is
		// null when the package has no launcher entry or is absent; with one, an explicit launcher
		// intent is built.
		if (TextUtils.isEmpty(mainActivity)) {
			intent = getPackageManager().getLaunchIntentForPackage(packageName);
		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(packageName, mainActivity));
		}
		// Only the launch-intent branch can leave intent null here.
		if (intent == null) {
			Toast.makeText(this, "该应用未安装", Toast.LENGTH_SHORT).show();
			return;
		}
		// FLAG_ACTIVITY_NEW_TASK starts the app in its own task rather than on top of this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		try {
			// The service gets the request body and the status URL without a status number, and
			// appends the number itself; if statusUrl throws, the service is not started.
			startService(new Intent(this, DetailService.class).putExtra("PhoneInfo", phoneInfo)
					.putExtra("StatusUrl", statusUrl()));
		} catch (org.json.JSONException e) {
		}
	}

	/** ListView 放在 ScrollView 里时，按各行高度设定它的高度。 */
	static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int total = 0;
		// Each row is built and measured with unspecified specs (0, 0), and the heights are
		// summed.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so n rows add n-1 divider heights: 3 rows of 50 with
		// divider 2 give 154.
		params.height = total + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
