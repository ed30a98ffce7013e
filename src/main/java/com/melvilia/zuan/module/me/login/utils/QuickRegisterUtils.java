/*
 * Registers a new account in one step from the device's information and, when the server accepts
 * it, logs that account in and passes on any invite code from the install channel. quickRegister
 * turns ToolUploadBasic's device info into a request map, posts it, and on an OK response stores
 * the returned user in UserInfo with login type "5". It then tidies the channel invite and hands
 * it to requestInviteCode, which reads the auth value that initUser has just stored. Errors reach
 * the caller's callback unchanged.
 */
package com.melvilia.zuan.module.me.login.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.getmobileinfo.ToolUploadBasic;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

public class QuickRegisterUtils {

    //快速注册
    public static void quickRegister(final Context context, final IHttpRequest callback) {
        // The device info must be filled in first, because the next line parses deviceInfoMap's
        // string form into the map of strings that is posted.
        ToolUploadBasic.initDeviceInfoMap(context, "", "", "");
        Map<String, String> map = JSONUtils.getMap(ToolUploadBasic.deviceInfoMap.toString());
        Tools.addDkeyToRegister(context, map);
        // Adds the encryption flag with the RSA value, as every request in this package does.
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

        Log.i("json", "快速注册地址 = " + HttpUrl.getInstance().getUrl(1084));

        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1084), new IHttpRequest() {
            @Override
            public void onError(String e) {
                Log.i("json", "快速注册地址 错误 = " + e);

                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onSucess(String result) {

                Log.i("json", "快速注册地址 返回 = " + result);

                if (ToolJson.isResponseOK(result)){
                    Map<String, Object> resultMap = ToolJson.getMapByJson(result);
                    // The "data" object is handed to initUser as the logged-in user.
                    Map<String, Object> userMap = (Map<String, Object>) resultMap.get("data");
                    //快速注册成功后自动登录成功
                    userMap.put("loginType", "5");
                    UserInfo.getInstance().initUser(userMap);

                    // The literal text "null" counts as no invite, and every "YQM" is removed, so
                    // a channel value of "YQM123" is sent as "123".
                    String invite = ChannelUtil.getYQM(context);
                    if (!TextUtils.isEmpty(invite) && invite.equals("null")) {
                        invite = "";
                    }
                    if (!TextUtils.isEmpty(invite)) {
                        invite = invite.replace("YQM", "");
                    }
                    // The invite is sent only when the user has none yet; it is stored once the
                    // server accepts it.
                    if (!TextUtils.isEmpty(invite) && !UserInfo.getInstance().hasInvite()) {
                        requestInviteCode(invite);
                    }
                }

                // The caller gets the raw result for both OK and non-OK responses, after any login
                // work above has run.
                if (callback != null) {
                    callback.onSucess(result);
                }
            }
        });
    }

    /**
     * Posts the current user's auth together with the invite, so a user must already be set up in
     * UserInfo; nothing is reported back to the caller.
     */
    public static void requestInviteCode(final String invite) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("invite", invite);
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

        // A failed submission is ignored; an accepted one is stored.
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1023), new IHttpRequest() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onSucess(String result) {
                if (ToolJson.isResponseOK(result)) {
                    UserInfo.getInstance().setInvite(invite);
                }
            }
        });
    }
}
