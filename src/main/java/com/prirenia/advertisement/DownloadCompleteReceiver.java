/*
 * A broadcast receiver that installs the APK once the system download manager reports that a
 * download started by DownloadManagerHelper has finished.
 */
package com.prirenia.advertisement;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirenia.util.network.DownloadManagerHelper;

/** 广告里下载的应用下载完成后安装。 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		DownloadManagerHelper helper = DownloadManagerHelper.getInstance(context);
		// Completion broadcasts also arrive for other downloads, so only ids the helper recognises
		// are installed; a null local path is skipped.
		if (!helper.isOwnDownload(id)) {
			return;
		}
		String path = helper.getLocalPath(id);
		if (path != null) {
			helper.installApk(path);
		}
	}
}
