/*
 * A service that, once started, runs a timer task every 500 ms to decide whether the floating
 * search box shows. The task reads the top activity and the lock state through the helper methods
 * here, and posts UI work through the handler. That handler is created with the service, so its
 * messages run on the main thread. START_STICKY asks the system to restart the service after it is
 * killed. The timer is cancelled on destroy.
 */
package com.prirenia.search;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;
import java.util.Timer;

/** 每半秒按搜索范围检查前台界面，显示或隐藏悬浮搜索框。 */
public class FloatWindowService extends Service {
	Handler handler = new Handler();
	private Timer timer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the existing timer instead of stacking another one.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new WindowCheckTask(this), 0, 500);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 前台界面，形如 包名/类名；取不到时为空串。 */
	String getTopPackageInfo() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the front task. On newer Android versions this call may return only the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.flattenToString();
	}

	/** 锁屏时不显示。 */
	boolean isBlocked() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}
}
