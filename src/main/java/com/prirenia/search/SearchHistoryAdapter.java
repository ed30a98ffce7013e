/*
 * Adapter showing each search history record as one grey text row.
 */
package com.prirenia.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** 搜索历史的列表，每行一个词。 */
class SearchHistoryAdapter extends BaseAdapter {
	private final Context context;
	private final List<SearchRecord> records;

	SearchHistoryAdapter(Context context, List<SearchRecord> records) {
		this.context = context;
		this.records = records;
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return records.get(position);
	}

	public long getItemId(int position) {
		// Uses the table's _id as the item id, so click listeners receive the record's row id.
		return records.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused and fully restyled, so nothing depends on its earlier
		// state.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setPadding(20, 20, 20, 20);
		view.setTextSize(16);
		view.setTextColor(Color.DKGRAY);
		view.setText(records.get(position).getSearchInfo());
		return view;
	}
}
