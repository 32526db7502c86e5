/*
 * Parses date strings in one of three patterns to compare them, and formats a millisecond
 * timestamp as a date.
 */
package com.edu.ljl.kt.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间比较与格式化.
 */
public class TimeUtils {

    /**
     * The patterns are tried longest first. The parse must consume the whole trimmed string, so
     * the date-only pattern cannot accept just the front of a date-time value.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** 解析 yyyy-MM-dd[ HH:mm[:ss]] (月日可为一位数), 失败返回 null */
    private static Date parse(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        for (String p : PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.CHINA);
            // Strict mode rejects out-of-range fields, such as month 13, instead of rolling them
            // over.
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = sdf.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        return null;
    }

    /**
     * 当前时间 now 是否已晚于开课时间 start (已过开课时间返回 true); 无法解析返回 false.
     */
    public static boolean compare_date(String now, String start) {
        Date d1 = parse(now);
        Date d2 = parse(start);
        // The comparison is strict: equal times give false, and so does either value failing to
        // parse.
        return d1 != null && d2 != null && d1.getTime() > d2.getTime();
    }

    /**
     * 结束日期不早于开始日期时返回 true; 结束早于开始返回 false. 日期未填 (无法解析) 时不拦截.
     */
    public static boolean compare_date2(String start, String end) {
        Date d1 = parse(start);
        Date d2 = parse(end);
        if (d1 == null || d2 == null) {
            return true;
        }
        // Equal dates pass; false is returned only when both values parse and the end comes before
        // the start.
        return d2.getTime() >= d1.getTime();
    }

    /** 毫秒时间戳转 yyyy-MM-dd */
    public static String timeMillisLongToDateStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
