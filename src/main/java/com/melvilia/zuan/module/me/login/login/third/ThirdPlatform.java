/*
 * Runs QQ or WeChat sign-in through the Tencent SDKs behind a lazily created singleton. Callers
 * call getPlatFram with a name, set a listener, then call doLogin; the name lives in a static
 * field that every getPlatFram call overwrites. WeChat login only sends an auth request. QQ login
 * opens the SDK login with uiListener, then on completion fetches the QQ profile over HTTP, builds
 * a ThirdUser and hands it to the listener. destoryPlatform clears the name and listener and drops
 * the singleton, so the SDK clients are rebuilt on the next use.
 */
package com.melvilia.zuan.module.me.login.login.third;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.share.ShareContent;
import com.melvilia.zuan.base.AppMelvilia;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPlatform {
    /**
     * The NAME values are what getPlatFram takes and doLogin compares against; the TYPE values
     * equal LoginUtils' QQ and WX login types.
     */
    public static String NAME_WX = "wx";
    public static String NAME_QQ = "qq";
    public static String TYPE_WX = "3";
    public static String TYPE_QQ = "1";

    private static ThirdPlatform thirdPlatform;
    /**
     * Static, so it is shared by any instance and replaced on every getPlatFram call, including
     * the calls inside the QQ callbacks below.
     */
    private static String nameThis = "";
    /**
     * Created on the first QQLogin and reused for as long as this instance lives.
     */
    private Tencent mTencent;
    private IWXAPI iwxapi;
    /**
     * Held per instance, so it is lost when destoryPlatform drops the singleton.
     */
    private IPlatFormListener iPlatFormListener;

    private ThirdPlatform() {
    }

    // DCL方式单例
    public static ThirdPlatform getPlatFram(String fromName) {
        // Stored before the instance check, so an existing singleton switches platforms;
        // getPlatFram("qq") makes the next doLogin run QQLogin.
        nameThis = fromName;
        if (thirdPlatform == null) {
            synchronized (ThirdPlatform.class) {
                if (thirdPlatform == null) {
                    thirdPlatform = new ThirdPlatform();
                }
            }
        }
        return thirdPlatform;
    }

    /**
     * After this, the next getPlatFram builds a new instance with no listener, Tencent client or
     * WX API.
     */
    public void destoryPlatform() {
        nameThis = "";
        iPlatFormListener = null;
        thirdPlatform = null;
    }

    public IPlatFormListener getiPlatFormListener() {
        return iPlatFormListener;
    }

    public void setiPlatFormListener(IPlatFormListener iPlatFormListener) {
        this.iPlatFormListener = iPlatFormListener;
    }

    /**
     * An empty or unrecognized name makes this do nothing. The activity is used only by the QQ
     * path.
     */
    public void doLogin(Activity activity) {
        if (TextUtils.isEmpty(nameThis)) {
            return;
        }
        if (nameThis.equals(NAME_WX)) {
            WXLogin();
        } else if (nameThis.equals(NAME_QQ)) {
            QQLogin(activity);
        }
    }

    /**
     * True only when the most recent getPlatFram call passed "qq".
     */
    public boolean isForQQLogin() {
        if (!TextUtils.isEmpty(nameThis) && nameThis.equals(NAME_QQ)) {
            return true;
        } else {
            return false;
        }
    }

    private void QQLogin(Activity activity) {
        if (mTencent == null) {
            // The Tencent client is created once per instance; any earlier session is cleared
            // before login opens.
            mTencent = Tencent.createInstance(ShareContent.QQ_AppId, AppMelvilia.context);
        }
        // Only a null result from createInstance falls through to the listener's onError.
        if (mTencent != null) {
            if (mTencent.isSessionValid()) {
                mTencent.logout(activity);
            }
            // The outcome arrives in uiListener, not in this method.
            mTencent.login(activity, "all", uiListener);
            return;
        }
        if (iPlatFormListener != null) {
            iPlatFormListener.onError();
        }
    }

    private void WXLogin() {
        // The API object is created and registered once per instance, with the same app id for
        // both calls.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(AppMelvilia.context, ShareContent.getWechatAppId(), true);
            iwxapi.registerApp(ShareContent.getWechatAppId());
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; state is the fixed string "none".
        req.scope = "snsapi_userinfo";
        req.state = "none";
        iwxapi.sendReq(req);
    }

    /**
     * Each callback looks up the listener through getPlatFram when it fires, so it reaches the
     * current singleton's listener rather than one captured at login time.
     */
    public IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(final Object response) {
            LD.i("onComplete:" + response);
            //qq登陆授权成功，获取token
            try {
                // The SDK response is parsed as JSON text. openid is kept final so the nested
                // profile callback can set it as the user id.
                JSONObject jsonObject = new JSONObject(response.toString());
                final String openId = jsonObject.optString("openid");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", jsonObject.optString("access_token"));
                params.put("openid", openId);
                params.put("oauth_consumer_key", ShareContent.QQ_AppId);

                // A second request fetches the profile using the token, the openid and the app id.
                ToolHttp.doget(params, "https://openmobile.qq.com/user/get_user_info", new IHttpRequest() {
                    @Override
                    public void onSucess(String string) {
                        try {

                            JSONObject jsonObject1 = new JSONObject(string);
                            // A "ret" of "0" marks success; any other value, a parse failure or a
                            // request error goes to onError.
                            if (jsonObject1.optString("ret").equals("0")) {
                                ThirdUser thirdUser = new ThirdUser();
                                thirdUser.userid = openId;
                                thirdUser.nickname = jsonObject1.optString("nickname");
                                thirdUser.gender = jsonObject1.optString("gender");
                                // Only the exact value "男" maps to "1"; any other value, empty
                                // included, becomes "2".
                                if (!TextUtils.isEmpty(thirdUser.gender) && thirdUser.gender.equals("男")) {
                                    thirdUser.gender = "1";
                                } else {
                                    thirdUser.gender = "2";
                                }
                                Log.i("json", "openId = " + openId);
                                // Prefers figureurl_qq_2 and falls back to figureurl_qq_1 when it
                                // is empty.
                                thirdUser.avatar = jsonObject1.optString("figureurl_qq_2");
                                if (TextUtils.isEmpty(thirdUser.avatar)) {
                                    thirdUser.avatar = jsonObject1.optString("figureurl_qq_1");
                                }
                                // Going through getPlatFram(NAME_QQ) also sets the stored name
                                // back to "qq".
                                getPlatFram(NAME_QQ).getiPlatFormListener().onSucessLogin(thirdUser);
                            } else {
                                // The error and cancel paths call getPlatFram(NAME_WX), which sets
                                // the stored name to "wx", so isForQQLogin returns false
                                // afterwards.
                                getPlatFram(NAME_WX).getiPlatFormListener().onError();
                            }
                        } catch (Exception e) {
                            getPlatFram(NAME_WX).getiPlatFormListener().onError();
                        }
                    }

                    @Override
                    public void onError(String string) {
                        getPlatFram(NAME_WX).getiPlatFormListener().onError();
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(UiError uiError) {
            getPlatFram(NAME_WX).getiPlatFormListener().onError();
            LD.i("onError:" + uiError);
        }

        @Override
        public void onCancel() {
            // A user cancel in the QQ login UI reaches the listener as onCancleLogin.
            getPlatFram(NAME_WX).getiPlatFormListener().onCancleLogin();
            LD.i("onCancel:");
        }
    };
}
