/*
 * Handles the download button of one row and keeps per-ad state in the "config" preferences under
 * the ad title. A missing entry starts a download and sets the state to "doing". "doing" only
 * shows a toast, and any other value is taken as a finished file path and handed to the installer.
 * Every click, whatever the state, also sends the flow and click reports. Ads with the same title
 * share one state entry.
 */
package com.prirenia.view;

import android.view.View;
import android.widget.Toast;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.util.Logger;
import com.prirenia.util.cache.BitmapLoader;
import com.prirenia.util.network.DownloadManagerHelper;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadClickListener implements View.OnClickListener {
final AdListAdapter outer;
final int position;

DownloadClickListener(AdListAdapter outer, int position) {
	this.outer = outer;
	this.position = position;
}

public void onClick(View view) {

	outer.prefs = outer.context.getSharedPreferences("config",
			outer.context.MODE_PRIVATE);
	// The stored value is "First", "doing" or the local path of a finished download
	String content = (String) outer.prefs.getString(
			outer.ads.get(position).getTitle(), "First");

	if (content.equals("First")) {
		if (BitmapLoader.isGingerbreadOrLater())
			Toast.makeText(outer.context,
					"开始为您下载应用" + outer.ads.get(position).getTitle(),
					Toast.LENGTH_SHORT).show();
		content = (String) outer.prefs.getString(
				outer.ads.get(position).getTitle(), "First");
		DownloadManagerHelper helper = DownloadManagerHelper
				.getInstance(outer.context);
		boolean started = true;
		// Target type 2 downloads from the distribution base + "dist/" + ad id + "/" + k; all
		// other types use the ad's own app URL.
		if (outer.ads.get(position).getTargetType()==2)
		{
			try {
				Logger.log("TargetType"+outer.ads.get(position).getTargetType());
				JSONObject jsonObject = new JSONObject(outer.configJson);
				if (BitmapLoader.isGingerbreadOrLater()) {

					// On Gingerbread or later the system DownloadManager is used, and its id is
					// mapped to the title so the completion handler can find the preference key.
					// Earlier versions use the helper's own download, and no id is recorded.
					outer.downloadId = helper.enqueueDownload(
							new ApiUrlProvider(false).getDistUrl() + "dist/"
									+ outer.ads.get(position).getId() + "/"
									+ jsonObject.getString("k"), outer.ads
									.get(position).getTitle());
					outer.downloadNames.put(Long.toString(outer.downloadId),
							outer.ads.get(position).getTitle());
					Logger.log("下载名称:" + Long.toString(outer.downloadId) + ","
							+ outer.ads.get(position).getTitle() + ","
							+ outer.downloadNames.get(outer.downloadId+""));
					Logger.log("下载服务器地址1："
							+ new ApiUrlProvider(false).getDistUrl() + "dist/"
							+ outer.ads.get(position).getId() + "/"
							+ jsonObject.getString("k"));
				} else {
					helper.startDownload(new ApiUrlProvider(false).getDistUrl()
							+ "dist/" + outer.ads.get(position).getId() + "/"
							+ jsonObject.getString("k"));
					Logger.log("下载服务器地址1："
							+ new ApiUrlProvider(false).getDistUrl() + "dist/"
							+ outer.ads.get(position).getId() + "/"
							+ jsonObject.getString("k"));

				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A missing config key skips both the state change and the download report, so the
				// entry stays unset and the next click tries again.
				started = false;
			}

		} else {

			if (BitmapLoader.isGingerbreadOrLater()) {
				outer.downloadId = helper.enqueueDownload(
						outer.ads.get(position).getAppUrl(),
						outer.ads.get(position).getTitle());
				outer.downloadNames.put(outer.downloadId+"",
						outer.ads.get(position).getTitle());

			} else {
				helper.startDownload(outer.ads.get(position).getAppUrl());

			}
		}

		if (started) {
			outer.prefs.edit().putString(outer.ads.get(position).getTitle(), "doing").apply();
			outer.reportDownload(position);
		}

	} else if (content.equals("doing")) {
		Toast.makeText(outer.context,
				"正在为您下载应用" + outer.ads.get(position).getTitle(),
				Toast.LENGTH_SHORT).show();

	}

	else {
		DownloadManagerHelper.getInstance(outer.context).installApk(content);
	}

	outer.reportFlow(position);
	outer.reportClick();

}

}
