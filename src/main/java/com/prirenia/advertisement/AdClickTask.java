/*
 * Sends an ad-click request through RestApiTask and, once it completes, posts the outcome to the
 * owning AdJsBridge's handler, where DownloadResultHandler logs it.
 */
package com.prirenia.advertisement;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdInfo;
import com.prirenia.beans.RestApiResult;

class AdClickTask extends RestApiTask {
    final AdJsBridge owner;

    AdClickTask(AdJsBridge owner, Class type, String method) {
        super(type, method);
        this.owner = owner;
    }

    protected void handleResult(RestApiResult<AdInfo> result) {
        super.onPostExecute(result);
        Message msg = this.owner.handler.obtainMessage();
        msg.obj = result.getValue();
        // arg1 carries the outcome: 1009 when the result has no error, 1010 otherwise; msg.what is
        // not set.
        msg.arg1 = (result.getError() == null ? 1009 : 1010);
        msg.sendToTarget();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((RestApiResult<AdInfo>) o);
    }
}
