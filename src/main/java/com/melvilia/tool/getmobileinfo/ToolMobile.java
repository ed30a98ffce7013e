/*
 * Collects device details: two ids built from ANDROID_ID, the telephony ids, the first IPv4
 * address, screen size and dp conversion. cdkey is made once with a random part and then saved;
 * the device key is recomputed on each call. uploadMobileInfoInThread gathers all of these through
 * ToolUploadBasic.initDeviceInfoMap, adds the login auth and posts them. After an OK response it
 * stores the uid, so later calls for that same uid return early.
 */
package com.melvilia.tool.getmobileinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.encrypt.Encrpty_MD5;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * 手机信息: 设备标识、屏幕、IP, 以及登录后上传手机信息
 */
public class ToolMobile {

    /**
     * 本机唯一码: 第一次生成后保存, 以后不变
     */
    public static String getCDKey(Context context) {
        String cdkey = ToolShareParference.getShare("cdkey", "", context);
        if (TextUtils.isEmpty(cdkey)) {
            // The random UUID makes the key differ between installs even when ANDROID_ID is empty
            // or shared. Saving it makes every later call return the same value.
            cdkey = Encrpty_MD5.getMd5(getAndroidId(context) + UUID.randomUUID().toString());
            ToolShareParference.saveShare("cdkey", cdkey, context);
        }
        return cdkey;
    }

    /**
     * 由 ANDROID_ID 和机型得出的设备码
     */
    public static String getDeviceKey(Context context) {
        // Not stored, unlike cdkey. With no ANDROID_ID this is just the MD5 of manufacturer plus
        // model, the same for every device of that model.
        return Encrpty_MD5.getMd5(getAndroidId(context) + Build.MANUFACTURER + Build.MODEL);
    }

    private static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // null is mapped to "" so the concatenations above never contain the text "null".
        return id == null ? "" : id;
    }

    /**
     * IMEI, 无权限或取不到时返回""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // The catch covers a missing phone permission and any other failure, both giving "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本机IPv4地址(非回环), 没有时返回""
     */
    public static String getPhoneIp() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, so which
            // network wins depends on that order. A null enumeration throws inside the try and
            // gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPhoneName() {
        return Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(int dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 每个账号上传一次手机信息; 成功后记下uid, ToolFile.setUploadDeveiceDefault 可重置
     */
    public static void uploadMobileInfoInThread(final Context context, final String uid) {
        // Skips when uid is empty, or when it equals the uid stored after the last successful
        // upload.
        if (TextUtils.isEmpty(uid) || uid.equals(ToolFile.getShare("isuploadappinfo_uid", Constants.FALSE, context))) {
            return;
        }
        // Must run before the next line, which reads the shared static deviceInfoMap this call
        // replaces. No location is passed.
        ToolUploadBasic.initDeviceInfoMap(context, uid, "", "");
        Map<String, String> params = JSONUtils.getMap(ToolUploadBasic.deviceInfoMap.toString());
        params.put("auth", ToolFile.getShare("auth", "", context, ToolShareParference.SHARE_FILE_NAME_LOGIN));
        // Sets the same Constants.ENCRYPT entry that ToolTJ sets for its upload.
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(params, MelviliaTool.BASE_URL_API + "post/mobileinfo.html", new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if (JSONUtils.isResponseOK(result)) {
                    // The uid is stored only when isResponseOK accepts the response. An error or a
                    // rejected response stores nothing, so the next call posts again.
                    ToolFile.saveShare("isuploadappinfo_uid", uid, context);
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }
}
