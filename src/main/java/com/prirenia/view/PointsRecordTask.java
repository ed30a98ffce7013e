/*
 * Handles the reply to a REST request for a user's point records: after the base task's
 * onPostExecute runs, a result with no error is stored on the owning PointManager and its list
 * size is logged.
 */
package com.prirenia.view;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.WallAppUserPointList;
import com.prirenia.util.Logger;

class PointsRecordTask extends RestApiTask {
	final PointManager parent;
	
	PointsRecordTask(PointManager parent,Class clazz, String url) {
		super(clazz, url);
		this.parent = parent;
	}

	protected void onPointsLoaded(RestApiResult<WallAppUserPointList> result) {
		// This is the fallback log text ("fetch failed"). It is replaced only when the result
		// carries no error.
		String msg = "获取失败";
		super.onPostExecute(result);
		if (result.getError() == null) {
			this.parent.mWallAppUserPoint = result.getValue();
			msg = "获取积分消费记录成功的长度"+this.parent.mWallAppUserPoint.getWallAppUserPointList().size();
		}

		Logger.log(msg);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast is unchecked for the generic type. Any object that is not a RestApiResult fails
		// here with a ClassCastException.
		onPointsLoaded((RestApiResult<WallAppUserPointList>) result);
	}

}
