package com.prirenia.view;

import android.widget.ImageView;
import android.widget.TextView;

/** 推荐应用一行的控件 */
class RecommendViewHolder {
	ImageView image;
	ImageView icon;
	TextView title;
	TextView summary;
	TextView button;
	TextView detail;
	TextView reward;
	TextView fileSize;
	TextView taskTip;
}
