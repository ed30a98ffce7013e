/*
 * Runs a REST request for an AdCreativeDId and posts the outcome to DetailActivity's handler as
 * message 1004, the code that makes it show the result or retry.
 */
package com.prirenia.wall;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdCreativeDId;
import com.prirenia.beans.RestApiResult;

class AdCreativeDIdTask extends RestApiTask {

    final DetailActivity detailActivity;

    AdCreativeDIdTask(DetailActivity activity, Class clazz, String method) {
        super(clazz, method);
        this.detailActivity = activity;
    }

    protected void deliverResult(RestApiResult<AdCreativeDId> result) {
        super.onPostExecute(result);

        Message msg = this.detailActivity.handler.obtainMessage();
        msg.what = 1004;
        msg.obj =result.getValue();
        // 1006 means no error and 1005 means an error; the handler shows the result on 1006 and
        // retries on 1005.
        msg.arg1 = result.getError() == null ? 1006 : 1005;
        msg.sendToTarget();
    }

    @Override
    protected void onPostExecute(Object result) {

        this.deliverResult((RestApiResult) result);
    }
}
