/*
 * A started service driven by two intent actions. One action sets the package whose foreground
 * time is tracked and restarts a 5-second poll on the main thread. The other reports a finished
 * task to the server on a new thread. Each poll checks that the tracked package is still in front,
 * credits five seconds through the cache, and reschedules itself until the cache reports the task.
 * A successful report removes the task from the cache and shows a toast.
 */
package com.sydedor.AdPublisher.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.sydedor.AdPublisher.AppConnect;
import com.sydedor.AdPublisher.UrlFetcher;
import com.sydedor.AdPublisher.database.AdCacheManager;
import com.sydedor.AdPublisher.database.AdTask;
import com.sydedor.AdPublisher.utils.AdNotifier;
import com.sydedor.AdPublisher.utils.PackageUtils2;

/**
 * 试玩计时与完成上报：打开的任务应用在前台时每 5 秒记一次时长，任务完成后向服务器上报。
 */
public class AdsService extends Service {
	private static final String ACTION_FEEDBACK = "com.sydedor.AdPublisher.action.FEEDBACK";
	private static final String ACTION_SET_PKG = "com.sydedor.AdPublisher.action.SET_PKG";
	/**
	 * Sets both the delay between polls and the seconds credited per poll, so changing it changes
	 * both the rate and the credit.
	 */
	private static final int TICK_SECONDS = 5;

	/**
	 * Built on the main thread with its looper, so tick runs there and shares currPkg with
	 * onStartCommand without locking.
	 */
	private final Handler handler = new Handler();
	private String currPkg;

	/**
	 * These helpers build the intents, so the action strings and extra keys stay private.
	 */
	public static void callAdsServiceFeedBack(Context ctx, String taskId) {
		Intent intent = new Intent(ctx, AdsService.class);
		intent.setAction(ACTION_FEEDBACK);
		intent.putExtra("task_id", taskId);
		ctx.startService(intent);
	}

	public static void callServiceSetCurrPkg(Context ctx, String pkgName, boolean track) {
		Intent intent = new Intent(ctx, AdsService.class);
		intent.setAction(ACTION_SET_PKG);
		intent.putExtra("pkg", pkgName);
		intent.putExtra("track", track);
		ctx.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored instead of being dereferenced.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		if (ACTION_FEEDBACK.equals(intent.getAction())) {
			feedback(intent.getStringExtra("task_id"));
		} else if (ACTION_SET_PKG.equals(intent.getAction())) {
			currPkg = intent.getStringExtra("pkg");
			// Pending ticks are removed first, so a new package replaces the old one instead of
			// starting a second poll chain. With track false or an empty package, polling simply
			// stops here.
			handler.removeCallbacks(tick);
			if (intent.getBooleanExtra("track", false) && !TextUtils.isEmpty(currPkg)) {
				handler.postDelayed(tick, TICK_SECONDS * 1000);
			}
		}
		return START_NOT_STICKY;
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			ComponentName top = PackageUtils2.getForegroundActivity(AdsService.this, null);
			// When another app is in front, the chain ends without rescheduling. Only a new
			// SET_PKG intent with track true starts it again.
			if (top == null || currPkg == null || !currPkg.equals(top.getPackageName())) {
				return;
			}
			AdCacheManager cache = AdCacheManager.getInstance(AdsService.this);
			AdTask task = cache.findAd(currPkg, top.getClassName(), TICK_SECONDS);
			// Stops once the matched task is reported. When no task matches or the report returns
			// false, the next poll runs in five seconds.
			if (task != null && cache.reportFeedback(task, false)) {
				return;
			}
			handler.postDelayed(this, TICK_SECONDS * 1000);
		}
	};

	private void feedback(String taskId) {
		final AppConnect connect = AppConnect.getInstance();
		final AdTask task = AdCacheManager.getInstance(this).findByPackage(taskId);
		if (connect == null || task == null) {
			return;
		}
		// Parameters are built on the calling thread; only the blocking request runs on the new
		// thread.
		final String params = task.buildRequestParams(connect.getConfig().getAppID(), connect.getUserId(),
				AppConnect.getUdid(this), connect.getConfig().getSecretKey(), "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new UrlFetcher().fetch(AppConnect.getServerUrl() + "feedback", params, AdsService.this);
				// Any 200 response counts as success, whatever its body. On null the task stays
				// cached and no toast appears.
				if (result != null) {
					AdCacheManager.getInstance(AdsService.this).deleteAd(task.getTaskId());
					AdNotifier.getInstance(AdsService.this).showToast("任务完成：" + task.getAdAppName());
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// Cancels the poll so no tick runs after the service is destroyed.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
