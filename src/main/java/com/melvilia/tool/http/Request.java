package com.melvilia.tool.http;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Thin wrapper that adds the common header and form parameters to each request.
 */
public class Request {

    public static void init(Application application) {
        x.Ext.init(application);
    }

    public static Callback.Cancelable get(ArrayMap<String, String> paramsMap, String url, RequestCallback callback) {
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.setRedirectHandler(new RedirectHandlerImpl());
        // A null map is allowed; only the header is added.
        mapToRequestParams(paramsMap, params);
        return x.http().get(params, callback);
    }

    /**
     * Same as the map version, with no body parameters.
     */
    public static Callback.Cancelable get(String url, RequestCallback callback) {
        return get(null, url, callback);
    }

    public static Callback.Cancelable post(ArrayMap<String, String> paramsMap, String url, RequestCallback callback) {
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.setRedirectHandler(new RedirectHandlerImpl());
        params.setMethod(HttpMethod.POST);
        mapToRequestParams(paramsMap, params);
        return x.http().post(params, callback);
    }

    public static Callback.Cancelable post(String url, RequestCallback callback) {
        return post(null, url, callback);
    }

    /**
     * Header and parameters are added in separate try blocks, so a failure building the header
     * still lets the parameters be added.
     */
    private static void mapToRequestParams(ArrayMap<String, String> paramsMap, RequestParams params) {
        try {
            if (params != null) {
                params.addHeader("headerInfo", OKHttpUtils.getCommonHeader());
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        try {
            if (paramsMap != null && params != null) {
                for (String paramsKey : paramsMap.keySet()) {
                    params.addBodyParameter(paramsKey, paramsMap.get(paramsKey));
                }
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }
}
