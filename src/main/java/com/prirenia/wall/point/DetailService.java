/*
 * Each start stores the request body and status URL and schedules message 2 for PLAY_TIME_MS
 * later. refreshApkStatus posts the body to the URL plus the status on a new thread, then stops
 * the service; without a URL it stops at once.
 */
package com.prirenia.wall.point;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prirenia.util.network.NetworkRequest;

/**
 * 应用打开后等待试玩时间（一分钟），再上报一次状态（3），然后停止。
 */
public class DetailService extends Service {
	static final long PLAY_TIME_MS = 60 * 1000;
	private final ServiceMessageHandler handler = new ServiceMessageHandler(this);
	private String phoneInfo;
	private String statusUrl;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			phoneInfo = intent.getStringExtra("PhoneInfo");
			statusUrl = intent.getStringExtra("StatusUrl");
			// Removing any pending message 2 first means a repeated start restarts the minute
			// instead of queueing several reports.
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, PLAY_TIME_MS);
		}
		return START_NOT_STICKY;
	}

	final void refreshApkStatus(final int status) {
		if (statusUrl == null) {
			stopSelf();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				NetworkRequest.postJson(phoneInfo, statusUrl + status);
				stopSelf();
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
