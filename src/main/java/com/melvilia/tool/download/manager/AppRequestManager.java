/*
 * Sends the download tool's HTTP requests: a generic JSON POST helper, a token request, download
 * statistics and first-install-time reports. post builds a JSON body, and when the params carry
 * the Constants.ENCRYPT key it replaces the body with the RSA-encrypted JSON under the key t. The
 * install-time report works with UploadInfoDbHelper: it resends a stored time when one is pending.
 * HttpRequestImpl then deletes that row when the server answers OK, or stores the time again on
 * any failure.
 */
package com.melvilia.tool.download.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.database.UploadInfoDbHelper;
import com.melvilia.tool.download.mode.AppInfo;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.melvilia.tool.encrypt.Encrypt_RAS;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.log.LD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppRequestManager {

    /**
     * post请求封装
     */
    public static void post(String url, Map<String, Object> params,
                            Callback.CommonCallback<String> callback) {
        // The passed map is changed in place: the ENCRYPT entry is removed, and for encrypted
        // calls all entries are replaced by t. A null map sends {}.
        RequestParams requestParams = new RequestParams(url);
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        String encrypt = null;
        String requestContent = null;
        // Example: {appid: 7} plus the ENCRYPT entry becomes the JSON {"appid":7}, which is
        // encrypted and sent as {"t": ciphertext}.
        if (params.containsKey(Constants.ENCRYPT)) {
            encrypt = String.valueOf(params.get(Constants.ENCRYPT));
            params.remove(Constants.ENCRYPT);
            if (params.size() != 0) {
                JSONObject object = null;
                try {
                    object = new JSONObject(params);
                    LD.i("xx", "json:" + object.toString());
                    requestContent =
                            Encrypt_RAS.getInstance().encryptByPublicKeyNew(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // When the flag was present, the plain params are always dropped. If encryption threw or
        // no other entry was given, requestContent stays null and the body is just {}.
        if (!TextUtils.isEmpty(encrypt)) {
            params.clear();
            if (!TextUtils.isEmpty(requestContent)) {
                params.put("t", requestContent);
            }
        }
        JSONObject jsonObject = new JSONObject(params);
        String content = jsonObject.toString();
        requestParams.setBodyContent(content);
        // The response and any error go straight to the caller's callback.
        x.http().post(requestParams, callback);
    }

    /**
     * Posts client credentials and, on success, stores the access_token field for userId through
     * SPManager. optString yields an empty string if the field is absent, and errors are ignored.
     */
    public static void requestToken(final Context context, final String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        post("token", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("json", "环信 token received");
                JSONObject jsonObject = ToolJson.formatJSONDataObject(result);
                String token = jsonObject.optString("access_token");
                SPManager.setHuanxinToken(context, userId, token);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Reports a download action for the app, and both callbacks ignore the reply. The categroy
     * argument is sent as genre, while the categroy parameter itself is always "0"; actionStatus
     * is sent as status.
     */
    public static void requestDownloadStatistics(Context context, AppInfo appInfo,
                                                 String categroy, String actionStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appInfo.getAppId());
        params.put("auth", ToolFile.getShare("auth", "", context,
                ToolShareParference.SHARE_FILE_NAME_LOGIN));
        params.put("name", ChannelUtil.getChannel(context));// 渠道名称
        params.put("expand", ChannelUtil.getStatId(context));// 渠道统计ID
        params.put("appname", appInfo.getName());// 应用名称
        params.put("packname", appInfo.getPackageName());// 应用包名
        params.put("categroy", "0");
        params.put("genre", categroy);
        params.put("device", ToolMobile.getDeviceKey(context));
        params.put("system", "Android" + Build.VERSION.RELEASE);
        // pages carries the runtime class name of the calling context, such as the concrete
        // Activity subclass.
        params.put("pages", context.getClass().getName());
        params.put("cdkey", ToolMobile.getCDKey(context));
        params.put("channelsid", ChannelUtil.getStatId(context));
        params.put("status", actionStatus);
        //获得key
        params.put("idkey", IDKeyUtils.getIDkey(context));
        // Adds the ENCRYPT entry set to ENCRYPT_RSA, the same key post() reads to switch to an
        // encrypted body. Here the map goes to ToolHttp.dopost instead.
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        String url = MelviliaTool.BASE_URL_API + "post/advstat.html";
        ToolHttp.dopost(params, url, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    /**
     * Convenience form that fills only id, package and name, and reports genre "5" with status
     * "2".
     */
    public static void requestDownloadStatistics(Context context, String appId,
                                                 String packageName, String appName) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(appId);// 应用ID
        appInfo.setPackageName(packageName);// 应用包名
        appInfo.setName(appName);// 应用名称
        requestDownloadStatistics(context, appInfo, "5", "2");
    }

    public static void requestFirstInstallTime(Context context, AppInfo appInfo,
                                               IHttpRequest callback) {
        requestFirstInstallTime(context, appInfo.getAppId(), appInfo.getPackageName(), callback);
    }

    /**
     * A pending row for appId means an earlier upload failed, so the stored time is resent
     * unchanged; otherwise the time is read from the installed package. Either way, the same time
     * is handed to HttpRequestImpl so it can be stored again on failure.
     */
    public static void requestFirstInstallTime(Context context, String appId,
                                               String packageName, IHttpRequest callback) {
        String time;
        // The lookup key is appId, the same key HttpRequestImpl uses when it saves or deletes the
        // row.
        boolean isFail = UploadInfoDbHelper.newInstance(context).isUploadTimeFail(appId);
        if (isFail) {
            time = UploadInfoDbHelper.newInstance(context).getFistTimeById(appId);
        } else {
            time = ToolsApp.getFirstInstallTime(context, packageName);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("auth", ToolFile.getShare("auth", "", context,
                ToolShareParference.SHARE_FILE_NAME_LOGIN));
        params.put("cdkey", ToolMobile.getCDKey(context));
        params.put("devickey", ToolMobile.getDeviceKey(context));
        params.put("idkey", IDKeyUtils.getIDkey(context));
        params.put("install_time", time);
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        String url = MelviliaTool.BASE_URL_API + "anothertask/userappinstall.html";
        // An Activity context uses the dopost overload that also takes the Activity, and any other
        // context uses the plain one. Both paths share the same HttpRequestImpl handling.
        if (context instanceof Activity) {
            Log.i("json", "上传第一次失败安装时间 = " + time);
            ToolHttp.dopost((Activity) context, params, url,
                    new HttpRequestImpl(context, appId, time, callback));
        } else {
            Log.i("json", "上传第一次安装时间 = " + time);
            ToolHttp.dopost(params, url, new HttpRequestImpl(context, appId, time, callback));

        }
    }

    /**
     * Wraps the caller's optional callback and keeps the pending-upload table in step with the
     * server's answer.
     */
    static class HttpRequestImpl implements IHttpRequest {
        IHttpRequest callback;
        Context context;
        String appId;
        String firstTime;

        public HttpRequestImpl(Context context, String appId, String firstTime,
                               IHttpRequest callback) {
            this.callback = callback;
            this.context = context;
            this.appId = appId;
            this.firstTime = firstTime;
        }

        @Override
        public void onSucess(String result) {
            // Only a reply that ToolJson.isResponseOK accepts clears the pending row. Any other
            // reply, even one delivered successfully, counts as a failure.
            if (ToolJson.isResponseOK(result)) {
                if (callback != null) {
                    callback.onSucess(result);
                }
                UploadInfoDbHelper.newInstance(context).deleteByAppId(appId);
            } else {
                if (callback != null) {
                    callback.onError(result);
                }
                // Saving the same firstTime keeps the first recorded value, so later retries
                // report the original time rather than a fresh one.
                UploadInfoDbHelper.newInstance(context).saveOrUpdate(appId, firstTime);
            }
        }

        @Override
        public void onError(String result) {
            if (callback != null) {
                callback.onError(result);
            }
            // Transport errors are handled like a rejected reply: the callback is notified, then
            // the time is stored for the next attempt.
            UploadInfoDbHelper.newInstance(context).saveOrUpdate(appId, firstTime);
        }
    }

}
