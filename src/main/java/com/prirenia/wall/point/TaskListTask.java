/*
 * Posts the result of a UserTasks request to DetailActivity's handler with what 1007 on success
 * and 1008 on error, and obj holding the value. DetailMessageHandler then installs the task list
 * adapter or shows a network-error toast.
 */
package com.prirenia.wall.point;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.UserTasks;

/**
 * 更新用户的任务列表
 *
 */
class TaskListTask extends RestApiTask {
    final DetailActivity activity;

    TaskListTask(DetailActivity activity, Class clazz, String s) {
        super(clazz, s);
        this.activity = activity;
    }

    /**
     * super.onPostExecute reaches the base class, not the override below, and runs before the
     * message is sent.
     */
    protected void handleResult(RestApiResult<UserTasks> restApiResult) {
        super.onPostExecute(restApiResult);
        Message msg = activity.handler.obtainMessage();
        msg.obj = restApiResult.getValue();
        msg.what = restApiResult.getError() == null ?
                1007 : 1008;
        msg.sendToTarget();
    }

    @Override
    protected void onPostExecute(Object _restApiResult) {
        RestApiResult<UserTasks> restApiResult =
                (RestApiResult<UserTasks>) _restApiResult;
        handleResult(restApiResult);
    }
}
