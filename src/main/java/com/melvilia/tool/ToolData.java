/*
 * Formats and parses dates with SimpleDateFormat in the China locale. parse accepts numeric
 * timestamps or date strings and feeds formatyyyyMMdd and DataUtils. secondToTime splits a
 * duration into days, hours, minutes and seconds, which getCountTimeString turns into a countdown
 * label colored through ToolSpan.
 */
package com.melvilia.tool;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、时间格式化
 */
public class ToolData {

    public static String date2Str(Date date, String format) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads.
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    public static String getFormatTime(String format) {
        return date2Str(new Date(), format);
    }

    public static String getFormatTime(long timeMillis, String format) {
        return date2Str(new Date(timeMillis), format);
    }

    /**
     * @param timeMillis 毫秒数字符串
     */
    public static String getFormatDate(String timeMillis, String format) {
        try {
            // Any exception, including a NumberFormatException or the NullPointerException from a
            // null argument, yields "".
            return getFormatTime(Long.parseLong(timeMillis.trim()), format);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 把时间(秒级时间戳或 yyyy-MM-dd HH:mm:ss)转成 yyyy-MM-dd
     */
    public static String formatyyyyMMdd(String time) {
        Date date = parse(time);
        return date == null ? "" : date2Str(date, "yyyy-MM-dd");
    }

    /**
     * 秒级时间戳(10位)、毫秒时间戳(13位)或 yyyy-MM-dd HH:mm:ss 转成Date, 无法解析返回null
     */
    public static Date parse(String time) {
        if (TextUtils.isEmpty(time)) return null;
        time = time.trim();
        try {
            if (time.matches("\\d+")) {
                long t = Long.parseLong(time);
                // Digit strings of up to 10 characters are taken as seconds, longer ones as
                // milliseconds: "1000" becomes 1000000 ms.
                return new Date(time.length() <= 10 ? t * 1000 : t);
            }
            // Strings longer than 10 characters use the date-time pattern, shorter ones the
            // date-only pattern; a parse failure returns null.
            String pattern = time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 秒数拆成 {天, 时, 分, 秒}
     */
    public static long[] secondToTime(long second) {
        // Example: 93784 seconds gives 1 day with 7384 left, 2 hours with 184 left, 3 minutes and
        // 4 seconds, so {1, 2, 3, 4}.
        long days = second / 86400;
        second = second % 86400;
        long hours = second / 3600;
        second = second % 3600;
        long minutes = second / 60;
        second = second % 60;
        return new long[]{days, hours, minutes, second};
    }

    /**
     * 开始倒计时文字, 如 "2天3小时后开始", 数字用橙色
     */
    public static SpannableString getCountTimeString(int seconds, Context context) {
        long[] t = secondToTime(seconds);
        String time;
        // Only the largest nonzero unit and the one after it are shown; 93784 seconds gives days
        // and hours and drops minutes and seconds.
        if (t[0] > 0) {
            time = t[0] + "天" + t[1] + "小时";
        } else if (t[1] > 0) {
            time = t[1] + "小时" + t[2] + "分钟";
        } else if (t[2] > 0) {
            time = t[2] + "分钟" + t[3] + "秒";
        } else {
            time = t[3] + "秒";
        }
        SpannableString span = new SpannableString(time + "后开始");
        // Only the time part is colored, because the span ends at time.length(), before the fixed
        // suffix.
        return ToolSpan.addForeColorSpan(span, 0, time.length(), context.getResources().getColor(R.color.tool_orange));
    }
}
