package com.prirenia.view;

import android.view.View;

/** 已安装的应用：打开试玩。 */
class TryPlayClickListener implements View.OnClickListener {
	final AdListAdapter adapter;
	final int position;

	TryPlayClickListener(AdListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.launchApp(adapter.ads.get(position).getPackageName(),
				adapter.ads.get(position).getMainActivity());
		adapter.reportClick();
	}
}
