package com.prirenia.wall;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.beans.AdCreative;
import com.prirenia.beans.AdCreativeDId;
import com.prirenia.beans.ImageInfor;
import com.prirenia.beans.WallApkStatus;
import com.prirenia.util.cache.ImageLoader2;
import com.prirenia.util.information.RequestBuilder;
import com.prirenia.util.network.DownloadManagerHelper;
import com.prirenia.util.view.AssetDrawables;
import com.prirenia.util.view.DensityUtil2;
import com.prirenia.view.ViewFactory;

import org.json.JSONObject;

/**
 * 应用详情（应用推荐墙）：打开时上报流量（1004），失败时重试至多 6 次；下载按钮下载应用，
 * 下载完成（10）后记下文件，再点即安装。
 * extras："adCreative" 应用，"DId" 投放编号，"requestParams" 列表请求的参数。
 */
public class DetailActivity extends Activity {
	Handler handler = new Handler(new DetailMessageHandler(this));
	int retryCount = 0;
	Button downloadButton;
	LinearLayout downloadBar;
	String downloadUri;
	AdCreative adCreative;
	SharedPreferences preferences;
	int expandClickCount = 0;
	TextView descriptionView;
	TextView expandToggle;
	private String dId;
	private String requestParams;
	private LinearLayout loadingLayout;
	private ScrollView contentView;
	private BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		adCreative = (AdCreative) getIntent().getSerializableExtra("adCreative");
		dId = getIntent().getStringExtra("DId");
		requestParams = getIntent().getStringExtra("requestParams");
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		setContentView(buildLayout());
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		uploadFlow();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	private LinearLayout buildLayout() {
		LinearLayout root = ViewFactory.createRootLayout(getApplicationContext());
		RelativeLayout titleBar = ViewFactory.createTitleBar(getApplicationContext());
		ImageView back = ViewFactory.createBackButton(getApplicationContext());
		back.setId(1);
		back.setOnClickListener(new BackClickListener(this));
		titleBar.addView(back, ViewFactory.createBackButtonParams(getApplicationContext()));
		View divider = ViewFactory.createTitleDivider(getApplicationContext());
		divider.setId(2);
		titleBar.addView(divider, ViewFactory.createDividerParams(getApplicationContext(), 1));
		TextView title = ViewFactory.createTitleText(getApplicationContext());
		title.setText("应用详情");
		titleBar.addView(title, ViewFactory.createTitleTextParams(2));
		root.addView(titleBar);

		loadingLayout = ViewFactory.createLoadingLayout(getApplicationContext());
		root.addView(loadingLayout);

		contentView = new ScrollView(this);
		contentView.setVisibility(View.GONE);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		int pad = DensityUtil2.dipToPx(this, 10);
		content.setPadding(pad, pad, pad, pad);
		ImageView icon = new ImageView(this);
		int side = DensityUtil2.dipToPx(this, 64);
		content.addView(icon, new LinearLayout.LayoutParams(side, side));
		for (ImageInfor image : adCreative.getImageList()) {
			if (image.getWidth().endsWith("72")) {
				new ImageLoader2().display(icon, image.getUrl(),
						AssetDrawables.loadDrawable(this, "ad_empty_photo.png"));
			}
		}
		TextView name = new TextView(this);
		name.setText(adCreative.getTitle());
		name.setTextSize(18);
		name.setTextColor(Color.BLACK);
		content.addView(name);
		TextView size = new TextView(this);
		size.setText("大小：" + adCreative.getFileSize() + "M");
		content.addView(size);
		descriptionView = new TextView(this);
		descriptionView.setText(adCreative.getSummary());
		descriptionView.setMaxLines(5);
		descriptionView.setEllipsize(TextUtils.TruncateAt.END);
		content.addView(descriptionView);
		expandToggle = new TextView(this);
		expandToggle.setText("展开");
		expandToggle.setTextColor(Color.parseColor("#229801"));
		expandToggle.setGravity(Gravity.RIGHT);
		expandToggle.setOnClickListener(new ExpandTextClickListener(this));
		content.addView(expandToggle, new LinearLayout.LayoutParams(-1, -2));
		contentView.addView(content);
		root.addView(contentView, new LinearLayout.LayoutParams(-1, 0, 1));

		downloadBar = new LinearLayout(this);
		downloadBar.setGravity(Gravity.CENTER);
		downloadBar.setBackgroundColor(Color.parseColor("#EFEFEF"));
		downloadButton = ViewFactory.createButton(getApplicationContext(), "免费下载");
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				download();
			}
		});
		downloadBar.addView(downloadButton, new LinearLayout.LayoutParams(-1, -2));
		root.addView(downloadBar, new LinearLayout.LayoutParams(-1, -2));
		return root;
	}

	/** 上报打开详情（流量），结果为 1004。 */
	final void uploadFlow() {
		try {
			String r = new JSONObject(requestParams).getString("r");
			String body = "{\"DId\":\"" + dId + "\",\"ACId\":" + adCreative.getId() + ","
					+ RequestBuilder.buildRequestJson(this, r, 8, 1).substring(1);
			new AdCreativeDIdTask(this, AdCreativeDId.class, "POST").execute(body,
					new ApiUrlProvider(false).getFlowUploadUrl() + "?ts=" + System.currentTimeMillis());
		} catch (Exception e) {
			showResult(false);
		}
	}

	/** 隐藏加载中，显示详情；失败时提示。 */
	final void showResult(boolean success) {
		loadingLayout.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		if (!success) {
			Toast.makeText(getApplicationContext(), "网络异常，请求数据失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/** 已下载的直接安装，否则开始下载并上报。 */
	private void download() {
		String content = preferences.getString(adCreative.getTitle(), "First");
		DownloadManagerHelper helper = DownloadManagerHelper.getInstance(this);
		if (!content.equals("First")) {
			helper.installApk(content);
			return;
		}
		try {
			JSONObject request = new JSONObject(requestParams);
			downloadUri = adCreative.getTargetType() == 2
					? new ApiUrlProvider(false).getDistUrl() + "dist/" + adCreative.getId() + "/" + request.getString("k")
					: adCreative.getAppUrl();
			helper.enqueueDownload(downloadUri, adCreative.getTitle());
			Toast.makeText(this, "开始为您下载应用" + adCreative.getTitle(), Toast.LENGTH_SHORT).show();
			downloadButton.setClickable(false);
			downloadBar.setClickable(false);
			new WallApkStatusTask(this, WallApkStatus.class, "POST").execute("",
					new ApiUrlProvider(false).getDownloadUrl() + request.getString("k") + "/"
							+ request.getString("id1") + "/" + adCreative.getId());
			new AdCreativeDIdFetchTask(this, AdCreativeDId.class, "POST").execute("{\"DId\":\"" + dId + "\"}",
					ApiUrlProvider.base("http://api.adservice.example/") + "api/v2/adclick?ts=" + System.currentTimeMillis());
		} catch (Exception e) {
			Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
