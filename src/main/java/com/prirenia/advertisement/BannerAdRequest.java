/*
 * Fetches a banner ad through RestApiTask and posts the result to AdBannerView's handler as
 * message 1002, where BannerHandler reads it.
 */
package com.prirenia.advertisement;

import android.os.Message;

import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdInfo;
import com.prirenia.beans.RestApiResult;
import com.prirenia.util.Logger;

class BannerAdRequest extends RestApiTask {
    final AdBannerView bannerView;

    BannerAdRequest(AdBannerView bannerView, Class type, String method) {
        super(type, method);
        this.bannerView = bannerView;
    }

    protected void handleResult(RestApiResult<AdInfo> result) {
        super.onPostExecute(result);
        Message msg = this.bannerView.handler.obtainMessage();
        msg.what = 1002;
        msg.obj = result.getValue();
        Logger.log("返回信息" + result.getValue());
        // obj holds the AdInfo, possibly null; arg1 is 60 when the result has no error and 70
        // otherwise, the codes BannerHandler tests.
        msg.arg1 = (result.getError() == null ? 60 : 70);
        msg.sendToTarget();
    }


    @Override
    protected void onPostExecute(Object o) {
        handleResult((RestApiResult<AdInfo>)o);
    }
}
