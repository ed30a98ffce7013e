package com.melvilia.zuan.module.me.api;

import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.utils.HttpUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WorkDayApi {
    /**
     * Issues a GET with today's date and hands the response straight to the caller's callback.
     */
    public static void requestWorkDay(IHttpRequest iHttpRequest) {
        Map<String,String> map = new HashMap<>();
        map.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1103), iHttpRequest);
    }
}
