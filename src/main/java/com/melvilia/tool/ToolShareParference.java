/*
 * Wraps SharedPreferences over private-mode files, named by the constants or by the caller;
 * overloads without a file name use the default file. Writes use commit, so each save blocks the
 * calling thread until the write finishes.
 */
package com.melvilia.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写, 默认文件与登录、应用时长文件
 */
public class ToolShareParference {

    public static final String SHARE_FILE_NAME = "melvilia_tool_share";
    public static final String SHARE_FILE_NAME_LOGIN = "melvilia_tool_share_login";
    public static final String SHARE_FILE_NAME_APPTIME = "melvilia_tool_share_apptime";

    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static String getShare(String key, String defaultValue, Context context) {
        return getShare(key, defaultValue, SHARE_FILE_NAME, context);
    }

    /**
     * A key saved as a long in the same file makes getString throw ClassCastException, so values
     * must be read with the type they were saved with.
     */
    public static String getShare(String key, String defaultValue, String spName, Context context) {
        return sp(context, spName).getString(key, defaultValue);
    }

    /**
     * 与上面相同, 参数顺序不同
     */
    public static String getShare(String key, String defaultValue, Context context, String spName) {
        return getShare(key, defaultValue, spName, context);
    }

    /**
     * Reads with getLong, so the key must have been written through the long overload of
     * saveShare.
     */
    public static long getShare(String key, long defaultValue, String spName, Context context) {
        return sp(context, spName).getLong(key, defaultValue);
    }

    public static void saveShare(String key, String value, Context context) {
        saveShare(key, value, SHARE_FILE_NAME, context);
    }

    public static void saveShare(String key, String value, String spName, Context context) {
        sp(context, spName).edit().putString(key, value).commit();
    }

    public static void saveShare(String key, long value, String spName, Context context) {
        sp(context, spName).edit().putLong(key, value).commit();
    }

    /**
     * Removes every key in the named file only; the other files are left as they are.
     */
    public static void clearShare(String spName, Context context) {
        sp(context, spName).edit().clear().commit();
    }
}
