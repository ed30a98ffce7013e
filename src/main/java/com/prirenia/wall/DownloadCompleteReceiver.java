/*
 * Listens for DownloadManager completion broadcasts. When a download is one DownloadManagerHelper
 * recognises as its own and it finished successfully, the receiver sends message 10 to
 * DetailActivity's handler, which re-enables the download controls and stores the file name.
 */
package com.prirenia.wall;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.prirenia.util.network.DownloadManagerHelper;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final DetailActivity detailActivity;

    DownloadCompleteReceiver(DetailActivity activity) {
        this.detailActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
            return;
        // A broadcast without the id extra yields 0, which is passed to isOwnDownload like any
        // other id.
        long downloadedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (!DownloadManagerHelper.getInstance(this.detailActivity).isOwnDownload(downloadedID))
            return;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadedID);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(query);
        // An empty cursor, or any status other than STATUS_SUCCESSFUL, sends no message.
        if (cursor.moveToFirst()) {
            if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {//下载成功（STATUS_SUCCESSFUL）
                String uriString;
                uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                DownloadManagerHelper.getInstance(this.detailActivity).resolveFileName(uriString);
                this.detailActivity.handler.sendEmptyMessage(10);
            }
        }
        // Runs on both paths, whether or not a row matched the id.
        cursor.close();
    }
}
