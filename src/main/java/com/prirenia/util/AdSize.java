/*
 * Holds an ad's width and height in density-independent units and converts them to pixels for the
 * current screen. The values -1 and -2 pass through unconverted, and the predefined sizes are
 * shared constants.
 */
package com.prirenia.util;

import android.content.Context;

public class AdSize {
	/**
	 * 长为320,宽为50的广告
	 */
	public static final AdSize SIZE_320x50 = new AdSize(320, 50);
	/**
	 * 长为300,宽为250的广告
	 */
	public static final AdSize SIZE_300x250 = new AdSize(300, 250);
	/**
	 * 长为600,宽为500的广告
	 */
	public static final AdSize SIZE_600x500 = new AdSize(600, 500);
	/**
	 * 长为468,宽为60的广告
	 */
	public static final AdSize SIZE_468x60 = new AdSize(468, 60);
	/**
	 * 长为600,宽为90的广告
	 */
	public static final AdSize SIZE_600x90 = new AdSize(600, 90);
	/**
	 * 长为728,宽为90的广告
	 */
	public static final AdSize SIZE_728x90 = new AdSize(728, 90);

	/**
	 * 填充父窗口大小
	 */
	public static final AdSize WRAP_CONTENT = new AdSize(-1, -1);

	/**
	 * Leaves width and height at 0, so both resize methods return 0.
	 */
	public AdSize() {
	}

	protected  AdSize(int width, int height) {
		super();
		this.width = width;
		this.height = height;
	}

	private int width;
	private int height;

	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * Multiplies by display density and rounds half up: 50 at density 1.5 gives 75.5, cast to 75,
	 * and at density 2 it gives 100.
	 */
	public int reSizeHeight(Context context) {
		if (this.height != -1 && this.height != -2) {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (this.height * scale + 0.5F);
		}
		return this.height;
	}

	public int reSizeWidth(Context context) {
		if (this.width != -1 && this.width != -2) {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (this.width * scale + 0.5F);
		}
		return this.width;
	}

	protected void setHeight(int height) {
		this.height = height;
	}

	protected void setWith(int width) {
		this.width = width;
	}
}
