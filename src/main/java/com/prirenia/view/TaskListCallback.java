/*
 * Takes the reply of a task-list REST request and posts it to the owning WallActivity's handler.
 * The message carries the WallAppUserTaskList with what 1013 when the result has no error and a
 * non-null value. Otherwise the message has what 1012 and no obj.
 */
package com.prirenia.view;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.WallAppUserTaskList;

class TaskListCallback extends RestApiTask
{
	final WallActivity parent;

	TaskListCallback(WallActivity parent, Class clazz, String url)
	{
		super(clazz, url);
		this.parent = parent;
	}

	protected void sendTaskListResult(RestApiResult<WallAppUserTaskList> result)
	{
		// The base task's onPostExecute runs before the message is built, so the handler sees the
		// result only afterwards.
		super.onPostExecute(result);
		Message msg = this.parent.handler.obtainMessage();
		if (result.getError() == null&&result.getValue()!=null)
		{
			msg.obj = (WallAppUserTaskList) result.getValue();
			msg.what = 1013;
		}
		else
		{
			msg.what = 1012;
		}
		msg.sendToTarget();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		sendTaskListResult((RestApiResult<WallAppUserTaskList>) result);
	}
}
