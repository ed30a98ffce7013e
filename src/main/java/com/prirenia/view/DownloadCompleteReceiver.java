/*
 * Handles system download completions. It ignores ids the helper did not start. For a successful
 * one it starts installing the file from its local URI and posts message 10 with the id to the
 * adapter's handler, which stores the path under the ad title.
 */
package com.prirenia.view;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.prirenia.util.network.DownloadManagerHelper;

 class DownloadCompleteReceiver extends BroadcastReceiver {

	final AdListAdapter adapter;
	DownloadCompleteReceiver(AdListAdapter adapter){
		this.adapter=adapter;
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if (!DownloadManagerHelper.getInstance(adapter.context)
					.isOwnDownload(id)) {
				return;
			}
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(id);
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = downloadManager.query(query);

			// A failed or unknown download sends no message, so the stored state for that title
			// stays "doing".
			if (cursor.moveToFirst()
					&& DownloadManager.STATUS_SUCCESSFUL == cursor
							.getInt(cursor
									.getColumnIndex(DownloadManager.COLUMN_STATUS))) {

				String fileName = cursor
						.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				DownloadManagerHelper.getInstance(adapter.context).installApk(
						fileName);
				adapter.handler.obtainMessage(10, Long.valueOf(id)).sendToTarget();
			}
			cursor.close();
		}
	}

}
