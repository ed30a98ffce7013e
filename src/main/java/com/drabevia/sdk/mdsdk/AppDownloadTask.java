/*
 * Queues one APK download with the system DownloadManager. Under the returned download id it
 * records the file name, the task id and the source, so that completion handling can find them.
 * setHandler must be called before run, because both the enqueue-failure path and the progress
 * polling post to that handler. After a successful enqueue, and when a listener is set, it reports
 * the start and then polls the download's row once a second, turning bytes done into a percentage
 * until the download succeeds or fails.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.drabevia.sdk.mdsdk.util.AdUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用系统 DownloadManager 把任务应用下载到 Downloads/<name>.apk，并每秒回调下载进度。
 * 下载完成由 DownloadCompleteReceiver 处理。
 */
final class AppDownloadTask implements Runnable {
    private final Activity activity;
    private final String url;
    private final String name;
    private final DownloadManager downloadManager;
    private final String id;
    private final String from;
    private final String packageName;
    /**
     * Must be set before run; listener callbacks are posted to it rather than run on the thread
     * that executes run.
     */
    private Handler handler;

    AppDownloadTask(Activity activity, String url, String name, DownloadManager downloadManager, String id, String from, String packageName) {
        this.activity = activity;
        this.url = url;
        this.name = name;
        this.downloadManager = downloadManager;
        this.id = id;
        this.from = from;
        this.packageName = packageName;
    }

    void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        final AdManager manager = AdManager.getInstance(activity);
        final AppDownloadListener listener = manager.getDownloadListener();
        final long downloadId;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(name);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved as <name>.apk in the public Downloads folder, the same name
            // recorded below for completion.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + ".apk");
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            // When the enqueue fails, nothing is recorded under a download id and no polling
            // starts.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    manager.handleDownloadSuccess(id);
                    AdUtils.showToast(activity, "下载失败：" + name);
                    if (listener != null) {
                        listener.onDownloadFail(id);
                    }
                }
            });
            return;
        }
        // 完成时按此找到文件名、任务 id 与来源
        manager.getDownloadPackages().put(downloadId, name + ".apk");
        manager.getDownloadAppIds().put(downloadId, id);
        // The package name is also mapped to this task id, replacing any earlier task for the same
        // package.
        manager.getPackageAppIds().put(packageName, id);
        Map<String, String> fromInfo = new HashMap<>();
        fromInfo.put("from", from);
        fromInfo.put("packageName", packageName);
        manager.getFromMap().put(downloadId, fromInfo);
        // Without a listener the download still runs and is recorded, but no progress is polled.
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadStart(id);
                // The first poll comes one second after the start callback.
                handler.postDelayed(new ProgressPoll(listener, downloadId), 1000);
            }
        });
    }

    /**
     * Posts itself again every second while the download has neither failed nor succeeded. A null
     * cursor or an empty row stops the polling without any callback.
     */
    private final class ProgressPoll implements Runnable {
        private final AppDownloadListener listener;
        private final long downloadId;

        ProgressPoll(AppDownloadListener listener, long downloadId) {
            this.listener = listener;
            this.downloadId = downloadId;
        }

        @Override
        public void run() {
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor == null) {
                return;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (status == DownloadManager.STATUS_FAILED) {
                    listener.onDownloadFail(id);
                    return;
                }
                // The total stays at -1 or 0 until the size is known, so no progress is sent
                // before then. Example: 2,500,000 of 10,000,000 bytes gives 25.
                if (total > 0) {
                    listener.onProgressUpdate(id, (int) (done * 100 / total));
                }
                // A successful download gets its last percentage here but no success callback from
                // this class.
                if (status != DownloadManager.STATUS_SUCCESSFUL) {
                    handler.postDelayed(this, 1000);
                }
            } finally {
                cursor.close();
            }
        }
    }
}
