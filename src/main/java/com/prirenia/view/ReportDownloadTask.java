package com.prirenia.view;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.WallApkStatus;

/** 上报下载，结果 1009/1010 发给列表的 handler。 */
class ReportDownloadTask extends RestApiTask<WallApkStatus> {
	final AdListAdapter adapter;

	ReportDownloadTask(AdListAdapter adapter, Class clazz, String restApiVerb) {
		super(clazz, restApiVerb);
		this.adapter = adapter;
	}

	@Override
	protected void onPostExecute(RestApiResult<WallApkStatus> result) {
		super.onPostExecute(result);
		Message msg = adapter.handler.obtainMessage();
		msg.what = result.getError() == null ? 1009 : 1010;
		msg.sendToTarget();
	}
}
