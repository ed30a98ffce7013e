/*
 * Returns the OAID stored under "oaid" when it is not empty. Otherwise it returns the MD5 of
 * getCDKey plus getDeviceKey, which stays the same while the stored cdkey is kept.
 */
package com.melvilia.tool.getmobileinfo;

import android.content.Context;
import android.text.TextUtils;

import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.encrypt.Encrpty_MD5;

/**
 * 设备身份码: 有OAID(AppMelvilia 取到后存为 "oaid")时用OAID, 否则由本机唯一码和设备码算出
 */
public class IDKeyUtils {

    public static String getIDkey(Context context) {
        String oaid = SPManager.getValue(context, "oaid", "");
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return Encrpty_MD5.getMd5(ToolMobile.getCDKey(context) + ToolMobile.getDeviceKey(context));
    }
}
