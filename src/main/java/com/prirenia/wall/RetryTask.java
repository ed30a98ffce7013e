/*
 * Sleeps one second off the UI thread, then on the UI thread adds one to retryCount and calls
 * uploadFlow again; an interrupted sleep still retries, just sooner.
 */
package com.prirenia.wall;

import android.os.AsyncTask;

/** 详情请求失败后隔一秒重试。 */
class RetryTask extends AsyncTask<Void, Void, Void> {
	final DetailActivity detailActivity;

	RetryTask(DetailActivity activity) {
		this.detailActivity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		detailActivity.retryCount++;
		detailActivity.uploadFlow();
	}
}
