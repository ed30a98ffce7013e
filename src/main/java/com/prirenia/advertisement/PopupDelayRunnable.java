/*
 * Shows the manager's popup centred over the host window's decor view. The cast needs appContext
 * to be an Activity; if it is not, or the window cannot take the popup, the error is only logged.
 */
package com.prirenia.advertisement;

import android.app.Activity;
import android.view.Gravity;

import com.prirenia.util.Logger;

/** 在宿主 Activity 上弹出全屏广告窗口。 */
class PopupDelayRunnable implements Runnable {
	final AdScreenManager manager;

	PopupDelayRunnable(AdScreenManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			manager.popupWindow.showAtLocation(((Activity) AdScreenManager.appContext).getWindow()
					.getDecorView(), Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			Logger.error("Activity错误");
		}
	}
}
