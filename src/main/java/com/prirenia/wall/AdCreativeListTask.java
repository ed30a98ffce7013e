/*
 * Runs the ad list REST request started by MainActivity.requestAdList and posts the parsed
 * AdCreativeList to MainActivity's handler as message 1003, with arg1 1006 for no error and 1005
 * for an error.
 */
package com.prirenia.wall;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdCreativeList;
import com.prirenia.beans.RestApiResult;

class AdCreativeListTask extends RestApiTask {

    final MainActivity mainActivity;

    AdCreativeListTask(MainActivity activity, Class clazz, String method) {
        super(clazz, method);
        this.mainActivity = activity;
    }

    protected void deliverResult(RestApiResult<AdCreativeList> result) {
        super.onPostExecute(result);


        Message msg = this.mainActivity.handler.obtainMessage();
        msg.what = 1003;
        // The handler treats a null value here the same as an empty list.
        msg.obj = result.getValue();
        msg.arg1 = result.getError() == null ? 1006 : 1005;
        msg.sendToTarget();
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((RestApiResult) result);
    }
}
