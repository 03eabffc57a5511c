/*
 * Turns a past moment into a short Chinese relative-time label. It measures the milliseconds
 * elapsed up to the current clock reading and picks the first band the difference falls under:
 * seconds, minutes, hours, yesterday, days, months, then years. The two public methods share the
 * same bands, constants and truncating unit helpers; one takes a Date, the other a timestamp in
 * seconds.
 */
package com.norlania.mechanicsbao.tools;

import java.util.Date;

/**
 * 格式化日期工具类
 */
public class FromatDate {
    
    /**
     * A null date throws NullPointerException at getTime, and a date later than now gives a
     * negative difference, which lands in the first band as 刚刚.
     */
    public static String format(Date date) {
        String result = "";
        long now = new Date().getTime();// 当前时间
        long old = date.getTime();// 指定时间
        long l = now - old;// 时间差
        if (l < ONE_MINUTE) {// 一分钟以内
            toSeconds(l);
            result=ONE_SECOND_AGO;
        } else if (l < 45 * ONE_MINUTE) {// 45分钟以内
        	long min=toMinutes(l);
        	// This band starts at one full minute, so min is at least 1 here; 44 minutes 59
        	// seconds reads as 44分钟前.
        	min=min>0?min:1;
            result =min+ONE_MINUTE_AGO;
        } else if (l < 24 * ONE_HOUR) {// 一天以内
        	long hour=toHours(l);
        	// Example: 50 minutes elapsed reaches this band, toHours truncates it to 0, and the
        	// clamp above turns it into 1小时前.
        	hour=hour>0?hour:1;
            result = hour+ONE_HOUR_AGO ;
        } else if (l < 2 * ONE_DAY) {// 两天以内
            result ="昨天";
        } else if (l < 30* ONE_DAY) {
        	// From 2 up to 30 days, whole days are counted by truncation, so 3.5 days reads as
        	// 3天前.
        	long day=toDays(l);
        	day=day>0?day:1;
            result =day+ONE_DAY_AGO;
        } else if (l < 12 * 28 * ONE_DAY ) {
        	long ms=toMonths(l);
        	ms=ms>0?ms:1;
            result =ms+ONE_MONTH_AGO;
        } else {
        	// From 336 up to 364 days toYears yields 0, so the clamp below reports 1年前.
        	long ms=toYears(l);
        	ms=ms>0?ms:1;
            result = ms+ONE_YEAR_AGO;
        }

        return result;

    }

    /**
     * 
     * 时间差中的格式化类型
     */
    private final static long ONE_MINUTE = 60 * 1000L;
    private final static long ONE_HOUR = 60 * ONE_MINUTE;
    private final static long ONE_DAY = 24 * ONE_HOUR;

    private final static String ONE_SECOND_AGO = "刚刚";
    private final static String ONE_MINUTE_AGO = "分钟前";
    private final static String ONE_HOUR_AGO = "小时前";
    private final static String ONE_DAY_AGO = "天前";
    private final static String ONE_MONTH_AGO = "月前";
    private final static String ONE_YEAR_AGO = "年前";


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

    /**
     * A month is counted as a flat 30 days and a year, below, as 365 days, each by integer
     * division.
     */
    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toDays(date) / 365L;
    }
    
    
    //格式化以秒为单位的时间戳
    public static String formatLong(Long date) {
        String result = "";
        long now = new Date().getTime();// 当前时间
        // The argument is in seconds and is multiplied by 1000 to match the millisecond clock; a
        // null Long throws NullPointerException when unboxed.
        long l = now - date*1000;// 时间差
        if (l < ONE_MINUTE) {// 一分钟以内
            toSeconds(l);
            result=ONE_SECOND_AGO;
        } else if (l < 45 * ONE_MINUTE) {// 45分钟以内
        	long min=toMinutes(l);
        	min=min>0?min:1;
            result =min+ONE_MINUTE_AGO;
        } else if (l < 24 * ONE_HOUR) {// 一天以内
        	long hour=toHours(l);
        	hour=hour>0?hour:1;
            result = hour+ONE_HOUR_AGO ;
        } else if (l < 2 * ONE_DAY) {// 两天以内
            result ="昨天";
        } else if (l < 30* ONE_DAY) {
        	long day=toDays(l);
        	day=day>0?day:1;
            result =day+ONE_DAY_AGO;
        } else if (l < 12 * 28 * ONE_DAY ) {
        	long ms=toMonths(l);
        	ms=ms>0?ms:1;
            result =ms+ONE_MONTH_AGO;
        } else {
        	long ms=toYears(l);
        	ms=ms>0?ms:1;
            result = ms+ONE_YEAR_AGO;
        }

        return result;

    }
    


}
