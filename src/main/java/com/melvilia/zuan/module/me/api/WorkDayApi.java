package com.melvilia.zuan.module.me.api;

import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class WorkDayApi {
    /**
     * Issues a GET with one fixed "date" value and hands the response straight to the caller's
     * callback.
     */
    public static void requestWorkDay(IHttpRequest iHttpRequest) {
        Map<String,String> map = new HashMap<>();
        map.put("date", "20180922");
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1103), iHttpRequest);
    }
}
