/*
 * Posts a push token to the server along with the login auth, the channel type, the device
 * manufacturer and an ID key; the caller's IHttpRequest receives the response.
 */
package com.melvilia.zuan.utils.push.api;

import android.os.Build;

import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class PushApi {

    /**
     * 上传token
     * type: 推送类型，见PushConstants
     */
    public static void uploadToken(String token, int type, IHttpRequest iHttpRequest) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("token", token);
        // The type is sent as a decimal string, e.g. 3 becomes "3".
        map.put("type", type + "");
        map.put("device", Build.MANUFACTURER);
        map.put("idKey", IDKeyUtils.getIDkey(AppMelvilia.context));
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1093), iHttpRequest);
    }
}
