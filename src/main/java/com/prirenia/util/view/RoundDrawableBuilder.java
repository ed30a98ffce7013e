package com.prirenia.util.view;

import android.graphics.drawable.GradientDrawable;

/** 圆角纯色背景。两个名字是同一个构造。 */
public class RoundDrawableBuilder {
	public static GradientDrawable create(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	public static GradientDrawable build(int color, float radius) {
		return create(color, radius);
	}
}
