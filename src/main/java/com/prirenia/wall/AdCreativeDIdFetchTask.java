/*
 * Runs a REST request for an AdCreativeDId and reports the outcome to DetailActivity's handler.
 * onPostExecute casts the untyped result and passes it to deliverResult, which builds and sends
 * the message.
 */
package com.prirenia.wall;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdCreativeDId;
import com.prirenia.beans.RestApiResult;

class AdCreativeDIdFetchTask extends RestApiTask {

    final DetailActivity detailActivity;

    AdCreativeDIdFetchTask(DetailActivity activity, Class clazz, String method) {
        super(clazz, method);
        this.detailActivity = activity;
    }

    protected void deliverResult(RestApiResult<AdCreativeDId> result) {
        super.onPostExecute(result);


        Message msg = this.detailActivity.handler.obtainMessage();
        msg.obj =result.getValue();

        // `what` stays 0, so the handler reads the code from arg1: 1009 when there is no error and
        // 1010 when there is one.
        msg.arg1 = result.getError() == null ? 1009 : 1010;

        msg.sendToTarget();
    }

    @Override
    protected void onPostExecute(Object result) {

        this.deliverResult((RestApiResult) result);
    }
}
