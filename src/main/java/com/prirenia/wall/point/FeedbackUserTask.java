/*
 * Posts the result of a WallAppUser request to FeedbackActivity's handler, with the outcome in
 * what (1007 with no error, 1008 otherwise) and the value in obj either way.
 * FeedbackMessageCallback reacts to these codes.
 */
package com.prirenia.wall.point;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.WallAppUser;

class FeedbackUserTask extends RestApiTask {
    final FeedbackActivity activity;

    FeedbackUserTask(FeedbackActivity activity, Class clazz, String s) {
        super(clazz, s);
        this.activity = activity;
    }

    /**
     * Calls the base onPostExecute through super, skipping the override, before sending; obj is
     * set even in the 1008 case.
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
