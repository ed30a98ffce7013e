package com.prirenia.wall;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** 点一个应用：打开它的详情。列表底部的栏不算。 */
class AdItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity mainActivity;

	AdItemClickListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= mainActivity.adCreatives.size()) {
			return;
		}
		Intent intent = new Intent(mainActivity, DetailActivity.class);
		intent.putExtra("adCreative", mainActivity.adCreatives.get(position));
		intent.putExtra("DId", mainActivity.adCreativeList.getDId());
		intent.putExtra("requestParams", mainActivity.requestParams);
		mainActivity.startActivity(intent);
	}
}
