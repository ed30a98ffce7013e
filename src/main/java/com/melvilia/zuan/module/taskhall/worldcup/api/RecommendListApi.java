/*
 * Posts the current user's auth value and the page number, as a string, to the URL HttpUrl returns
 * for 1082, and reports the outcome through the given IHttpRequest.
 */
package com.melvilia.zuan.module.taskhall.worldcup.api;

import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class RecommendListApi {


    public void requestRecommendList(int page, IHttpRequest request){
        Map map = new HashMap();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("page", page + "");
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1082), request);
    }
}
