/*
 * Wraps xUtils HTTP calls; init must run with the Application before any get or post, because it
 * calls x.Ext.init. Each request gets a RedirectHandlerImpl and the common "headerInfo" header,
 * and the string map becomes body parameters. post follows AsyncHttpPost's encryption scheme by
 * swapping the parameters for one encrypted field. For ENCRYPT_RSA it also wraps the callback so
 * that it receives decrypted text. The returned Cancelable lets the caller abort the request.
 */
package com.melvilia.tool.http;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.encrypt.Encrypt_RAS;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import org.json.JSONObject;

public class Request {

    public static void init(Application application) {
        x.Ext.init(application);
    }

    public static Callback.Cancelable get(ArrayMap<String, String> paramsMap, String url, RequestCallback callback) {
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.setRedirectHandler(new RedirectHandlerImpl());
        // The same helper as post is used, so the entries are added through addBodyParameter here
        // as well.
        mapToRequestParams(paramsMap, params);
        return x.http().get(params, callback);
    }

    public static Callback.Cancelable get(String url, RequestCallback callback) {
        // With a null map, mapToRequestParams adds only the header.
        return get(null, url, callback);
    }

    public static Callback.Cancelable post(ArrayMap<String, String> paramsMap, String url, RequestCallback callback) {
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.setRedirectHandler(new RedirectHandlerImpl());
        params.setMethod(HttpMethod.POST);
        // Like AsyncHttpPost: the ENCRYPT key is taken out of the map, the rest travels as the
        // one encrypted field "t", and an ENCRYPT_RSA reply is decrypted before the callback.
        String encryptType = paramsMap == null ? null : paramsMap.remove(Constants.ENCRYPT);
        mapToRequestParams(encryptParams(encryptType, paramsMap), params);
        return x.http().post(params, decryptCallback(encryptType, callback));
    }

    private static ArrayMap<String, String> encryptParams(String encryptType, ArrayMap<String, String> paramsMap) {
        if (encryptType == null || encryptType.length() == 0) return paramsMap;
        ArrayMap<String, String> encrypted = new ArrayMap<>();
        try {
            // encryptType can only be set when paramsMap is non-null, so a map is present here; if
            // it is empty or encryption throws, an empty map is returned and the post has no body
            // fields.
            if (paramsMap.size() != 0)
                encrypted.put("t", Encrypt_RAS.getInstance().encryptByPublicKeyNew(new JSONObject(paramsMap).toString()));
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        return encrypted;
    }

    private static RequestCallback decryptCallback(String encryptType, final RequestCallback callback) {
        // Null and every other encryption type get the caller's callback unwrapped, so those
        // replies are passed on undecrypted.
        if (!Constants.ENCRYPT_RSA.equals(encryptType)) return callback;
        return new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String plain;
                try {
                    // Unlike AsyncHttpPost, replies starting with "{" are not skipped; a
                    // decryption failure goes to onError with isOnCallback false instead of
                    // onSuccess.
                    plain = Encrypt_RAS.getInstance().decryptByPrivateKeyNew(result);
                } catch (Exception e) {
                    callback.onError(e, false);
                    return;
                }
                callback.onSuccess(plain);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        };
    }

    public static Callback.Cancelable post(String url, RequestCallback callback) {
        return post(null, url, callback);
    }

    private static void mapToRequestParams(ArrayMap<String, String> paramsMap, RequestParams params) {
        try {
            if (params != null) {
                params.addHeader("headerInfo", OKHttpUtils.getCommonHeader());
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        // Header and parameters each have their own try, so a header failure still lets the
        // parameters be added.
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
