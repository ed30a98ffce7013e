/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings into short Chinese relative labels, and adds small date and
 * hour helpers. formatTime first compares the elapsed milliseconds to now, then compares calendar
 * days against today, yesterday and the day before. formatTime1 does only the day comparison. A
 * parse failure leaves the input string as the result.
 */
package com.melvilia.zuan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateFormatUtils {
    public static String getDefaultformatTime(String time){
        Map<String,Object> map =formatTime(time);
        // Returns only the label and drops the "type" entry.
        return map.get("time").toString();
    }
    public static Map<String,Object> formatTime(String time){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = "";
        String yesterdayStr = "";
        String beforeYesterdayStr = "";
        Calendar c = Calendar.getInstance();
        // Type 0 marks a label for under an hour ago; 1 covers every other case, a parse failure
        // included.
        int type = 1;//使用默认的时间
        //判断是否为今天
        try{
            Date t = df.parse(time);
            String date=sdf.format(t);
            Date tt=c.getTime();
            today=sdf.format(tt);

            // The calendar steps back one day twice from now, and each step is cut to its date
            // alone.
            c.add(Calendar.DAY_OF_MONTH, -1);
            Date y = c.getTime();
            yesterdayStr=sdf.format(y);

            c.add(Calendar.DAY_OF_MONTH, -1);
            Date by=c.getTime();
            beforeYesterdayStr=sdf.format(by);
            // Holds milliseconds, not seconds; a timestamp in the future gives a negative value
            // and lands in "刚刚".
            long seconds = tt.getTime()-t.getTime();
            if(seconds<60000){
                type=0;//一分钟内的时间
                time="刚刚";
            }else if(seconds<3600000){//时间戳相差小于一小时
                // Example: 150 000 ms gives 150 s, then 2 minutes by truncating division, so
                // "2分钟前".
                long minute = toMinutes(seconds);
                if(minute<=0){
                    minute = 1;
                }
                time=(minute)+"分钟前";
                type=0;
            }else if(today.equals(date)){
                time="今天";
            }else if(yesterdayStr.equals(date)){
                time="昨天";
            }else if(beforeYesterdayStr.equals(date)){
                time="前天";
            }else{
                time=date;
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        Map<String,Object> map =new HashMap<>();
        map.put("time",time);
        map.put("type",type);
        return map;
    }
    /**
     * Does the same day labelling as formatTime without the minute labels, and returns the string
     * alone.
     */
    public static String formatTime1(String time){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = "";
        String yesterdayStr = "";
        String beforeYesterdayStr = "";
        Calendar c = Calendar.getInstance();
        //判断是否为今天
        try{
            Date t = df.parse(time);
            String date=sdf.format(t);
            Date tt=c.getTime();
            today=sdf.format(tt);

            c.add(Calendar.DAY_OF_MONTH, -1);
            Date y = c.getTime();
            yesterdayStr=sdf.format(y);

            c.add(Calendar.DAY_OF_MONTH, -1);
            Date by=c.getTime();
            beforeYesterdayStr=sdf.format(by);
            if(today.equals(date)){
                time="今天";
            }else if(yesterdayStr.equals(date)){
                time="昨天";
            }else if(beforeYesterdayStr.equals(date)){
                time="前天";
            }else{
                time=date;
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        return time;
    }
    /**
     * Each step divides with truncation, so partial units are dropped.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }
    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 365L;
    }

    public static String formatTodayToyyyyMMdd(){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.format(new Date());

    }

    /**
     * Compares the hour of day with both ends inclusive: start 9 and end 17 is true from 09:00
     * through 17:59.
     */
    public static boolean isCurrentTimeAtRange(int start, int end){
        Calendar calendar  = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if(hour>=start&&hour<=end){
            return true;
        }
        return false;
    }

    /**
     * Example: 3725 gives minute 62 % 60 = 2 and second 5, so "02:05"; whole hours do not appear.
     */
    public static String secondToTime(long time) {
        String timeStr = null;
        long minute = 0;
        long second = 0;
        try {
            minute = (time / 60) % 60;

            second = time % 60;

            timeStr = String.format("%02d:%02d",minute,second);

        } catch (Exception e) {
            e.printStackTrace();

            timeStr = time+"";

        }
        return timeStr;
    }

}
