/*
 * Performs the same adaptation as ApiResponseCallBack. Non-null data becomes an AdResponse with
 * empty headers and status 200, null data or the no-argument onFailure become onError with a bare
 * Exception, the message-carrying onFailure does nothing, and a null handler is skipped.
 */
package com.drabevia.sdk.mdsdk;

import java.util.HashMap;

final class ApiResultCallBack implements CommonCallBack {
    private ResponseHandler callback;

    ApiResultCallBack(AdRequestManager manager, ResponseHandler callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure() {
        if (this.callback != null) {
            this.callback.onError(new Exception());
        }
    }

    @Override
    public final void onFailure(String errorMessage) {

    }

    @Override
    public final void onSuccess(String responseData) {
        if (responseData != null) {
            AdResponse response = new AdResponse(responseData, new HashMap(),
                    200);
            if (this.callback != null) {
                this.callback.onResponse(response);
            }
        } else {
            if (this.callback != null) {
                this.callback.onError(new Exception());
            }
        }
    }
}
