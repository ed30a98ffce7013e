/*
 * Posts the result of a WallAppUser request to MainActivity's handler, with what 1007 on success
 * and 1008 on error, where MainMessageCallback shows the balance or a failure toast.
 */
package com.prirenia.wall.point;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.WallAppUser;

/**
 * 发送请求，获得用户余额
 */
class WallUserTask extends RestApiTask {
    final MainActivity activity;

    WallUserTask(MainActivity activity, Class clazz, String s) {
        super(clazz, s);
        this.activity = activity;
    }

    /**
     * The base onPostExecute runs first through super, and obj carries getValue() in both
     * outcomes.
     */
    protected void handleResult(RestApiResult<WallAppUser> restApiResult) {
        super.onPostExecute(restApiResult);
        Message msg = activity.handler.obtainMessage();
        msg.obj = restApiResult.getValue();
        msg.what = restApiResult.getError() == null ?
                1007 : 1008;
        msg.sendToTarget();
    }

    @Override
    protected void onPostExecute(Object _restApiResult) {
        RestApiResult<WallAppUser> restApiResult =
                (RestApiResult<WallAppUser>) _restApiResult;
        handleResult(restApiResult);
    }
}
