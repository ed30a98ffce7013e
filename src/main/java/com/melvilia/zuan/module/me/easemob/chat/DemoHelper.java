/*
 * Lazily created singleton that asks the server to register or log in a chat account for another
 * user. It sends the caller's auth, the target uid and a type. The caller's callback gets the raw
 * body on an OK response, the server's message otherwise, and the transport error string on
 * failure.
 */
package com.melvilia.zuan.module.me.easemob.chat;

import com.melvilia.tool.ToolJson;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信(IM)帮助类:聊天前为对方注册或登录环信账号(1067),返回的 uuid 是其 IM 账号
 */
public class DemoHelper {
    private static DemoHelper instance;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 注册或登录环信账号
     *
     * @param uid  对方用户ID
     * @param type 1 聊天
     */
    public void registerEaseAccountOrLogin(String uid, int type, final IHttpRequest callback) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("uid", uid);
        map.put("type", "" + type);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(HttpUrl.REGISTER_EASE_ACCOUNT_URL), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                // An OK response is passed on as-is; for any other response only the server's
                // message reaches onError.
                if (ToolJson.isResponseOK(result)) {
                    callback.onSucess(result);
                } else {
                    callback.onError(ToolJson.getResponseMessage(result));
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }
}
