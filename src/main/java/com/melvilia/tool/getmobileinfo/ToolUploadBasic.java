/*
 * Holds the device description last built by initDeviceInfoMap in the static deviceInfoMap, which
 * the registration and device-info uploads read. Each call builds a fresh JSONObject from
 * ToolMobile, IDKeyUtils, build details and app details. Only after filling it does the call swap
 * it in, so a reader never sees this call's object half filled. The map stays empty until the
 * first call, so callers must call initDeviceInfoMap before reading it.
 */
package com.melvilia.tool.getmobileinfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.melvilia.tool.Tools;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.channel.ChannelUtil;

import org.json.JSONObject;

/**
 * 手机基本信息, 快速注册和手机信息上传都用它
 */
public class ToolUploadBasic {

    /**
     * Starts empty and is only ever replaced whole, never changed in place.
     */
    public static JSONObject deviceInfoMap = new JSONObject();

    /**
     * @param uid       当前用户, 未登录为""
     * @param longitude 经度, 没有为""
     * @param latitude  纬度, 没有为""
     */
    public static void initDeviceInfoMap(Context context, String uid, String longitude, String latitude) {
        JSONObject map = new JSONObject();
        // If a put throws, the keys already added stay, and that partial map is still published
        // below.
        try {
            // A null uid is sent as "" so the key is always present.
            map.put("uid", uid == null ? "" : uid);
            map.put("cdkey", ToolMobile.getCDKey(context));
            map.put("devickey", ToolMobile.getDeviceKey(context));
            map.put("idkey", IDKeyUtils.getIDkey(context));
            map.put("imei", ToolMobile.getIMEI(context));
            map.put("imsi", ToolMobile.getImsi(context));
            map.put("phonename", ToolMobile.getPhoneName());
            map.put("brand", Build.BRAND);
            map.put("system", "Android" + Build.VERSION.RELEASE);
            map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            map.put("resolution", ToolMobile.getScreenWidth(context) + "x" + ToolMobile.getScreenHeight(context));
            map.put("nettype", ToolsApp.getCurrentNetType(context));
            map.put("packname", context.getPackageName());
            map.put("vername", Tools.getVersionName(context));
            map.put("vercode", Tools.getVersionCode(context));
            map.put("channel", ChannelUtil.getChannel(context));
            map.put("statid", ChannelUtil.getStatId(context));
            // Location keys are left out when empty, instead of being sent as "".
            if (!TextUtils.isEmpty(longitude)) map.put("longitude", longitude);
            if (!TextUtils.isEmpty(latitude)) map.put("latitude", latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned only after filling, so the previous map stays visible until this point.
        deviceInfoMap = map;
    }
}
