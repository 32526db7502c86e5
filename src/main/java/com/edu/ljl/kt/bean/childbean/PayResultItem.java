/*
 * Payment parameter holder; Sign and sign are distinct fields because Java names are
 * case-sensitive.
 */
package com.edu.ljl.kt.bean.childbean;

public class PayResultItem {

    public String timestamp;
    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String Sign;
    public String sign;
}
