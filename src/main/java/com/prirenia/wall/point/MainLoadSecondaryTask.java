/*
 * Does nothing off the UI thread, then asks the activity for the page after loadMode: loadMode 2
 * requests page 3, which loadRecommendPage then stores.
 */
package com.prirenia.wall.point;

import android.os.AsyncTask;

/** 推荐列表滚到底部：请求下一页。 */
class MainLoadSecondaryTask extends AsyncTask<Void, Void, Void> {
	final MainLoadListener listener;

	MainLoadSecondaryTask(MainLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.activity.loadRecommendPage(listener.activity.loadMode + 1);
	}
}
