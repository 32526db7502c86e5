package com.edu.ljl.kt.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前日期 / 时间字符串, 以及日期比较.
 */
public class DateUtils {

    /** 当前日期 yyyy-MM-dd */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getTime2() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 比较两个 yyyy-MM-dd 日期: date2 晚于 date1 时返回 true (如课程日期在今天之后 = 未开始).
     * 无法解析时返回 false.
     */
    public static boolean isDate2Bigger(String date1, String date2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            return d2.getTime() > d1.getTime();
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }
}
