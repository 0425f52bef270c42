/*
 * Formats dates as text: a relative "time ago" label in Chinese based on the gap to now, and a
 * fixed second-precision pattern for converting both ways.
 */
package com.calranex.ubuilder.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间处理工具类
 * <p/>
 * 使用时首先调用getTimeFormatText(Date date)方法
 * <p/>
 * 若是要精确到秒的时间格式则调用ConverToString(Date date);
 * <p/>
 * 时间要获取具体数字则调用ConverToDate(String strDate)；
 */
public class FormatTime {

    private static final long minute = 60 * 1000;// 1分钟
    private static final long hour = 60 * minute;// 1小时
    private static final long day = 24 * hour;// 1天
    /**
     * A month is taken as 31 days and a year as 12 such months (372 days), so the labels are
     * approximate.
     */
    private static final long month = 31 * day;// 月
    private static final long year = 12 * month;// 年

    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return null;
        }
        // For example, a 90-minute gap is 5,400,000 ms, which is more than an hour, and 5,400,000
        // / 3,600,000 = 1 gives "1小时前". The comparisons are strict, so exactly 60,000 ms and any
        // future date both return "刚刚".
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        if (diff > year) {
            r = (diff / year);
            return r + "年前";
        }
        if (diff > month) {
            r = (diff / month);
            return r + "个月前";
        }
        if (diff > day) {
            r = (diff / day);
            return r + "天前";
        }
        if (diff > hour) {
            r = (diff / hour);
            return r + "小时前";
        }
        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }
        return "刚刚";

    }

    /**
     * 精确到秒
     */
    public static String ConverToString(Date date) {
        // A new formatter on each call uses the default locale and time zone, and no
        // SimpleDateFormat is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date);
    }

    public static Date ConverToDate(String strDate) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Throws ParseException when the text does not match the pattern.
        return df.parse(strDate);
    }
}
