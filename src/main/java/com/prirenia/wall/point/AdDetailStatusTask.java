/*
 * Posts the result of an AdCreativeDId request to DetailActivity's handler with what 1004, where
 * DetailMessageHandler calls refreshCreativeStatus(true) whatever arg1 holds.
 */
package com.prirenia.wall.point;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdCreativeDId;
import com.prirenia.beans.RestApiResult;

class AdDetailStatusTask extends RestApiTask {
    final DetailActivity activity;

    AdDetailStatusTask(DetailActivity activity, Class clazz, String s) {
        super(clazz, s);
        this.activity = activity;
    }

    /**
     * super.onPostExecute reaches the base implementation, not the cast below. arg1 carries 1006
     * when there is no error and 1005 otherwise.
     */
    protected void handleResult(RestApiResult<AdCreativeDId> restApiResult) {
        super.onPostExecute(restApiResult);
        Message msg = activity.handler.obtainMessage();
        msg.what = 1004;
        msg.obj = restApiResult.getValue();
        msg.arg1 = restApiResult.getError() == null ?
                1006 :
                1005;
        msg.sendToTarget();
    }

    @Override
    protected void onPostExecute(Object _restApiResult) {
        // Only the raw cast to RestApiResult is checked at run time; the generic argument is
        // assumed.
        RestApiResult<AdCreativeDId> restApiResult =
                (RestApiResult<AdCreativeDId>) _restApiResult;
        handleResult(restApiResult);
    }

}
