package com.prirenia.view;

import android.content.Context;
import android.widget.ImageView;

/** 列表行里的图标 */
public class RecyclingImageView extends ImageView {
	public RecyclingImageView(Context context) {
		super(context);
	}
}
