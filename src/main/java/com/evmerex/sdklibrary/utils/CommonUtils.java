/*
 * Keeps one process-wide message, written by handleExtMsg and read by getExtMsg, plus a string
 * emptiness test.
 */
package com.evmerex.sdklibrary.utils;

/**
 * 字符串判断，以及小程序返回 App 时带回的 extMsg。
 */
public class CommonUtils {
    private static String extMsg;

    public static boolean isEmpty(String s) {
        // The literal text "null" counts as empty, as do null and whitespace-only input.
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static void handleExtMsg(String msg) {
        extMsg = msg;
    }

    public static String getExtMsg() {
        return extMsg;
    }
}
