/*
 * Masks phone and bank card numbers for display, returning an empty string for null input.
 */
package com.edu.ljl.kt.utils;

/**
 * 敏感信息打码显示: 手机号、银行卡号.
 */
public class HideDataUtil {

    /** 手机号保留前 3 位和后 4 位: 138****5678 */
    public static String hidePhoneNo(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() < 7) {
            return phone;
        }
        StringBuilder sb = new StringBuilder(phone.substring(0, 3));
        // Every character between the first three and the last four becomes an asterisk. An
        // 11-digit number gets four asterisks, and a 7-character one gets none.
        for (int i = 3; i < phone.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(phone.substring(phone.length() - 4)).toString();
    }

    /** 银行卡号只显示后 4 位: **** **** **** 1234 */
    public static String hideCardNo(String cardNo) {
        if (cardNo == null) {
            return "";
        }
        String no = cardNo.replace(" ", "");
        if (no.length() <= 4) {
            return no;
        }
        // The mask is always twelve asterisks in three groups, whatever the card length. Spaces
        // are removed first, so they never count among the last four.
        return "**** **** **** " + no.substring(no.length() - 4);
    }
}
