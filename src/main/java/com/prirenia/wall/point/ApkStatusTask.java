/*
 * Reports the outcome of a WallApkStatus request to DetailActivity's handler in the same shape as
 * AdDetailTask: what left at 0 and 1009 or 1010 in arg1. DetailMessageHandler turns these into a
 * toast about submitting the install status.
 */
package com.prirenia.wall.point;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.RestApiResult;
import com.prirenia.beans.WallApkStatus;

class ApkStatusTask extends RestApiTask {

    final DetailActivity activity;

    ApkStatusTask(DetailActivity activity, Class clazz, String s) {
        super(clazz, s);
        this.activity = activity;
    }

    /**
     * The outcome goes in arg1, 1009 with no error and 1010 with one; what is left at 0, and
     * DetailMessageHandler reads arg1 then.
     */
    protected void handleResult(RestApiResult<WallApkStatus> restApiResult) {
        // The base-class onPostExecute is reached through super, so the override is skipped, and
        // the message is built only afterwards.
        super.onPostExecute(restApiResult);
        Message msg = activity.handler.obtainMessage();
        msg.obj = restApiResult.getValue();
        msg.arg1 = restApiResult.getError() == null ?
                1009 :
                1010;
        msg.sendToTarget();
    }

    @Override
    protected void onPostExecute(Object _restApiResult) {
        // Casts the untyped result and forwards it; only the raw RestApiResult type is checked.
        RestApiResult<WallApkStatus> restApiResult =
                (RestApiResult<WallApkStatus>) _restApiResult;
        handleResult(restApiResult);
    }

}
