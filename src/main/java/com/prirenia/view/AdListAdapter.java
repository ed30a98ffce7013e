/*
 * Backs a list of ad creatives, building each row in code with an icon, title, summary and an
 * action button. The button's label and click listener depend on whether the ad's package is
 * installed. The download listener calls back into reportDownload, reportFlow and reportClick,
 * which send REST requests built from configJson and dId. The constructor registers two broadcast
 * receivers, and they and the network tasks report back through the shared handler, which stores
 * download state and refreshes the rows. downloadId, downloadNames and prefs are package-private
 * state: the click listener writes them and the completion path reads them.
 */
package com.prirenia.view;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdCreative;
import com.prirenia.beans.AdCreativeDId;
import com.prirenia.beans.ImageInfor;
import com.prirenia.beans.WallApkStatus;
import com.prirenia.util.Logger;
import com.prirenia.util.cache.ImageLoader2;
import com.prirenia.util.information.InstalledPackages;
import com.prirenia.util.information.RequestBuilder;
import com.prirenia.util.view.AssetDrawables;
import com.prirenia.util.view.DensityUtil2;
import com.prirenia.util.view.RoundDrawableBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Holds the ads, one row per element in list order. The position given to getView and to the
	 * click listeners indexes into this list, so it must be non-null and keep its size while rows
	 * are bound.
	 */
	List<AdCreative> ads;

	private ImageLoader2 imageLoader;
	private PackageManager packageManager;

	/**
	 * Id of the most recent DownloadManager enqueue, overwritten by every new download; the
	 * handler falls back to it when a completion message carries no id.
	 */
	long downloadId;
	/**
	 * Assigned from the "config" preferences by the download click listener on each click, so it
	 * stays null until the first click; it holds per-title download state.
	 */
	SharedPreferences prefs;
	/**
	 * Maps a download id, written as a decimal string, to the ad title, so a finished download can
	 * be matched back to its preference key, e.g. "1234" to the title of the ad that started it.
	 */
	Map<String, String> downloadNames = new HashMap<String, String>();
	
	/**
	 * JSON configuration whose "k", "id1" and "r" entries feed request URLs and bodies; when an
	 * entry is missing, that request's JSONException path runs and nothing is sent.
	 */
	String configJson;
	/**
	 * Sent as the "DId" field in the click and flow request bodies.
	 */
	private String dId;
	
	public AdListAdapter(Context context, List<AdCreative> ads,
			String configJson, String dId) {

		this.context = context;
		this.ads = ads;
		this.configJson = configJson;
		this.dId = dId;
		imageLoader = new ImageLoader2();
		// Java runs field initializers before the constructor body, so downloadReceiver,
		// packageReceiver and handler already exist when they are registered here.
		registerReceivers();
	}

	/**
	 * Both branches give ads.size(), so an empty list yields 0.
	 */
	public int getCount() {
		if (ads.size() != 0)
			return ads.size();
		return 0;
	}

	/**
	 * Returns null and 0 for every position; rows and listeners read ads directly by index
	 * instead.
	 */
	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	/**
	 * Builds a rounded background that is yellow by default and green while pressed or focused;
	 * each call builds a new instance, so each button gets its own drawable.
	 */
	private StateListDrawable createButtonBackground() {
		StateListDrawable stateListDrawable = new StateListDrawable();
		GradientDrawable hotDrawable = RoundDrawableBuilder.create(Color.parseColor("#FFCC07"), 6);
		GradientDrawable normalDrawable = RoundDrawableBuilder.create(Color.parseColor("#229801"), 6);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, normalDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, normalDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused}, normalDrawable);
		// StateListDrawable uses the first state set that matches, and the empty set matches every
		// state, so the default must be added last or it would hide the pressed and focused
		// entries.
		stateListDrawable.addState(new int[]{}, hotDrawable);
		return stateListDrawable;
	}

	/**
	 * Posts an empty body to the download base URL + k + "/" + id1 + "/" + ad id; for k "abc", id1
	 * "7" and ad 42 the path ends in "abc/7/42". A JSONException from a missing key is printed and
	 * nothing is sent.
	 */
	void reportDownload(int i) {

		RestApiTask<WallApkStatus> restApiTask = new ReportDownloadTask(this,
				WallApkStatus.class, "POST");
		try {
			JSONObject jsonObject = new JSONObject(configJson);
			Logger.log("下载上传地址："
					+ new ApiUrlProvider(false).getDownloadUrl()
					+ jsonObject.getString("k") + "/"
					+ jsonObject.getString("id1") + "/"
					+ ads.get(i).getId());
			restApiTask
					.execute(
							"",
							new ApiUrlProvider(false).getDownloadUrl()
									+ jsonObject.getString("k") + "/"
									+ jsonObject.getString("id1") + "/"
									+ ads.get(i).getId());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Starts the named activity of another package as a launcher entry; an empty package or
	 * activity name shows a toast and returns instead.
	 */
	final void launchApp(String packageName, String mainActivity) {
         if(TextUtils.isEmpty(mainActivity)||TextUtils.isEmpty(packageName)){
        	 Toast.makeText(context, "mainActivity错误,运行异常",Toast.LENGTH_SHORT).show();
        	 return;
         }
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		// NEW_TASK is set because context need not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName cn = new ComponentName(packageName, mainActivity);
		intent.setComponent(cn);
		context.startActivity(intent);
		Logger.log("6");
	}

	/**
	 * Scans the full installed-package list for an exact package-name match and treats a null or
	 * empty name as not installed. getView calls it once per bound row, so every bind queries the
	 * installed packages again.
	 */
	private boolean isInstalled(String packageName) {

		packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = InstalledPackages.getInstalledPackages(context);

		Logger.log("试玩：" + packageName);
		if (packageName != null && !packageName.isEmpty()) {
			for (int i = 0; i < packageInfos.size(); i++) {
				PackageInfo packageInfo = packageInfos.get(i);
				if (packageInfo.applicationInfo.packageName.equals(packageName)) {
					Logger.log("已安装：" + packageName
							+ packageInfo.applicationInfo.packageName);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates the row views on first use and keeps them in a RecommendViewHolder stored as the
	 * row's tag. Recycled rows reuse that holder, so every visible field is reset below for
	 * position i.
	 */
	public View getView(final int i, View view, ViewGroup viewGroup) {
		LinearLayout layout;
		RecommendViewHolder holder;
		if (view == null) {

			layout = new LinearLayout(context);
			layout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			// Keeps the child views from taking focus, so focus stays on the row itself.
			layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			int padding = DensityUtil2.dp2px(context, 5);
			layout.setPadding(padding, padding, padding, padding);

			RecyclingImageView imageView = new RecyclingImageView(context);
			int side = DensityUtil2.dp2px(context, 48);
			imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
			imageView.setImageDrawable(AssetDrawables.getDrawable(context,
					"ad_empty_photo.png"));
			layout.addView(imageView);

			RelativeLayout daul = new RelativeLayout(context);
			daul.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));

			TextView title = new TextView(context);
			title.setSingleLine();
			// Id 13 lets the summary be placed below the title through a RelativeLayout rule.
			title.setId(13);
			title.setTextSize(15);
			title.setTextColor(Color.BLACK);
			title.setTypeface(null, Typeface.BOLD);

			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
			titleParams.topMargin = DensityUtil2.dp2px(context, 1);
			titleParams.leftMargin = DensityUtil2.dp2px(context, 5);
			daul.addView(title, titleParams);

			TextView summaryView = new TextView(context);
			summaryView.setEms(13);
			summaryView.setId(15);
			summaryView.setSingleLine();
			summaryView.setTextSize(13);
			summaryView.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams summaryParams = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
			summaryParams.addRule(RelativeLayout.BELOW, 13);
			summaryParams.topMargin = DensityUtil2.dp2px(context, 3);
			summaryParams.leftMargin = DensityUtil2.dp2px(context, 5);
			daul.addView(summaryView, summaryParams);

			TextView button = new TextView(context);
			button.setId(14);
			button.setTextSize(13);
			button.setText("下载");
			button.setTextColor(Color.WHITE);
			button.setGravity(Gravity.CENTER);
			GradientDrawable nomalDrawable = RoundDrawableBuilder
					.create(Color.parseColor("#FC9D03"), 6);
			button.setBackgroundDrawable(createButtonBackground());
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							DensityUtil2.dp2px(context, 50),
							DensityUtil2.dp2px(context, 30)));
			// -1 is RelativeLayout.TRUE, which pins the button to the right edge.
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			buttonParams.topMargin = DensityUtil2.dp2px(context, 8);
			buttonParams.rightMargin = DensityUtil2.dp2px(context, 5);
			daul.addView(button, buttonParams);
			layout.addView(daul);

			holder = new RecommendViewHolder();
			holder.image = imageView;
			holder.title = title;
			holder.summary = summaryView;
			holder.button = button;

			layout.setTag(holder);
		} else {
			layout = (LinearLayout) view;
			holder = (RecommendViewHolder) layout.getTag();
		}

		// Only the 72-pixel wide icon is shown
		holder.image.setTag(null);
		// Resetting to the placeholder first keeps a recycled row from showing the previous ad's
		// icon while the new one loads.
		holder.image.setImageDrawable(AssetDrawables.getDrawable(context, "ad_empty_photo.png"));
		// Every image whose width string ends in "72" is requested, so a width of "172" also
		// matches; if none matches, the placeholder stays.
		for (int k = 0; k < ads.get(i).getImageList().size(); k++) {
			if (((ImageInfor) ads.get(i).getImageList().get(k)).getWidth().endsWith("72")) {
				imageLoader.display(holder.image, ((ImageInfor) ads.get(i).getImageList()
						.get(k)).getUrl(), AssetDrawables.getDrawable(context,
						"ad_empty_photo.png"));
			}

		}
		// Chooses between the download state and the trial state on every bind. The listener is
		// rebuilt with the current position, so a recycled row never acts on the ad it showed
		// before.
		if (!isInstalled(ads.get(i).getPackageName())) {

			holder.button.setText("下载");
			holder.button.setTextColor(Color.BLACK);
			holder.button
					.setBackgroundDrawable(this.createButtonBackground());
			holder.button.setOnClickListener(new DownloadClickListener(this,
					i));

		} else {

			holder.button.setText("试玩");
			holder.button.setTextColor(Color.BLACK);
			GradientDrawable trialDrawable = RoundDrawableBuilder.create(
					Color.parseColor("#00FF00"), 6);
			holder.button
					.setBackgroundDrawable(trialDrawable);
			holder.button.setOnClickListener(new TryPlayClickListener(this, i));

		}

		holder.title.setText(ads.get(i).getTitle());
		holder.summary.setText(ads.get(i).getSummary());


		// Alternates row colors by position: even rows are white and odd rows light gray.
		layout.setBackgroundColor(Color.parseColor(i % 2 == 0 ? "#FFFFFF"
				: "#F9F9F9"));
		return layout;
	}

	/**
	 * Posts flow data for ad i. RequestBuilder expands the "r" config entry, the leading brace is
	 * dropped and its fields are appended after DId and ACId. For dId "d1", ad 5 and r {"a":1} the
	 * body is {"DId":"d1","ACId":5,"a":1}. The expanded r must start with a brace and hold at
	 * least one field for the body to stay valid JSON.
	 */
	final void reportFlow(int i) {
		RestApiTask<AdCreativeDId> restApiTask = new FlowUploadTask(this,
				AdCreativeDId.class, "POST");
		try {

			JSONObject jsonObject = new JSONObject(configJson);
			String r = jsonObject.getString("r");
			r = RequestBuilder.buildRequestJson(context, r,
					8, 1);
			String tempResult = "{\"DId\":\"" + dId + "\",\"ACId\":"
					+ ads.get(i).getId() + "," + r.substring(1);

			// Adds the current time in milliseconds as the ts parameter, which makes each request
			// URL distinct.
			String url = (new ApiUrlProvider(false).getFlowUploadUrl()
					+ "?ts=" + System.currentTimeMillis());

			Logger.log("流量上传地址：" + url);
			restApiTask.execute(tempResult, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts {"DId":"<dId>"} to the ad-click endpoint with a ts parameter. The logged URL and the
	 * sent URL each read the clock, so their ts values can differ.
	 */
	final void reportClick() {
		RestApiTask<AdCreativeDId> restApiTask = new AdCreativeDIdTask(this,
				AdCreativeDId.class, "POST");
		Logger.log("{\"DId\":\"" + dId + "\"},"
				+ ApiUrlProvider.base("http://api.adservice.example/") + "api/v2/adclick" + "?ts="
				+ System.currentTimeMillis());

		restApiTask.execute(
				"{\"DId\":\"" + dId + "\"}", ApiUrlProvider.base("http://api.adservice.example/") + "api/v2/adclick"
						+ "?ts=" + System.currentTimeMillis());

	}

	BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);
	
	BroadcastReceiver packageReceiver = new PackageAddedReceiver(this);
	
	/**
	 * Built while the adapter is constructed, so it binds to that thread's Looper; the adapter
	 * must be created on a thread that has one, such as the main thread.
	 */
	Handler handler = new DownloadHandler(this);

	final void registerReceivers() {

		context.registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, and a filter with actions but no data
		// scheme does not match intents that have data, so the scheme is required here.
		filter.addDataScheme("package");

		context.registerReceiver(packageReceiver, filter);
	}
}
