/*
 * Fetches tokens and task lists from the SDK server and turns list replies into AdData objects.
 * Each request URL carries a signed query built by auth. List URLs also carry the token that the
 * AdManager singleton holds at the moment the call runs. Replies pass through callback wrappers
 * into parseList, which returns the list and also indexes every task that has an id into the
 * AdManager maps. Later download and install reports look tasks up in those maps.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.util.AdUtils;
import com.drabevia.sdk.mdsdk.util.CryptoUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 向 SDK 服务器请求 token 与任务列表；列表返回 {code, msg, data:[AdData]}，code 为 0 成功。
 * 列表里的任务记入 AdManager，供打开、下载与安装上报按 id / 包名查找。
 */
final class AdRequestManager implements AdRequester {

    AdRequestManager() {
    }

    /**
     * Builds the signed query from the stored app and user ids and the current time in
     * milliseconds; the sign is the digest of the query with cid appended again. Example: cid a1,
     * cuid u9 and time 1000 give cid=a1&cuid=u9&time=1000, signed over cid=a1&cuid=u9&time=1000a1.
     * Ids missing from preferences become empty strings.
     */
    private static String auth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.configKey, Context.MODE_PRIVATE);
        String cid = prefs.getString(AppConstants.appIdKey, "");
        String cuid = prefs.getString(AppConstants.userIdKey, "");
        long time = System.currentTimeMillis();
        String query = "cid=" + cid + "&cuid=" + cuid + "&time=" + time;
        return query + "&sign=" + CryptoUtils.digest(query + cid);
    }

    /**
     * The time and sign are recomputed on every call, so each list URL carries a fresh auth query
     * after the token.
     */
    private static String listUrl(Activity activity, String path) {
        return AppConstants.getBaseUrl() + path + "?token=" + AdManager.getInstance(activity).token + "&" + auth(activity);
    }

    /**
     * Uploads the IMEI only when it is non-empty and differs from the stored one. A token is
     * requested every time, even when the IMEI is empty and the imei parameter is left blank.
     */
    @Override
    public void uploadImeiIfChanged(Activity activity, CommonCallBack task) {
        SharedPreferences prefs = activity.getSharedPreferences(AppConstants.configKey, Context.MODE_PRIVATE);
        String imei = AdUtils.getImei(activity);
        if (!TextUtils.isEmpty(imei) && !imei.equals(prefs.getString(AppConstants.imeiKey, ""))) {
            AdUtils.sendRequest(AppConstants.getBaseUrl() + "imei", auth(activity) + "&imei=" + imei, new NoOpCallBack(this));
            // The new IMEI is stored as soon as the upload is queued, without waiting for its
            // result, so the next call will not send it again.
            AdUtils.putPreference(activity, AppConstants.configKey, AppConstants.imeiKey, imei);
        }
        AdUtils.httpGet(AppConstants.getBaseUrl() + "token?" + auth(activity) + "&imei=" + imei, new TokenCallBack(this, activity, task));
    }

    @Override
    public void getAdList(Activity activity, GetAdListListener listener) {
        // The three GetAdListListener calls share ListHandler and differ only in the path and the
        // extra query parameters.
        AdUtils.httpGet(listUrl(activity, "wakeup"), new ApiResultCallBack(this, new ListHandler(activity, listener)));
    }

    @Override
    public void getAdListByStatus(Activity activity, GetAdListListener listener, int type, int status) {
        AdUtils.httpGet(listUrl(activity, "wechat") + "&type=" + type + "&status=" + status,
                new ApiResultCallBack(this, new ListHandler(activity, listener)));
    }

    @Override
    public void getAdListPaged(Activity activity, GetAdListListener listener, int category, int pageNo, int size) {
        AdUtils.httpGet(listUrl(activity, "list") + "&category=" + category + "&page=" + pageNo + "&size=" + size,
                new ApiResultCallBack(this, new ListHandler(activity, listener)));
    }

    @Override
    public void getCplList(Activity activity, final GetCplListListener listener) {
        final AdManager manager = AdManager.getInstance(activity);
        // Unlike ListHandler, this reports an empty list as success, because GetCplListListener
        // has no empty callback.
        AdUtils.httpGet(listUrl(activity, "cpl"), new ApiResponseCallBack(this, new HandlerCallbackBase() {
            @Override
            public void onTaskFailed() {
                listener.onLoadAdFailure();
            }

            @Override
            public void onTaskSucceeded(AdResponse response) {
                List<AdData> list = parseList(manager, response.getBody());
                if (list == null) {
                    listener.onLoadAdFailure();
                } else {
                    listener.onLoadAdSuccess(list);
                }
            }
        }));
    }

    /** 解析任务列表并记入 AdManager；返回 null 表示失败。 */
    static List<AdData> parseList(AdManager manager, String body) {
        // An exception from malformed JSON or from Gson ends in null, the same signal as a
        // non-zero code.
        try {
            JSONObject json = new JSONObject(body);
            // A missing code reads as -1 and so counts as failure.
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray data = json.optJSONArray("data");
            // A reply with code 0 but no data array counts as an empty list and leaves the
            // AdManager maps untouched.
            if (data == null) {
                return new ArrayList<>();
            }
            List<AdData> list = new ArrayList<>(Arrays.asList(new Gson().fromJson(data.toString(), AdData[].class)));
            for (AdData ad : list) {
                // Tasks without an id stay in the returned list but are not indexed.
                if (ad.getId() == null) {
                    continue;
                }
                // A duplicate id overwrites the earlier entry, and a package name shared by two
                // tasks ends up mapped to the later id.
                manager.getAdDataMap().put(ad.getId(), ad);
                manager.getPendingAds().put(ad.getId(), ad);
                if (!TextUtils.isEmpty(ad.getPackage_name())) {
                    manager.getPackageAppIds().put(ad.getPackage_name(), ad.getId());
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps parseList's three outcomes to the listener: null to failure, an empty list to
     * onAdEmpty, anything else to success.
     */
    private static final class ListHandler extends HandlerCallbackBase {
        private final AdManager manager;
        private final GetAdListListener listener;

        ListHandler(Activity activity, GetAdListListener listener) {
            this.manager = AdManager.getInstance(activity);
            this.listener = listener;
        }

        @Override
        public void onTaskFailed() {
            listener.onLoadAdFailure();
        }

        @Override
        public void onTaskSucceeded(AdResponse response) {
            List<AdData> list = parseList(manager, response.getBody());
            if (list == null) {
                listener.onLoadAdFailure();
            } else if (list.isEmpty()) {
                listener.onAdEmpty();
            } else {
                listener.onLoadAdSuccess(list);
            }
        }
    }
}
