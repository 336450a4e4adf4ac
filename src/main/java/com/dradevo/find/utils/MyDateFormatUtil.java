/*
 * Converts millisecond durations into zero-padded clock strings or parts, and formats or reformats
 * calendar dates with SimpleDateFormat in the default time zone. The duration helpers divide by
 * 1,000, 60,000 and 3,600,000 ms and drop any remainder. Each date helper builds its own formatter
 * on every call, so no formatter is shared between threads. getFormattedDateTime uses isToday to
 * pick a shorter label for timestamps from the current day.
 */
package com.dradevo.find.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDateFormatUtil {
    /**
     * Splits ms into whole hours, then minutes, then seconds, and drops leftover milliseconds:
     * 3,725,000 gives 1 h, 2 min and 5 s, so "01:02:05". Hours are not capped, so 100 hours or
     * more prints three digits.
     */
    public static String getHours(long ms) {
        //秒
        long ss = 1000;
        long mi = ss * 60;
        long hh = mi * 60;

        long hour = ms / hh;
        long minute = (ms - hour * hh) / mi;
        long second = (ms - hour * hh - minute * mi) / ss;

        String strHour = hour < 10 ? ("0" + hour) : ("" + hour);//小时
        String strMinute = minute < 10 ? ("0" + minute) : ("" + minute);//分钟
        String strSecond = second < 10 ? ("0" + second) : ("" + second);//秒

        return strHour + ":" + strMinute + ":" + strSecond;
    }
    /**
     * Minutes are not folded into hours: 3,725,000 ms gives 62 minutes and 5 seconds, so "62:05".
     */
    public static String getHours2(long ms) {
        //秒
        long ss = 1000;
        long mi = ss * 60;

        long minute = ms / mi ;
        long second = (ms - minute * mi) / ss;

        String strMinute = minute < 10 ? ("0" + minute) : ("" + minute);//分钟
        String strSecond = second < 10 ? ("0" + second) : ("" + second);//秒

        return strMinute + ":" + strSecond;
    }
    /**
     * Total whole minutes padded to two digits; paired with getSecString it yields an mm:ss
     * display.
     */
    public static String getMinString(long ms){
        //秒
        long ss = 1000L;
        long mi = ss * 60L;

        long minute = ms / mi;
        return minute < 10 ? ("0" + minute) : ("" + minute);//分钟
    }
    public static int getMin(long ms){
        //秒
        long ss = 1000L;
        long mi = ss * 60L;

        long minute = ms / mi;
        return (int) minute;
    }

    /**
     * Seconds left after removing whole minutes, so 0 to 59 for non-negative input: 125,000 ms
     * gives 2 minutes and 5 seconds, so 5.
     */
    public static int getSec(long ms){
        //秒
        long ss = 1000L;
        long mi = ss * 60L;
        long minute = ms / mi;
        long second = (ms - minute * mi) / ss;
        return (int)second;
    }
    public static String getSecString(long ms){
        //秒
        long ss = 1000L;
        long mi = ss * 60L;
        long minute = ms / mi;
        long second = (ms - minute * mi) / ss;
        return second < 10 ? ("0" + second) : ("" + second);//秒
    }


    /**
     * Hours are truncated, except that a positive duration under one hour reports 1: 1 ms gives
     * "1小时", 5,400,000 ms gives "1小时", and 0 gives "0小时".
     */
    public static String getOnlyHours(long ms){
        //秒
        long ss = 1000L;
        long mi = ss * 60L;
        long hh = mi * 60L;
        long hour = ms / hh;
        String strHour = ("" + (ms > 0 && hour == 0 ? hour + 1 : hour));//小时
        return strHour +"小时";
    }

    public static String getOnlySecond(long ms){
        // Whole seconds, truncated: 1,999 ms gives "1s".
        return  ms/1000+"s";
    }

    public static String getDateTime(long ms) {
        String format = "yyyy-MM-dd";
        return getFormatDateTime(new Date(ms), format);
    }

    public static String getDateTime(long ms, String format) {
        return getFormatDateTime(new Date(ms), format);
    }

    public static String getFormatDateTime(Date date, String formatPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        return sdf.format(date);
    }

    /**
     * Formats an instant, not a duration, in the default time zone, so whole hours fall away:
     * 3,725,000 gives "02:05" where the zone offset is a whole number of hours.
     */
    public static String time(long timeMs) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMs);
        return sdf.format(c.getTime());
    }

    /**
     * Compares only the calendar-day strings of now and of date in the default zone, so the time
     * of day is ignored.
     */
    public static boolean isToday(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date()).equals(simpleDateFormat.format(date));
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss input. A timestamp from today becomes "今天 HH:mm", any other day
     * becomes "MM-dd HH:mm" without the year, and empty or unparseable input gives "".
     */
    public static String getFormattedDateTime(String dateTime) {
        if(TextUtils.isEmpty(dateTime)){
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfToday = new SimpleDateFormat("HH:mm");
        SimpleDateFormat fms = new SimpleDateFormat("MM-dd HH:mm");
        try {
            Date date = sdf.parse(dateTime);
            if (isToday(date)) {
                return "今天"+" "+sdfToday.format(date);
            }
            return fms.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike getFormattedDateTime, empty or unparseable input is returned unchanged. A successful
     * parse only drops the seconds.
     */
    public static String getFormattedDateTime2(String dateTime) {
        if(TextUtils.isEmpty(dateTime)){
            return dateTime;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fms = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = sdf.parse(dateTime);
            return fms.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }
}
