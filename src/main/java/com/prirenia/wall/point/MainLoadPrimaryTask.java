/*
 * The empty background step only defers the call; on the UI thread the activity reloads the
 * recommend list from page 1.
 */
package com.prirenia.wall.point;

import android.os.AsyncTask;

/** 下拉刷新推荐列表：从第一页重新请求。 */
class MainLoadPrimaryTask extends AsyncTask<Void, Void, Void> {
	final MainLoadListener listener;

	MainLoadPrimaryTask(MainLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.activity.loadRecommendPage(1);
	}
}
