/*
 * Static request helpers for the red-packet and task screens. Each helper builds a form map
 * holding the auth token, adds any call-specific fields, and sends it with ToolHttp.dopost to a
 * URL that HttpUrl looks up by numeric key. Results arrive through the caller's IHttpRequest
 * callback.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive.api;

import android.app.Activity;

import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动API
 */
public class NoviceExclusiveApi {

    // 获取当前红包状态
    public static void requestRedPacketsStatus(String auth, IHttpRequest request) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", auth);
        // The red-packet status and open-red-packet calls add this encryption entry; the ranking
        // and task-list calls do not.
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1089), request);
    }

    // 开红包
    public static void requestOpenRed(Activity activity, String auth, int type, IHttpRequest request) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", auth);
        // The type is sent as a decimal string, e.g. 2 becomes "2".
        map.put("type", "" + type);
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // Only this helper uses the dopost overload that takes an Activity.
        ToolHttp.dopost(activity, map, HttpUrl.getInstance().getUrl(1090), request);
    }

    /**
     * 请求榜单
     */
    public static void requestFlipperList(String auth, IHttpRequest request) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", auth);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1091), request);
    }

    /**
     * 请求任务列表
     */
    public static void requestTaskList(String auth, IHttpRequest request) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", auth);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1092), request);
    }
}
