/*
 * Sends form-encoded POST requests through xUtils to two backend scripts and passes each outcome
 * unchanged to a caller's ResultCallback. Each public method builds a RequestParams for a fixed
 * URL. It puts the method name in body field m, adds the ids it reads from the caller's map, and
 * posts asynchronously, so results arrive later through the callback. WUtils.init runs x.Ext.init,
 * which these x.http() calls rely on. The singleton keeps the first context it was given, but the
 * request methods do not read it.
 */
package com.evmerex.sdklibrary.http;

import android.content.Context;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.evmerex.sdklibrary.callback.ResultCallback;

public class ApiClient {

    private Context context;

    private static ApiClient instance;

    private ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Lazy singleton without locking. The context from the first call is kept, and later arguments
     * are ignored.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * Posts m=jump_auth to weapp.php. The map must be non-null, and only its uid key is read.
     */
    public void jumpAuth(Map<String, String> param, final ResultCallback callback) {
        RequestParams params = new RequestParams("https://api.sdkhost.example/weapp.php");
        params.addBodyParameter("m", "jump_auth");
        params.addBodyParameter("uid", param.get("uid"));
        // Each forwarding method checks for a null ResultCallback on every event. Passing null
        // still sends the request but drops its result.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
                if (callback != null)
                    callback.onCancelled(arg0);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (callback != null)
                    callback.onError(arg0, arg1);
            }

            @Override
            public void onFinished() {
                if (callback != null)
                    callback.onFinished();
            }

            @Override
            public void onSuccess(String arg0) {
                if (callback != null)
                    callback.onSuccess(arg0);
            }
        });

    }

    /**
     * Posts m=get_share_info to article.php with uid and aid from the map. Other keys are ignored.
     */
    public void getShareInfo(Map<String, String> param, final ResultCallback callback) {
        RequestParams params = new RequestParams("https://api.sdkhost.example/article.php");
        params.addBodyParameter("m", "get_share_info");
        params.addBodyParameter("uid", param.get("uid"));
        params.addBodyParameter("aid", param.get("aid"));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
                if (callback != null)
                    callback.onCancelled(arg0);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (callback != null)
                    callback.onError(arg0, arg1);

            }

            @Override
            public void onFinished() {
                if (callback != null)
                    callback.onFinished();
            }

            @Override
            public void onSuccess(String arg0) {
                if (callback != null)
                    callback.onSuccess(arg0);
            }
        });
    }

    /**
     * Posts m=jump_pay to the same weapp.php endpoint as jumpAuth, adding the spc value as well as
     * uid.
     */
    public void jumpPay(Map<String, String> param, final ResultCallback callback) {
        RequestParams params = new RequestParams("https://api.sdkhost.example/weapp.php");
        params.addBodyParameter("m", "jump_pay");
        params.addBodyParameter("uid", param.get("uid"));
        params.addBodyParameter("spc", param.get("spc"));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
                if (callback != null)
                    callback.onCancelled(arg0);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (callback != null)
                    callback.onError(arg0, arg1);
            }

            @Override
            public void onFinished() {
                if (callback != null)
                    callback.onFinished();
            }

            @Override
            public void onSuccess(String arg0) {
                if (callback != null)
                    callback.onSuccess(arg0);
            }
        });
    }

}
