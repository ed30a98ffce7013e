package com.prirenia.util.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** 屏幕宽高（像素）、导航栏与状态栏高度。 */
public class ScreenInfo {
	private final Resources resources;
	private final DisplayMetrics metrics;

	public ScreenInfo(Context context) {
		resources = context.getResources();
		metrics = resources.getDisplayMetrics();
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}

	public int getNavHeight() {
		return systemDimen("navigation_bar_height");
	}

	public int getTitleBarHeight() {
		return systemDimen("status_bar_height");
	}

	private int systemDimen(String name) {
		int id = resources.getIdentifier(name, "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
}
