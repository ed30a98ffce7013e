/*
 * Adds and removes a single floating search window through static state that WindowCheckTask also
 * reads. The public createSmallWindow must run first: it records the activity and search scope and
 * starts the service when the WindowManager is first fetched. It also builds the layout params
 * that the no-argument overload reuses when it re-adds the view. removeSmallWindow drops the view
 * and the cached manager, and removeSearchWindow also stops the service.
 */
package com.prirenia.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.prirenia.beans.SearchScope;

public class SearchWindowManager {

	protected static Activity mActivity = null;
	protected static WindowManager mWindowManager = null;
	protected static SearchScope mSearchScope = SearchScope.PAN_CUR_WIN; // 搜索范围
	private static FloatWindowSmallView smallWindow;
	private static LayoutParams smallWindowParams;

	/**
	 * 创建悬浮搜索框小悬浮窗
	 */
	public static void createSmallWindow(Activity mActivity ,int x , int y, SearchScope mSearchScope) {
		SearchWindowManager.mSearchScope = mSearchScope;
		SearchWindowManager.mActivity = mActivity;
		WindowManager windowManager = getWindowManager();
		
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(mActivity.getApplicationContext());
			// Params are built only once, so x and y take effect on the first call and later calls
			// reuse the stored position.
			if (smallWindowParams == null) {
				smallWindowParams = new LayoutParams();
				// TYPE_PHONE (TYPE_APPLICATION_OVERLAY from Android 8) draws over other apps and needs the
				// overlay permission.
				smallWindowParams.type = Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				// The window neither takes key focus nor blocks touches outside its bounds, which
				// pass to the windows behind it; x and y count from the top-left corner.
				smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				smallWindowParams.width = FloatWindowSmallView.WIDTH;
				smallWindowParams.height = FloatWindowSmallView.HEIGHT;
				smallWindowParams.x = x;
				smallWindowParams.y = y;
			}
			smallWindow.setParams(smallWindowParams);
			windowManager.addView(smallWindow, smallWindowParams);
		}
	}
	
	/**
	 * 创建悬浮搜索框小悬浮窗
	 */
	protected static void createSmallWindow() {
		if (smallWindow == null) {
			WindowManager windowManager = getWindowManager();
			smallWindow = new FloatWindowSmallView(mActivity.getApplicationContext());
			smallWindow.setParams(smallWindowParams);
			windowManager.addView(smallWindow, smallWindowParams);
		}
	}
	
	/**
	 * 获取WindowManager。
	 */
	private static WindowManager getWindowManager() {
		// Fetching the manager and starting the service happen together, so after
		// removeSmallWindow clears the cache the next create starts the service again.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mActivity.getApplicationContext().
					getSystemService(Context.WINDOW_SERVICE);            //Context.WINDOW_SERVICE="window"
			Intent intent = new Intent(mActivity, FloatWindowService.class);
	        mActivity.startService(intent);
		}
		return mWindowManager;
	}

	protected static boolean isWindowShowing() {
		return smallWindow != null;
	}
	
	/**
	 * 移除所有悬浮窗。
	 */
	public static void removeSearchWindow() {
		removeSmallWindow();
		Intent intent = new Intent(mActivity, FloatWindowService.class);
		mActivity.stopService(intent);
	}
	
	/**
	 * 移除搜索框。
	 */
	protected static void removeSmallWindow() {
		if (mWindowManager != null) {
			if (smallWindow != null) {
				mWindowManager.removeView(smallWindow);
				smallWindow = null;
			}
			mWindowManager = null;
		}
	}
}
