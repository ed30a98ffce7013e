/*
 * Posts flow data for one ad on a background thread, takes the "DId" field from the response and
 * reports to the given handler on the UI thread. params[0] is a config JSON whose "r" entry is
 * expanded and merged into the body after DId and ACId, as in the adapter's flow report. The
 * message always has what 1004 and obj set to the extracted value, which is null on failure; arg1
 * is 1006 on success and 1005 otherwise.
 */
package com.prirenia.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.util.Logger;
import com.prirenia.util.information.RequestBuilder;
import com.prirenia.util.network.NetworkRequest;

import org.json.JSONObject;

public class DetailDIdTask extends AsyncTask<String, String, Boolean>{
	Handler handler;
	Context context;
	String dId;
	String detailDId;
	int adId;

	public DetailDIdTask(Context context, Handler handler, String dId, int adId) {
		this.context = context;
		this.handler = handler;
		this.dId = dId;
		this.adId = adId;

	}

	@Override
	protected Boolean doInBackground(String... params) {
		String tempResult;
		try {
			JSONObject jsonObject = new JSONObject(params[0]);
			String r = jsonObject.getString("r");
			r = RequestBuilder.buildRequestJson(context, r,
						8, 1);
			tempResult = "{\"DId\":\"" + dId
					+ "\",\"ACId\":" + adId + "," + r.substring(1);
			
			String result = NetworkRequest.postJson(tempResult,
						new ApiUrlProvider(false).getFlowUploadUrl() + "?ts="
								+ System.currentTimeMillis());
			
			if (result.length() != 0) {
				JSONObject object = new JSONObject(result);
				detailDId = object.getString("DId");
				Logger.log("detailDId:"+detailDId);
				return true;
			}
			else return false;
		}catch (Exception e) {
			e.printStackTrace();
			Logger.logError("异常");
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		msg.obj = detailDId;
		msg.arg1 =result ? 1006 : 1005;
		msg.sendToTarget();

	}
}
