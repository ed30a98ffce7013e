/*
 * Entry points that start an AsyncHttpPost; the Activity overload also shows a loading dialog
 * while the request runs.
 */
package com.melvilia.tool.httpasync;

import android.app.Activity;

import java.util.Map;

public class ToolHttp {

    public static void dopost(Map<String ,String> map, String url, IHttpRequest httpResult){
        new AsyncHttpPost(map, url,httpResult)
                .execute();
    }

    public static void dopost(Activity context, Map<String ,String> map, String url, IHttpRequest httpResult){
        new AsyncHttpPost(map, url, httpResult, context).execute();
    }
}
