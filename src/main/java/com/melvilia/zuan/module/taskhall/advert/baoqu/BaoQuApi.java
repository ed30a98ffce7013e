/*
 * Sends requests for a game's red-packet features: the packet configuration, the play time,
 * opening a packet and the packet status. Each method fills an ArrayMap with the current user's
 * uid and posts it to a URL that HttpUrl looks up by a numeric key. The response goes straight to
 * the caller's IHttpRequest. Three methods add the ENCRYPT entry set to ENCRYPT_RSA, and
 * reqRedStatus sends only the uid.
 */
package com.melvilia.zuan.module.taskhall.advert.baoqu;

import android.support.v4.util.ArrayMap;

import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

public class BaoQuApi {

    /**
     * 请求游戏的配置信息，获取随机下发的红包 点击次数要求和当日剩余领取次数 等信息。
     */
    public void reqLeftTime(String gameId,IHttpRequest listenner) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("uid", UserInfo.getInstance().getUid());
        map.put("gameid",gameId);
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1110), listenner);
    }

    /**
     * 上传游戏时长。
     */
    public void reqUploadPlayTime(String gameId, int playTime, IHttpRequest listenner) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("uid", UserInfo.getInstance().getUid());
        map.put("gameid", gameId);
        // Numbers are sent as decimal strings; for example, 90 becomes "90". clientstamp is the
        // device clock in milliseconds, not the server's time.
        map.put("times", playTime+"");
        map.put("clientstamp", ""+System.currentTimeMillis());
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1108), listenner);
    }

    public void reqOpenRedBag(String gameId, int clickAd, IHttpRequest listener) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("uid", UserInfo.getInstance().getUid());
        map.put("gameid", gameId);
        // clickAd is sent unchanged as "clickad"; this code does no range check on it.
        map.put("clickad", clickAd+"");
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1109), listener);
    }

    /**
     * This is the only request that carries no gameid and no ENCRYPT entry, so its status is per
     * user rather than per game.
     */
    public void reqRedStatus(IHttpRequest listener) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("uid", UserInfo.getInstance().getUid());
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1111), listener);
    }

}
