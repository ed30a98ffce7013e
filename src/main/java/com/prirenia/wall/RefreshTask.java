/*
 * The empty background step only defers the work to onPostExecute, which resets pageIndex to 1 and
 * then asks the activity for the ad list again.
 */
package com.prirenia.wall;

import android.os.AsyncTask;

/** 下拉刷新：从第一页重新请求。 */
class RefreshTask extends AsyncTask<Void, Void, Void> {
	final ListRefreshListener listener;

	RefreshTask(ListRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.mainActivity.pageIndex = 1;
		listener.mainActivity.requestAdList();
	}
}
