/*
 * Listens for the system download-complete broadcast. For a download that DownloadManagerHelper
 * recognises as its own and that finished successfully, it records the local URI and posts what 10
 * to DetailActivity's handler, where DetailMessageHandler resets the download UI and caches the
 * URI.
 */
package com.prirenia.wall.point;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.prirenia.util.network.DownloadManagerHelper;

// 接受系统的下载完毕的广播，回调到主线程  
class DownloadCompleteReceiver extends BroadcastReceiver {
    final DetailActivity activity;

    DownloadCompleteReceiver(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
            return; //拦截其他广播
        // A missing extra yields 0, which then goes through the isOwnDownload check like any other
        // id.
        long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (!DownloadManagerHelper.getInstance(activity).isOwnDownload(downloadApkId))
            return; //拦截其他下载任务
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadApkId);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Filtering by id gives at most one row. An empty cursor or any status other than
        // successful skips saving and posting, so an unsuccessful download sends no message.
        Cursor cursor = dm.query(query);
        if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL
                == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            String downloaded = cursor.getString(
                    cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            //存入coonfig中
            DownloadManagerHelper.getInstance(activity).saveDownloadUri(downloaded);
            activity.handler.sendEmptyMessage(10);
        }
        // Reached on every path once the query has returned, whether or not a row matched.
        cursor.close();
    }
}
