/*
 * Takes the reply of a task upload REST request, logs the outcome and posts a message to the
 * owning WallActivity's handler. The message carries no obj, only a what code.
 */
package com.prirenia.view;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.WallAppUserTask;
import com.prirenia.util.Logger;

class TaskUploadCallback extends RestApiTask {
	final WallActivity parent;
	
	TaskUploadCallback(WallActivity parent, Class clazz, String url) {
		super(clazz, url);
		this.parent = parent;
	}

	protected void handleUploadResult(RestApiResult<WallAppUserTask> result) {
		String msg = "任务上传失败2";
		super.onPostExecute(result);
		Message message = this.parent.handler.obtainMessage();
		
		// The upload counts as a success (what 1013) only when the result has no error and a
		// non-null value. A null value or any error gives what 1008, with different log texts for
		// each case.
		if (result.getError() == null) {
			if (result.getValue() != null) {
				
				if (((RestApiResult<WallAppUserTask>)result).getValue() != null) {
					message.what = 1013;
					msg = "任务上传成功";
				}
				else{
					message.what = 1008;
					msg = "任务上传失败";
				}
			}else{
				message.what = 1008;
				msg = "任务上传失败1";
			}
		}else{
			message.what = 1008;
			msg = "任务上传失败2";
		}
		Logger.log(msg);
		message.sendToTarget();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleUploadResult((RestApiResult<WallAppUserTask>) result);
	}

}
