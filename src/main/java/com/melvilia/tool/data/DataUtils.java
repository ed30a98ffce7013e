/*
 * Formats times for display relative to today, with ToolData doing the parsing and formatting.
 */
package com.melvilia.tool.data;

import com.melvilia.tool.ToolData;

import java.util.Calendar;
import java.util.Date;

public class DataUtils {

    /**
     * 今天的日期 yyyy-MM-dd
     */
    public static String formatyyyyMMdd() {
        return ToolData.date2Str(new Date(), "yyyy-MM-dd");
    }

    /**
     * 列表时间: 今天 HH:mm, 昨天 HH:mm, 其余 yyyy-MM-dd HH:mm; 无法解析时原样返回
     */
    public static String formatTime(String time) {
        Date date = ToolData.parse(time);
        // Input that cannot be parsed is shown as given, and null becomes "".
        if (date == null) return time == null ? "" : time;
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        String hm = ToolData.date2Str(date, "HH:mm");
        if (sameDay(day, today)) return "今天 " + hm;
        // Moving today back one day also works across a year boundary, since Calendar rolls the
        // first day of a year back to the last day of the previous one.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, today)) return "昨天 " + hm;
        return ToolData.date2Str(date, "yyyy-MM-dd HH:mm");
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Two moments fall on the same calendar day when both year and day-of-year match in the
        // default time zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
