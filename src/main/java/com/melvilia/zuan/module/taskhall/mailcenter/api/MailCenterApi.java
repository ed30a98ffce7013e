/*
 * Builds the request parameters for the mail center's server calls and hands each request to
 * ToolHttp.dopost, with the caller's IHttpRequest receiving the reply. Every request carries the
 * logged-in user's auth from UserInfo. Each takes its URL from HttpUrl by a fixed numeric key. The
 * two red-dot calls also send the device idKey from IDKeyUtils, which is why they need a Context.
 */
package com.melvilia.zuan.module.taskhall.mailcenter.api;

import android.content.Context;

import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class MailCenterApi {

    /**
     * 红点状态
     *
     * @param context   上下文
     * @param requester 处理接口
     */
    public static void requestRedCircle(Context context, IHttpRequest requester) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("idKey", IDKeyUtils.getIDkey(context));
        String url = HttpUrl.getInstance().getUrl(1094);
        ToolHttp.dopost(map, url, requester);
    }

    /**
     * 意见反馈列表
     *
     * @param page      页码
     * @param requester 处理接口
     */
    public static void requestFeedbackList(int page, IHttpRequest requester) {
        Map<String, String> map = new HashMap<>();
        // The page number is sent as its decimal string, so 2 becomes "2", because the parameter
        // map holds only strings.
        map.put("page", page + "");
        map.put("auth", UserInfo.getInstance().getAuth());
        String url = HttpUrl.getInstance().getUrl(1095);
        ToolHttp.dopost(map, url, requester);
    }

    /**
     * 更新红点状态
     *
     * @param context   上下文
     * @param type      消息类型
     * @param requester 处理接口
     */
    public static void requestUpdateRedTime(Context context, String type, IHttpRequest requester) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        // Names the message type whose red-dot state is updated and is passed to the server
        // unchanged.
        map.put("type", type);
        map.put("idKey", IDKeyUtils.getIDkey(context));
        String url = HttpUrl.getInstance().getUrl(1096);
        ToolHttp.dopost(map, url, requester);
    }
}
