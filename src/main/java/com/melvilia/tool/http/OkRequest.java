/*
 * Sends blocking HTTP requests through one shared OkHttp client and always returns a String. On
 * success that is the response body; otherwise it is a small JSON error object built by
 * getHttpResult. doHttp builds a form POST or a bare GET and attaches the common "headerInfo"
 * header. It retries up to three times while the server answers with a non-2xx status. The public
 * error_service and error_http texts are the messages used, and AsyncHttpPost reuses
 * error_service.
 */
package com.melvilia.tool.http;

import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.log.LD;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * okhttp 网络请求
 */
public class OkRequest {

    /**
     * Created lazily by getOkHttpClient under the class lock, so all requests share one client and
     * its timeouts.
     */
    private static OkHttpClient okhttpClient = null;

    public static String error_service = "服务器忙,请稍候再试...";
    public static String error_http = "网络异常,请稍候再试...";


    public static synchronized OkHttpClient getOkHttpClient() {

        if (okhttpClient == null) {
            okhttpClient = new OkHttpClient();
            // 10 s to connect and to write, 30 s to read.
            okhttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
            okhttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
            okhttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        }
        return okhttpClient;
    }

    public enum HTTP_TYPE {
        HTTP_POST, HTTP_GET
    }


    public static String doHttp(String url, Map<String, String> mapRequestData, HTTP_TYPE type) {
        int refreshTimes = 3;
        int tempTimes = 0;
        long requestStartTimeMillis = System.currentTimeMillis();
        // GET requests use mapRequestData only in this log line; only the POST branch puts it in
        // the body.
        LD.i("url:" + url + ",mapRequestData:" + mapRequestData);
        String result;
        try {
            final String commonHeader = OKHttpUtils.getCommonHeader();
            com.squareup.okhttp.Request request;
            Response response = null;
            if (type == HTTP_TYPE.HTTP_POST) {
                FormEncodingBuilder builder = new FormEncodingBuilder();
                if (mapRequestData != null && mapRequestData.size() > 0) {
                    Iterator iterator = mapRequestData.keySet().iterator();
                    while (iterator.hasNext()) {
                        Object obj = iterator.next();
                        // Entries with null or empty values are left out of the form.
                        if (!TextUtils.isEmpty(mapRequestData.get(obj))) {
                            builder.add(String.valueOf(obj), mapRequestData.get(obj));
                        }
                    }
                }
                RequestBody formBody = builder.build();
                request = new com.squareup.okhttp.Request.Builder()
                        .url(url)
                        .addHeader("headerInfo", commonHeader)
                        .post(formBody)
                        .build();
            } else {
                request = new com.squareup.okhttp.Request
                        .Builder().url(url)
                        .addHeader("headerInfo", commonHeader)
                        .build();
            }
            // Only a non-2xx answer triggers another attempt; an IOException from execute leaves
            // the loop at once for the catch below. The loop always runs at least once, so
            // response is set afterwards.
            while (tempTimes < refreshTimes) {
                //发起请求
                tempTimes++;
                Call call = getOkHttpClient().newCall(request);
                response = call.execute();
                LD.i("第几次请求网络：" + tempTimes);
                if (response.isSuccessful()) {
                    break;
                }
                // The failed response's body is closed before the next attempt so its connection
                // can be released.
                response.body().close();
            }
            LD.i("response.code:" + response.code());
            // After three failing answers the last one decides, giving the error_service JSON.
            result = response.isSuccessful() ? response.body().string() : getErrorResult(error_service);
        } catch (IOException e) {
            // Network I/O failures map to error_http, any other exception to error_service.
            result = getErrorResult(error_http);
            e.printStackTrace();
        } catch (Exception e) {
            result = getErrorResult(error_service);
            e.printStackTrace();
        }
        long requestEndTimeMillis = System.currentTimeMillis();
        // Whole seconds by integer division, e.g. 2500 ms logs 2.
        long requestTimeSecond = (requestEndTimeMillis - requestStartTimeMillis) / 1000;
        LD.i("请求时间：" + requestTimeSecond);
        LD.i("result:" + result);
        Log.i("json", result);
        return result;
    }


    public static String getErrorResult(String msg) {
        // Example: getErrorResult("busy") returns a JSON object with status -1 and message "busy".
        return getHttpResult(-1, msg);
    }

    /**
     * 获取拦截器统一数据格式,json
     *
     * @param statusCode 未使用,status固定为-1
     * @param msg        错误信息
     * @return 格式化后的json
     */
    public static String getHttpResult(int statusCode, String msg) {
        Map<String, Object> httpMap = new HashMap<>();
        httpMap.put("status", -1);
        httpMap.put("message", msg);
        return new JSONObject(httpMap).toString();
    }


}
