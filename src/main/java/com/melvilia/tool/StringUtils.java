/*
 * Converts text to an int, trying integer parsing first and decimal parsing second, with 0 for
 * anything else.
 */
package com.melvilia.tool;

import android.text.TextUtils;

public class StringUtils {

    /**
     * 字符串转int, 空或无法解析时返回0
     */
    public static int praseToInt(String str) {
        if (TextUtils.isEmpty(str)) return 0;
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            try {
                // Falls back to a double, so "12.7" gives 12 by truncation; values beyond int
                // range saturate to Integer.MAX_VALUE or MIN_VALUE in the cast.
                return (int) Double.parseDouble(str.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }
}
