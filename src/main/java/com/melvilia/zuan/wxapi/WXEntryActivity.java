/*
 * Receives the WeChat SDK's result for a login request and then finishes. A successful SendAuth
 * response starts two chained GET requests: the code is exchanged for an access token and openid,
 * and those are used to fetch the user profile. The resulting ThirdUser, or a cancel or an error,
 * goes to the listener registered on the WeChat ThirdPlatform. Every failure along the chain ends
 * in listener.onError.
 */
package com.melvilia.zuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.share.ShareContent;
import com.melvilia.zuan.module.me.login.login.third.IPlatFormListener;
import com.melvilia.zuan.module.me.login.login.third.ThirdPlatform;
import com.melvilia.zuan.module.me.login.login.third.ThirdUser;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录的回调页面(微信要求放在 包名.wxapi 下): 用授权码换取用户信息, 交给ThirdPlatform的监听
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches to onReq or onResp on this class. If it throws on a bad intent,
        // the page closes instead of staying open and empty.
        wxApi = WXAPIFactory.createWXAPI(this, ShareContent.getWechatAppId(), false);
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the response being handled when this
        // page is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        final IPlatFormListener listener = ThirdPlatform.getPlatFram(ThirdPlatform.NAME_WX).getiPlatFormListener();
        // Responses that are not SendAuth, and the case of no registered listener, get no
        // callback; the page only finishes.
        if (listener != null && baseResp instanceof SendAuth.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                getUserInfo(((SendAuth.Resp) baseResp).code, listener);
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancleLogin();
            } else {
                listener.onError();
            }
        }
        // Finishes right after starting the requests. The callbacks use only the listener, not
        // this page's views, so the login completes after the page is gone.
        finish();
    }

    /**
     * 授权码 -> access_token和openid -> 昵称/头像/性别
     */
    private void getUserInfo(String code, final IPlatFormListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", ShareContent.getWechatAppId());
        params.put("secret", WX_APP_SECRET);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        ToolHttp.doget(params, "https://api.weixin.qq.com/sns/oauth2/access_token", new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                try {
                    JSONObject token = new JSONObject(result);
                    // getString throws when openid or access_token is missing, for example on an
                    // error reply, and the catch turns that into onError.
                    final String openid = token.getString("openid");
                    Map<String, String> infoParams = new HashMap<>();
                    infoParams.put("access_token", token.getString("access_token"));
                    infoParams.put("openid", openid);
                    ToolHttp.doget(infoParams, "https://api.weixin.qq.com/sns/userinfo", new IHttpRequest() {
                        @Override
                        public void onSucess(String info) {
                            try {
                                JSONObject json = new JSONObject(info);
                                ThirdUser user = new ThirdUser();
                                // unionid is preferred as the user id; when it is absent, the
                                // openid from the token step is used.
                                user.userid = json.optString("unionid", openid);
                                user.nickname = json.optString("nickname");
                                user.avatar = json.optString("headimgurl");
                                // A sex of 1 maps to "1"; 2, 0 or a missing value (which optInt
                                // reads as 0) all map to "2".
                                user.gender = json.optInt("sex") == 1 ? "1" : "2";
                                listener.onSucessLogin(user);
                            } catch (Exception e) {
                                listener.onError();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            listener.onError();
                        }
                    });
                } catch (Exception e) {
                    listener.onError();
                }
            }

            @Override
            public void onError(String error) {
                listener.onError();
            }
        });
    }
}
