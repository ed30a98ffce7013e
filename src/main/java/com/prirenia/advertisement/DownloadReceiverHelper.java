/*
 * Holds one shared download-complete receiver and registers it on a context, unregistering it
 * first so that repeated calls keep a single registration.
 */
package com.prirenia.advertisement;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.prirenia.util.Logger;

public class DownloadReceiverHelper {
    public static BroadcastReceiver downloadReceiver = new
            DownloadCompleteReceiver();

    public static void registerDownloadReceiver(Context context) {
        // If the field has been set to null, nothing is registered.
        if (downloadReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered on this context,
                // as on the first call; that exception is ignored.
                context.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
            }
            try {
                //注册下载完成广播
                IntentFilter intentFilter = new IntentFilter(DownloadManager
                        .ACTION_DOWNLOAD_COMPLETE);
                //动态注册广播接收者
                context.registerReceiver(downloadReceiver, intentFilter);
            } catch (Exception e) {
                Logger.log("没有注销广播");
                Logger.error("没有注销广播");
            }
        }
    }
}
