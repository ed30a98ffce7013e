/*
 * Forwards the reply of a WallUser REST request to the Handler passed in the constructor, after
 * the base task's onPostExecute runs. The message always carries the result value as obj, with
 * what 0 when there is no error and 1 otherwise.
 */
package com.prirenia.view;

import android.os.Handler;
import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.startmanager.WallUser;

class WallUserCallback extends RestApiTask {
	final PointManager parent;
	final Handler handler;
	
	WallUserCallback(PointManager parent, Class clazz, String url, Handler handler) {
		super(clazz, url);
		this.parent = parent;
		this.handler = handler;
	}

	protected void sendResult(RestApiResult<WallUser> result) {
		super.onPostExecute(result);
		Message msg = this.handler.obtainMessage();
		// obj is set before the error check, so a failed result still sends whatever value it
		// holds, which may be null.
		msg.obj = result.getValue();

		if (result.getError() == null) {
			msg.what = 0;
		} else {
			msg.what = 1;
		}

		msg.sendToTarget();
	}

	@Override
	protected void onPostExecute(Object result) {
		sendResult((RestApiResult<WallUser>) result);
	}
}
