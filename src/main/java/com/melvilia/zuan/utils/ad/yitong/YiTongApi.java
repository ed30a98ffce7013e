/*
 * Calls an ad network's HTTP API. getAppByPackageNames posts fixed developer, app and slot IDs, a
 * count of 100 and the package names from ToolsApp.getPackageNames. It then parses the response's
 * data field into YiTongTaskInfo objects and logs the list size. computeCost appends time, device,
 * network and user parameters to a server-supplied up_url and posts it. It forwards success or
 * error to the callback when that callback is non-null.
 */
package com.melvilia.zuan.utils.ad.yitong;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.Tools;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.Request;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.MD5;

public class YiTongApi {


    public void getAppByPackageNames(Context context, RequestCallback<String> requestCallback) {

        String packageName = ToolsApp.getPackageNames(context);
        ArrayMap<String, String> parameter = new ArrayMap<>();
        parameter.put("developerid", "YOUR_DEVELOPER_ID");
        parameter.put("appid", "YOUR_APP_ID");
        parameter.put("itemspaceid", "YOUR_ITEMSPACE_ID");
        parameter.put("count", "100");
        parameter.put("packagenames", packageName);
        Request.post(parameter, "http://www.ytadunion.com/ad/adapp/getapp2", new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("json", "testAD = "+result);
                try {
                    // Gson needs the TypeToken to keep the generic List type. Any exception from
                    // parsing or from the size log is caught and printed, so the log line never
                    // appears for bad data.
                    JSONObject jsonObject = JSONUtils.formatJSONObject(result);
                    Gson gasGson = new Gson();
                    List<YiTongTaskInfo> taskInfos = gasGson.fromJson(jsonObject.optString("data"), new TypeToken<List<YiTongTaskInfo>>() {
                    }.getType());
                    Log.i("json", "list size = "+taskInfos.size());


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }
        });
    }

    /**
     * 向成本API发起一次计费请求。
     *
     * @param showTimestamp  展示时间戳
     */
    public void computeCost(Context context,String upUrl,long showTimestamp, final RequestCallback<String> requestCallback) {
        // A null or empty upUrl shows a toast and returns without calling requestCallback, so the
        // caller gets neither success nor error.
        if (TextUtils.isEmpty(upUrl)){
            ToolDialog.ShowToast(context,"up_url is null");
            return;
        }
        StringBuffer url = new StringBuffer();
        url.append(upUrl);
        // Picks the separator so parameters join an existing query string or start a new one:
        // ".../cost?a=1" gets "&", ".../cost" gets "?".
        if (upUrl.contains("?")){
            url.append("&");
        }else {
            url.append("?");
        }
        String imei = ToolMobile.getIMEI(context);
        // The request time in milliseconds, separate from showTimestamp. It feeds both the
        // timestamp parameter and log_id, the MD5 of imei followed by this value, so log_id
        // differs on each request.
        long timestamp = System.currentTimeMillis();
        // Values are appended as they are, with no URL encoding, so a user agent containing spaces
        // or "&" goes into the query unchanged.
        url.append("timestamp=").append(timestamp)
                .append("&show_timestamp=").append(showTimestamp)
                .append("&network=").append(ToolsApp.getCurrentNetType(context))
                .append("&resolution=").append(Tools.getScreenWidth(context)).append("x").append(Tools.getScreenHeight(context))
                .append("&imei=").append(imei)
                .append("&brand=").append(Build.BRAND)
                .append("&model=").append(Build.MODEL)
                .append("&user_agent=").append(ToolsApp.getUserAgent(context))
                .append("&imsi=").append(ToolMobile.getImsi(context))
                .append("&os_version=").append(Build.VERSION.SDK_INT)
                .append("&clienttype=").append("client")
                .append("&cuid=").append(UserInfo.getInstance().getUid())
                .append("&log_id=").append(MD5.md5(imei+timestamp))
                .append("&user_ip=").append(ToolMobile.getPhoneIp());
        // Success and error from the post are passed through unchanged, and a null callback just
        // drops them.
        Request.post(url.toString(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (requestCallback!=null){
                    requestCallback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (requestCallback!=null){
                    requestCallback.onError(throwable,isOnCallback);
                }
            }
        });

    }


}
