/*
 * Handles download-complete broadcasts for downloads that AdManager tracks. It looks the id up in
 * AdManager's maps and checks the final status through DownloadManager. On success it reports the
 * download, notifies the action handler and the app's listener, and installs the APK from the
 * public Downloads directory. Ids that AdManager does not track are ignored.
 */
package com.drabevia.sdk.mdsdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.drabevia.sdk.mdsdk.util.AdUtils;

import java.io.File;
import java.util.Map;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Fetched lazily on the first tracked broadcast and reused by this receiver instance.
     */
    private DownloadManager downloadManager;

    /**
     * Returns the STATUS column of the download's row, or -1 when the query yields no row or a
     * null cursor; the cursor is closed in every case.
     */
    private int getDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            return -1; // 未知状态
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);

        Map<Long, String> downloadIdToPackage = AdManager.getInstance(context).
                getDownloadPackages();

        String textLog = "DownloadReceiver completeDownloadId:" + completeDownloadId;

        // Only downloads that AdManager recorded with a file name go any further.
        if (downloadIdToPackage.get(completeDownloadId) != null) {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }

            String appId = AdManager.getInstance(context).getDownloadAppIds().get(completeDownloadId);
            // A download without an app id continues with an empty string, which still reports but
            // skips the handler and listener calls.
            if (appId == null) {
                appId = "";
            }
            AppDownloadListener downListener = AdManager.getInstance(context).getDownloadListener();

            // 下载成功时提交任务并安装
            if (getDownloadStatus(completeDownloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                String submitCode = AppConstants.valueThree;

                String from = "";
                String packageName = "";
                Map<Long, Map<String, String>> downloadFromMap = AdManager.getInstance(context).
                        getFromMap();
                if (downloadFromMap.get(completeDownloadId) != null) {
                    Map<String, String> downloadFromInfo = downloadFromMap.get(completeDownloadId);
                    from = downloadFromInfo.get("from");
                    packageName = downloadFromInfo.get("packageName");
                }
                // Per-download values win. An empty or absent one falls back to the static value
                // set by the last openOrDownLoadApps, so an empty from becomes
                // AdManager.currentFrom.
                from = TextUtils.isEmpty(from) ? AdManager.currentFrom : from;
                packageName = TextUtils.isEmpty(packageName) ? AdManager.currentPackageName :
                        packageName;
                TaskDispatcher.execute(new ReportTask(context,
                        "" + appId, submitCode, from, packageName));

                String submitLog = "submit code \u4e0b\u8f7d\u6210\u529f" + submitCode;


                if (!TextUtils.isEmpty(appId)) {
                    // appId不为空，回调APP下载完成
                    AdManager.getInstance(context).handleDownloadSuccess(appId);

                    if (downListener != null) {
                        downListener.onDownloadSuccess(appId);
                    }
                }

                // The tracked value is a file name inside the public Downloads directory, so
                // game.apk becomes <Downloads>/game.apk, and the APK is installed from there after
                // the toast.
                String fileName = downloadIdToPackage.get(completeDownloadId);
                if (fileName != null) {
                    StringBuilder fileBuilder = new StringBuilder(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).append(File.separator);
                    fileBuilder.append(fileName);
                    String path = fileBuilder.toString();
                    Toast.makeText(context, "\u4e0b\u8f7d\u6210\u529f\uff0c\u5f00\u59cb\u5b89\u88c5", Toast.LENGTH_SHORT).show();
                    AdUtils.installApk(context, path);
                }
            } else {
                if (!TextUtils.isEmpty(appId)) {
                    AdManager.getInstance(context).handleDownloadSuccess(appId);
                }
            }
        }
    }
}
