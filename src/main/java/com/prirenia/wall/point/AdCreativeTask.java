/*
 * Delivers the result of a REST request for an ad creative list to MainActivity's handler as a
 * message with what 1003, the list in obj and 1006 or 1005 in arg1. MainMessageCallback then reads
 * arg1 to decide how the load finished.
 */
package com.prirenia.wall.point;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdCreativeList;
import com.prirenia.beans.RestApiResult;
import com.prirenia.util.Logger;

class AdCreativeTask extends RestApiTask {

    final MainActivity activity;

    AdCreativeTask(MainActivity activity, Class clazz, String s) {
        super(clazz, s);
        this.activity = activity;
    }

    /**
     * Calls the superclass onPostExecute directly, so the override below is not re-entered, before
     * building the message. arg1 is 1006 only when getError() is null.
     */
    protected void handleResult(RestApiResult<AdCreativeList> restApiResult) {
        super.onPostExecute(restApiResult);
        Message message = activity.handler.obtainMessage();
        message.what = 1003;
        message.obj = restApiResult.getValue();
        Logger.log("返回信息" + restApiResult.getValue());
        message.arg1 = restApiResult.getError() == null ? 1006 : 1005;
        message.sendToTarget();
    }

    @Override
    protected void onPostExecute(Object _restApiResult) {
        RestApiResult<AdCreativeList> restApiResult =
                (RestApiResult<AdCreativeList>) _restApiResult;
        handleResult(restApiResult);
    }

}
