/*
 * Sends a login or account-binding request and turns the server reply into ILoginView callbacks.
 * doLogin picks the endpoint by login type, adds device keys to the caller's map and posts it. On
 * status 0 it stores the returned user data. A binding then saves the third-party id and finishes.
 * A new login records the sign-in, refreshes the wallet, uploads device info and any first-time
 * third-party avatar, and submits the channel invite code before calling onSucessDoFinish. Whether
 * the call is a login or a binding depends on UserInfo's login state when doLogin starts.
 */
package com.melvilia.zuan.module.me.login.login.bean;

import android.app.Activity;
import android.text.TextUtils;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.OkRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.stat.UmengUtils;
import com.melvilia.zuan.module.me.login.utils.UserHeadUtils;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginUtils {
    // 登陆方式 0:手机号登陆，-1:没有登陆，1:QQ，2:新浪，3:微信
    public static final String LOGIN_TYPE_UNLOGIN = "-1";
    public static final String LOGIN_TYPE = "0";
    public static final String LOGIN_TYPE_QQ = "1";
    public static final String LOGIN_TYPE_SINA = "2";
    /**
     * The values "1" and "3" equal ThirdPlatform.TYPE_QQ and TYPE_WX, so those constants can be
     * passed here directly.
     */
    public static final String LOGIN_TYPE_WX = "3";

    /**
     * mapLogin must not be null, and the method adds keys to the caller's own map. All results
     * arrive later through iLoginView.
     */
    public static void doLogin(final Activity context, HashMap<String, String> mapLogin, final ILoginView iLoginView, final String loginType) {
        // An empty or "-1" type returns before any request, so the view gets neither a success nor
        // an error callback.
        if (TextUtils.isEmpty(loginType)||loginType.equals(LOGIN_TYPE_UNLOGIN)){
            return;
        }
        //是否登陆还是绑定
        final boolean isLoginOrBangding=!UserInfo.getInstance().isLogin();
        //获取登陆接口地址
        String loginUrl="";
        // Only type "0" uses endpoint key 1010; every other type, third-party or unknown, goes to
        // 1017.
        if (loginType.equals(LOGIN_TYPE)) {
            loginUrl=HttpUrl.getInstance().getUrl(1010);
        } else {
            loginUrl=HttpUrl.getInstance().getUrl(1017);
        }
        //获取他三方登陆头像
        String avatar_local = "";
        // Read before the device keys are added. A missing "avatar" leaves an empty string, which
        // is later passed to the first-login avatar upload.
        if (mapLogin.containsKey("avatar")) {
            avatar_local = mapLogin.get("avatar");
        }
        // These keys go into the posted map, so the server receives them along with the caller's
        // fields.
        mapLogin.put("idkey", IDKeyUtils.getIDkey(context));
        Tools.addDkeyToRegister(context,mapLogin);

        //登陆成功头像地址
        final String finalAvatar = avatar_local;
        // onSucess handles any body that arrives, including one with a non-zero status; onError
        // covers failed requests.
        ToolHttp.dopost(context, mapLogin,loginUrl , new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                try {
                    //快登，json解析
                    Map map = ToolJson.getMapByJson(json);
                    // A missing or non-numeric status throws here, and the outer catch reports it
                    // as error_service.
                    int status = Integer.valueOf(map.get(Constants.RESULT_STATUS).toString().trim());
                    if (status == 0) {
                        // data must be a Map; a missing or differently shaped value throws on put
                        // and ends in the catch below.
                        Map dataMap = (Map) map.get("data");
                        // Added so initUser receives the sign-in type with the rest of the user
                        // data; a binding keeps the type the user signed in with.
                        dataMap.put("loginType", isLoginOrBangding ? loginType : UserInfo.getInstance().getLoginType());
                        //保存用户信息
                        UserInfo.getInstance().initUser(dataMap);
                        //登陆成功还是绑定成功
                        if (!isLoginOrBangding){
                            // This branch runs when a user was already logged in at call time. The
                            // flag is captured before the request, so the branch follows the state
                            // at the start of doLogin.
                            ToolDialog.ShowToast(context, "绑定成功");
                            //绑定成功保持微信id(QQ绑定保存QQ id),修改头像可用
                            if (mapLogin.containsKey("userid")) {
                                // Only the QQ type stores userid as the QQ id; every other type
                                // stores it as the wx id. For example, type "3" with userid "abc"
                                // gives setWx_id("abc").
                                if (LOGIN_TYPE_QQ.equals(loginType)) {
                                    UserInfo.getInstance().setQq_id(mapLogin.get("userid").toString());
                                } else {
                                    UserInfo.getInstance().setWx_id(mapLogin.get("userid").toString());
                                }
                            }
                            // A binding ends here and skips the wallet, device-info and invite
                            // steps.
                            iLoginView.onSucessDoFinish();
                        }else {
                            ToolDialog.ShowToast(context, "登录成功");
                            //登陆成功，快登
                            UmengUtils.onProfileSignInByLoginType(loginType, UserInfo.getInstance().getUid());
                            //开始一个默认的钱包读取
                            ToolUpdateMoney.getInstall();
                            ToolUpdateMoney.getMoney(null);

                            //快登，登陆成功后 上传用户信息
                            ToolMobile.uploadMobileInfoInThread(context, UserInfo.getInstance().getUid());
                            //快登,如果是第三方登录
                            if(dataMap.containsKey("thirdlogin_first")){
                                //快登,只有第一次使用第三方登录后，新注册的账号,且没有头像,就上传第三方的头像
                                if(dataMap.get("thirdlogin_first").equals("0")){
                                    //快登，第一次使用第三方登录，上传第三方的头像
                                    UserHeadUtils.UploadUserHeadByFirstThirdLogin(context,finalAvatar);
                                }
                            }

                            //快登,登陆成功后绑定邀请码
                            if (!UserInfo.getInstance().hasInvite()) {//没有邀请码
                                // The invite step only runs when the account has no invite yet;
                                // every path below ends in onSucessDoFinish.
                                String yqm = ChannelUtil.getYQM(context);
                                // The literal text "null" is treated like no code at all.
                                if (!TextUtils.isEmpty(yqm) && yqm.equals("null")) {
                                    yqm = "";
                                }
                                if (!TextUtils.isEmpty(yqm)) {
                                    // Strips the prefix, e.g. "YQM8842" becomes "8842". A code
                                    // that is only "YQM" becomes empty and skips the request.
                                    yqm = yqm.replace("YQM", "");
                                }
                                if (!TextUtils.isEmpty(yqm)) {
                                    final String finalYqm = yqm.replace("YQM", "");
                                    Map<String, String> inviteMap = new HashMap<>();
                                    inviteMap.put("auth", UserInfo.getInstance().getAuth());
                                    inviteMap.put("invite", finalYqm);
                                    inviteMap.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
                                    ToolHttp.dopost(context, inviteMap, HttpUrl.getInstance().getUrl(1023), new IHttpRequest() {
                                        @Override
                                        public void onSucess(String json) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(json);
                                                // optInt returns 0 when status is absent or not
                                                // numeric, so such a reply still stores the invite.
                                                int status_yqm = jsonObject.optInt("status");
                                                if (status_yqm == 0) {
                                                    UserInfo.getInstance().setInvite(finalYqm);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // Runs after both success and parse errors, so the
                                                // view finishes even if the invite is rejected.
                                                iLoginView.onSucessDoFinish();
                                            }
                                        }

                                        @Override
                                        public void onError(String errorString) {
                                            // A failed invite request still finishes the login,
                                            // because the user is already signed in.
                                            iLoginView.onSucessDoFinish();
                                        }
                                    });
                                    //异步上传邀请码
                                } else {
                                    iLoginView.onSucessDoFinish();
                                }
                            } else {
                                iLoginView.onSucessDoFinish();
                            }
                        }
                    } else {
                        // A non-zero status passes the server's message through. A missing message
                        // field throws and falls to the catch with error_service instead.
                        iLoginView.onLoiginEroor(JSONUtils.getStatus(json), map.get(Constants.RESULT_MESSAGE).toString());
                    }
                } catch (Exception e) {
                    // This catches anything thrown in the success path, including after a success
                    // toast, so the view can get an error after login data was stored.
                    iLoginView.onLoiginEroor(JSONUtils.getStatus(json), OkRequest.error_service);
                }
            }

            @Override
            public void onError(String errorString) {
                // On a transport failure, the error text serves as both the status source and the
                // message.
                iLoginView.onLoiginEroor(JSONUtils.getStatus(errorString), errorString);
            }
        });
    }
}
