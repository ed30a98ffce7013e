/*
 * Saves the list page address, the user token and the app code in private preferences that the
 * list activity reads, and opens that activity on demand. initAd has to run before initAdList for
 * the page to have its parameters.
 */
package com.zy.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zy.phone.sdk.SDKActivityNoDisplay;

/**
 * 积分墙初始化与打开。列表页地址由宿主以系统属性 zyphone.applist_url 设置。
 */
public class SDKInit {
    public static final String PREFS = "zy_phone_sdk";

    public static void initAd(Activity activity, String appCode, String userId) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Null ids are saved as empty strings. commit writes synchronously, so the values are on
        // disk before initAdList can start the list page.
        prefs.edit().putString("applist_url", System.getProperty("zyphone.applist_url", ""))
                .putString("Token", userId == null ? "" : userId)
                .putString("AppCode", appCode == null ? "" : appCode)
                .commit();
    }

    public static void initAdList(Activity activity) {
        activity.startActivity(new Intent(activity, SDKActivityNoDisplay.class));
    }
}
