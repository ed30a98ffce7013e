/*
 * Static entry points that start AsyncHttpPost or AsyncHttpGet tasks on one shared thread pool.
 * The Activity overloads pass the Activity into the task, which AsyncHttpPost uses for its loading
 * dialog. The other overloads start the task without one. doHtml first folds the parameters into
 * the path as /key/value segments ending in ".html". It then hands the task an emptied parameter
 * map.
 */
package com.melvilia.tool.http;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 封装sdk中所有请求
 */
public class ToolHttp {


    /**
     * Shared by every task started here; it has no capacity bound.
     */
    public static BlockingQueue<Runnable> queue = new LinkedBlockingDeque<>();
    /**
     * Because the queue never refuses a task, the executor does not add threads past the core 10,
     * so at most 10 requests run at once and the rest wait in order. The 1-second keep-alive
     * applies only to threads above the core size.
     */
    public static ThreadPoolExecutor exec = new ThreadPoolExecutor(
            10,
            256,
            1,
            TimeUnit.SECONDS,
            queue
    );

    /**
     * 发送post请求
     *
     * @param paramsMap  请求参数map
     * @param url        请求地址
     * @param httpResult 请求结果回调监听器
     */
    public static void dopost(Map<String, String> paramsMap, String url, IHttpRequest httpResult) {
        AsyncHttpPost httpPost = new AsyncHttpPost(paramsMap, url, httpResult);
        // The map is also passed as the execute argument, though AsyncHttpPost reads its own field
        // instead.
        httpPost.executeOnExecutor(exec, paramsMap);
    }

    /**
     * 发送post请求
     *
     * @param paramsMap  请求参数map
     * @param url        请求地址
     * @param httpResult 请求结果回调监听器
     * @param context    当前上下文
     */
    public static void dopost(Activity context, Map<String, String> paramsMap, String url, IHttpRequest httpResult) {
        AsyncHttpPost httpPost = new AsyncHttpPost(paramsMap, url, httpResult, context);
        httpPost.executeOnExecutor(exec, paramsMap);
    }


    /**
     * 发送get请求
     */
    public static void doget(Map<String, String> paramsMap, String url, IHttpRequest httpResult) {
        AsyncHttpGet getRequest = new AsyncHttpGet(paramsMap, url, httpResult);
        getRequest.executeOnExecutor(exec, paramsMap);
    }

    /**
     * 发送get请求
     *
     * @param context    当前上下文
     */
    public static void doget(Activity context, Map<String, String> paramsMap, String url, IHttpRequest httpResult) {
        AsyncHttpGet getRequest = new AsyncHttpGet(context, paramsMap, url, httpResult);
        getRequest.executeOnExecutor(exec, paramsMap);
    }


    /**
     * 把参数拼成 /key/value 形式的html地址后发送get请求
     */
    public static void doHtml(Map<String, String> paramsMap, String url, IHttpRequest httpResult) {
        if (TextUtils.isEmpty(url)) return;
        // Example: "news/list.html" with {page=2} becomes "news/list/page/2.html"; only values are
        // URL-encoded, keys go in as given, and segment order follows the map's iteration order.
        if (url.endsWith(".html")) url = url.substring(0, url.length() - ".html".length());
        if (paramsMap == null)
            paramsMap = new HashMap<>();
        String urlResult = new String(url);
        for (String paramsKey : paramsMap.keySet()) {
            urlResult += "/" + paramsKey + "/" + Uri.encode(paramsMap.get(paramsKey));
        }
        urlResult = urlResult + ".html";
        // This empties the caller's map too, and the task receives that same empty map.
        paramsMap.clear();
        AsyncHttpGet getRequest = new AsyncHttpGet(paramsMap, urlResult, httpResult);
        getRequest.executeOnExecutor(exec, paramsMap);
    }

    /**
     * 把参数拼成 /key/value 形式的html地址后发送get请求
     */
    public static void doHtml(Activity context, Map<String, String> paramsMap, String url, IHttpRequest httpResult) {
        if (TextUtils.isEmpty(url)) return;
        // Same steps as the overload above, but the Activity is passed to the task.
        if (url.endsWith(".html")) url = url.substring(0, url.length() - ".html".length());
        if (paramsMap == null)
            paramsMap = new HashMap<>();
        String urlResult = new String(url);
        for (String paramsKey : paramsMap.keySet()) {
            urlResult += "/" + paramsKey + "/" + Uri.encode(paramsMap.get(paramsKey));
        }
        urlResult = urlResult + ".html";
        paramsMap.clear();
        AsyncHttpGet getRequest = new AsyncHttpGet(context, paramsMap, urlResult, httpResult);
        getRequest.executeOnExecutor(exec, paramsMap);
    }

}
