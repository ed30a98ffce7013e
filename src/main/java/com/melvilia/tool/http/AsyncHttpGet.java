/*
 * Runs a GET on an AsyncTask using the params map, url and callback given to the constructor. When
 * an Activity is passed, a loading dialog shows while the request runs. doInBackground appends the
 * non-empty params to the url as a query and calls OkRequest.doHttp. onPostExecute dismisses the
 * dialog and gives the raw result first to the static onIntercept hook, then to the callback's
 * onSucess. This class calls only onSucess.
 */
package com.melvilia.tool.http;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.log.LD;

import java.util.Map;

/**
 * 在后台发送get请求, 参数拼到地址的查询串里; 结果在主线程返回。
 */
public class AsyncHttpGet extends AsyncTask<Map<String, String>, Void, String> {

    private IHttpRequest httpResult;
    private Map<String, String> map;
    private String url;
    private Activity context;
    /**
     * Static, so one hook sees the results of every instance. Setting it again replaces the
     * previous hook.
     */
    public static OnIntercept onIntercept;

    public AsyncHttpGet(Map<String, String> dataMap, String urlString, IHttpRequest result) {
        map = dataMap;
        url = urlString;
        httpResult = result;
    }

    public AsyncHttpGet(Activity context, Map<String, String> dataMap, String urlString, IHttpRequest result) {
        this(dataMap, urlString, result);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // The isFinishing check avoids showing a dialog on an activity that is closing.
        if (context != null && !context.isFinishing())
            ToolDialog.showLoadingDialog(context, "加载中...");
    }

    @Override
    protected String doInBackground(Map<String, String>... params) {
        long timestart = System.currentTimeMillis();
        String result = OkRequest.doHttp(getUrlWithParams(url, map), null, OkRequest.HTTP_TYPE.HTTP_GET);
        LD.i("xx", "请求时间：" + (System.currentTimeMillis() - timestart));
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (context != null && !context.isFinishing()) {
            ToolDialog.dismissDialog();
        }
        // With no callback, the intercept hook is skipped too.
        if (httpResult != null) {
            if (onIntercept != null) {
                onIntercept.onIntercept(result);
            }
            httpResult.onSucess(result);
        }
    }

    /**
     * 把参数编码后拼到地址后面, 空值不带
     */
    static String getUrlWithParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) return url;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // null and "" values are skipped, and the rest are percent-encoded. A url ending in
            // ?a=1 with b = "x y" and c = "" gains &b=x%20y and no c.
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    public static void setOnIntercept(OnIntercept intercept) {
        onIntercept = intercept;
    }
}
