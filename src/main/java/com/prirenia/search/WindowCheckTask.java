/*
 * As a TimerTask it runs on a Timer's thread. Using the current SearchWindowManager scope and the
 * package or activity that FloatWindowService reports on top, it decides whether the floating
 * window should show or hide. It changes no views itself: each decision posts a task to the
 * service's handler, so the window work runs on that handler's thread.
 */
package com.prirenia.search;

import android.os.Handler;

import java.util.TimerTask;

class WindowCheckTask extends TimerTask {
	final FloatWindowService service;

	WindowCheckTask(FloatWindowService service) {
		this.service= service;
	}

	public void run() {
        Handler handler;
		Runnable runnable;
		switch (SearchWindowManager.mSearchScope) {
		case PAN_CUR_WIN: {
			// Matches the package plus the activity's local class name, so only that activity
			// keeps the window; both branches post whether or not the window is showing.
			if (!service.getTopPackageInfo().contains(SearchWindowManager.mActivity.getPackageName()+"."+SearchWindowManager.mActivity.getLocalClassName())) {

				handler = service.handler;
				runnable = new HideCurrentActivityWindowTask(this);
				handler.post(runnable);

			} else if (service.getTopPackageInfo().contains(SearchWindowManager.mActivity.getPackageName()+"."+SearchWindowManager.mActivity.getLocalClassName())) {
				handler = service.handler;
				runnable = new ShowCurrentActivityWindowTask(this);
				handler.post(runnable);
			}
		}
			break;
		case PAN_APP: {
			// Checks run in order: a blocked service or another app hides the window, our app with
			// the window down shows it, and the search package on top hides it.
			if ((service.isBlocked() || !service.getTopPackageInfo().contains(SearchWindowManager.mActivity.getPackageName()))
					&& SearchWindowManager.isWindowShowing()) {
				handler = service.handler;
				runnable = new HideAppWindowTask(this);
				handler.post(runnable);

			} else if ((!service.isBlocked()&&service.getTopPackageInfo().contains(SearchWindowManager.mActivity.getPackageName()))
					&& !SearchWindowManager.isWindowShowing()) {
				handler = service.handler;
				runnable = new ShowAppWindowTask(this);
				handler.post(runnable);

			} else if (service.getTopPackageInfo().contains("com.prirenia.search")
					&& SearchWindowManager.isWindowShowing()) {
				handler = service.handler;
				runnable = new HideSearchAppWindowTask(this);
				handler.post(runnable);

			}
		}
			break;
		case PAN_PHONE: {
			// The window shows everywhere except while the search package is on top.
			if (!service.getTopPackageInfo().contains("com.prirenia.search") && !SearchWindowManager.isWindowShowing()) {
				handler = service.handler;
				runnable = new ShowPhoneWindowTask(this);
				handler.post(runnable);

			} else if (service.getTopPackageInfo().contains("com.prirenia.search") && SearchWindowManager.isWindowShowing()) {
				handler = service.handler;
				runnable = new HidePhoneWindowTask(this);
				handler.post(runnable);

			}
		}
			break;
		default:
			break;
		}
	}
}
