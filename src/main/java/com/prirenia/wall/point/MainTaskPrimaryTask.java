/*
 * Fetches the user's pending tasks through RestApiTask, building the URL from k and id1 in the
 * static MainActivity.phoneInfo, and sends the outcome to the activity's handler.
 */
package com.prirenia.wall.point;

import android.os.Message;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.WallAppUserTaskList;

import org.json.JSONObject;

/** 请求用户待完成的任务：有列表时 1013，否则 1008。 */
class MainTaskPrimaryTask extends RestApiTask<WallAppUserTaskList> {
	final MainTaskListener listener;

	MainTaskPrimaryTask(MainTaskListener listener) {
		super(WallAppUserTaskList.class, "GET");
		this.listener = listener;
	}

	@Override
	protected RestApiResult<WallAppUserTaskList> doInBackground(Object... params) {
		try {
			JSONObject info = new JSONObject(MainActivity.phoneInfo);
			return super.doInBackground("", new ApiUrlProvider(false).getTaskListUrl()
					+ info.getString("k") + "/" + info.getString("id1"));
		} catch (Exception e) {
			// A phoneInfo that is not JSON, or that lacks k or id1, becomes an error result
			// instead of a request, and onPostExecute turns it into 1008.
			return new RestApiResult<WallAppUserTaskList>(null, String.valueOf(e));
		}
	}

	@Override
	protected void onPostExecute(RestApiResult<WallAppUserTaskList> result) {
		Message msg = listener.activity.handler.obtainMessage();
		// Either a set error or a missing value counts as failure; msg.obj carries the value in
		// both cases, so a 1008 message may hold null.
		msg.what = result.getError() == null && result.getValue() != null ? 1013 : 1008;
		msg.obj = result.getValue();
		msg.sendToTarget();
	}
}
