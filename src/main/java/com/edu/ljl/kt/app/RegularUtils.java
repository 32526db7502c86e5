/*
 * Static validators for email, mainland mobile number, password and amount strings. Each returns
 * false for null input before matching a precompiled Pattern with matches(), which must cover the
 * whole string. isPwd and isSum then apply a second check that a regex alone does not express.
 */
package com.edu.ljl.kt.app;

import java.util.regex.Pattern;

/**
 * 输入格式校验: 邮箱, 手机号, 密码, 金额.
 */
public class RegularUtils {

    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // 11 位大陆手机号: 1[3-9] 开头
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    // 8-16 位, 只含数字、字母、可见符号
    private static final Pattern PWD_CHARS = Pattern.compile("^[\\x21-\\x7E]{8,16}$");
    // 金额: 正数, 最多两位小数
    private static final Pattern SUM = Pattern.compile("^(0|[1-9]\\d*)(\\.\\d{1,2})?$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 密码格式: 8-16 位数字、字母、字符, 至少包含 2 种 (与页面提示一致).
     */
    public static boolean isPwd(String pwd) {
        // PWD_CHARS already limits the length to 8-16 and the characters to printable ASCII
        // 0x21-0x7E, which excludes spaces, so the loop below only has to classify each character.
        if (pwd == null || !PWD_CHARS.matcher(pwd).matches()) {
            return false;
        }
        boolean digit = false, letter = false, other = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        // Each character kind counts at most once: "abcdefgh" gives 1 and returns false, while
        // "abcd1234" gives 2 and returns true.
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        return kinds >= 2;
    }

    /** 金额: 大于 0, 最多两位小数 */
    public static boolean isSum(String sum) {
        if (sum == null || !SUM.matcher(sum).matches()) {
            return false;
        }
        // SUM also matches "0", "0.0" and "0.00", so the parsed value must be above zero: "0.00"
        // parses to 0.0 and returns false.
        return Double.parseDouble(sum) > 0;
    }
}
