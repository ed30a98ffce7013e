/*
 * Callback for AsyncHttpPost, called on the UI thread with the response JSON.
 */
package com.melvilia.tool.httpasync;

import org.json.JSONObject;

public interface IHttpRequest {
    /**
     * post请求结果返回
     * @param json
     */
    public void onResult(JSONObject json);
}
