/*
 * Does nothing off the UI thread; back on the UI thread it adds one to the activity's pageIndex
 * and asks for the ad list again.
 */
package com.prirenia.wall;

import android.os.AsyncTask;

/** 滚到底部：请求下一页，追加到列表。 */
class LoadMoreTask extends AsyncTask<Void, Void, Void> {
	final ListRefreshListener listener;

	LoadMoreTask(ListRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.mainActivity.pageIndex++;
		listener.mainActivity.requestAdList();
	}
}
