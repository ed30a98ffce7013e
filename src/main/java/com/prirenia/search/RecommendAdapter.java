/*
 * Adapter that shows each recommended word as a centred green text cell in a grid, one cell per
 * entry in the list.
 */
package com.prirenia.search;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** 推荐词的格子 */
class RecommendAdapter extends BaseAdapter {
	private final Context context;
	private final List<RecommendWord> words;

	/**
	 * Keeps the given list itself, not a copy, so changes to it show after notifyDataSetChanged.
	 */
	RecommendAdapter(Context context, List<RecommendWord> words) {
		this.context = context;
		this.words = words;
	}

	public int getCount() {
		return words.size();
	}

	public Object getItem(int position) {
		return words.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused when one is offered. All styling is set again, so nothing
		// depends on its earlier state.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(10, 20, 10, 20);
		view.setTextSize(15);
		view.setTextColor(Color.parseColor("#229801"));
		view.setText(words.get(position).getWord());
		return view;
	}
}
