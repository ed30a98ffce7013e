/*
 * Runs the adapter's flow-report request and posts its outcome to the adapter's handler: what
 * 1004, the returned AdCreativeDId as obj, and arg1 1006 when there is no error, else 1005, the
 * same codes DetailDIdTask uses.
 */
package com.prirenia.view;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdCreativeDId;
import com.prirenia.beans.RestApiResult;

class FlowUploadTask extends RestApiTask<AdCreativeDId>{
	final AdListAdapter adapter;
	FlowUploadTask(AdListAdapter adapter, Class clazz, String restApiVerb){
		super(clazz, restApiVerb);
		this.adapter=adapter;
	}
	
	protected void onPostExecute(RestApiResult<AdCreativeDId> result) {
        super.onPostExecute(result);
        Message msg = adapter.handler.obtainMessage();
        msg.what = 1004;
        msg.obj = result.getValue();
        msg.arg1 = result.getError() == null ? 1006 : 1005;
        msg.sendToTarget();
    }

}
