/*
 * Reads and writes app settings in one private SharedPreferences file. Three getValue overloads
 * and three saveValue overloads wrap getInt, getString and getBoolean and the matching put calls,
 * and each named getter or setter binds one key constant and its default to them. Every write
 * calls commit, so it reaches storage synchronously on the calling thread before returning.
 * putValue is another name for the String saveValue. A key must be read with the same type it was
 * written with, since SharedPreferences stores the value's type with it.
 */
package com.melvilia.tool.download.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置与杂项数据, 全部保存在同一个 SharedPreferences 文件里
 */
public class SPManager {

    /**
     * Name passed to getSharedPreferences; changing it starts from an empty store and leaves
     * earlier settings behind.
     */
    private static final String SP_NAME = "download_manager_setting";

    private static final String KEY_MAX_NUM = "max_num";
    private static final String KEY_TIME_CLOCK_TYPE = "time_clock_type";
    private static final String KEY_QQ_GROUP_NUM = "qq_group_num";
    private static final String KEY_QQ_GROUP_KEY = "qq_group_key";
    private static final String KEY_VERSION_CIRCLE = "version_circle";
    private static final String KEY_SHOW_ACTIVITY_RED = "show_activity_red";
    private static final String KEY_3G_NET_WARNING = "3g_net_warning";
    private static final String KEY_AUTO_INSTALL = "auto_install";
    private static final String KEY_CHAT_MESSAGE_TIPS = "chat_message_tips";
    private static final String KEY_DELETE_APK = "delete_apk";
    private static final String KEY_GUIDE_ACTIVITY_START = "guide_activity_start";
    private static final String KEY_INSTALL_TIPS = "install_tips";
    private static final String KEY_PUSH_MESSAGE = "push_message";
    private static final String KEY_SHOUTU_TASK_TIPS_CLOSE = "shoutu_task_tips_close";
    private static final String KEY_SHOW_ANIM = "show_anim";
    /**
     * Prefix only: setHuanxinToken appends the uid, so each uid gets its own key.
     */
    private static final String KEY_HUANXIN_TOKEN = "huanxin_token_";

    /**
     * Looks the file up on every call instead of caching it; MODE_PRIVATE limits access to this
     * app.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Int reads through this overload default to 0 when the key is absent.
     */
    public static int getValue(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static String getValue(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    /**
     * commit blocks until the write finishes, and its boolean result is dropped by all three
     * saveValue overloads.
     */
    public static void saveValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static void saveValue(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void saveValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static void putValue(Context context, String key, String value) {
        saveValue(context, key, value);
    }

    /** 同时下载的最大个数 "1"~"3" */
    public static String getMaxNum(Context context) {
        // Stored as a String, not an int, so callers parse it; "2" is returned when the key was
        // never set.
        return getValue(context, KEY_MAX_NUM, "2");
    }

    public static void setMaxNum(Context context, String num) {
        saveValue(context, KEY_MAX_NUM, num);
    }

    /** 计时方式 "0" 原来的方式, "1" 新方式 */
    public static String getTimeClockType(Context context) {
        // "0" is returned when the key was never set.
        return getValue(context, KEY_TIME_CLOCK_TYPE, "0");
    }

    public static void setTimeClockType(Context context, String type) {
        saveValue(context, KEY_TIME_CLOCK_TYPE, type);
    }

    public static String getQQGroupNum(Context context) {
        // Empty string when unset, so callers test for emptiness rather than for null.
        return getValue(context, KEY_QQ_GROUP_NUM, "");
    }

    public static String getQQGroupKey(Context context) {
        return getValue(context, KEY_QQ_GROUP_KEY, "");
    }

    public static String getVersionCircle(Context context) {
        return getValue(context, KEY_VERSION_CIRCLE, "");
    }

    /** 活动红点 1 显示, 0 已看过 */
    public static int getShowActivityRed(Context context) {
        // Reads directly with default 1, unlike getValue(int), which would give 0, so the red dot
        // shows until 0 is saved.
        return sp(context).getInt(KEY_SHOW_ACTIVITY_RED, 1);
    }

    public static void setIsShowActivityRed(Context context, int show) {
        saveValue(context, KEY_SHOW_ACTIVITY_RED, show);
    }

    public static boolean is3GNetWarning(Context context) {
        // Defaults to true, so the warning is on until turned off.
        return getValue(context, KEY_3G_NET_WARNING, true);
    }

    public static void set3GNetWarning(Context context, boolean value) {
        saveValue(context, KEY_3G_NET_WARNING, value);
    }

    public static boolean isAutoInstall(Context context) {
        // Defaults to false, so automatic install is off until turned on.
        return getValue(context, KEY_AUTO_INSTALL, false);
    }

    public static void setAutoInstall(Context context, boolean value) {
        saveValue(context, KEY_AUTO_INSTALL, value);
    }

    public static boolean isChatMessageTips(Context context) {
        return getValue(context, KEY_CHAT_MESSAGE_TIPS, true);
    }

    public static void setChatMessageTips(Context context, boolean value) {
        saveValue(context, KEY_CHAT_MESSAGE_TIPS, value);
    }

    public static boolean isDeleteApk(Context context) {
        return getValue(context, KEY_DELETE_APK, true);
    }

    public static void setDeleteApk(Context context, boolean value) {
        saveValue(context, KEY_DELETE_APK, value);
    }

    public static boolean isGuideActivityStart(Context context) {
        return getValue(context, KEY_GUIDE_ACTIVITY_START, false);
    }

    public static void setIsGuideActivityStart(Context context, boolean value) {
        saveValue(context, KEY_GUIDE_ACTIVITY_START, value);
    }

    public static boolean isInstallTips(Context context) {
        return getValue(context, KEY_INSTALL_TIPS, true);
    }

    public static void setInstallTips(Context context, boolean value) {
        saveValue(context, KEY_INSTALL_TIPS, value);
    }

    public static boolean isPushMessage(Context context) {
        return getValue(context, KEY_PUSH_MESSAGE, true);
    }

    public static void setPushMessage(Context context, boolean value) {
        saveValue(context, KEY_PUSH_MESSAGE, value);
    }

    public static boolean isShoutuTaskTipsColse(Context context) {
        return getValue(context, KEY_SHOUTU_TASK_TIPS_CLOSE, false);
    }

    public static void setShoutuTaskTipsColse(Context context, boolean value) {
        saveValue(context, KEY_SHOUTU_TASK_TIPS_CLOSE, value);
    }

    public static boolean isShowAnim(Context context) {
        return getValue(context, KEY_SHOW_ANIM, true);
    }

    public static void setShowAnim(Context context, boolean value) {
        saveValue(context, KEY_SHOW_ANIM, value);
    }

    public static void setHuanxinToken(Context context, String uid, String token) {
        // With uid "42" the key becomes huanxin_token_42; a null uid gives the suffix "null"
        // through string concatenation.
        saveValue(context, KEY_HUANXIN_TOKEN + uid, token);
    }
}
