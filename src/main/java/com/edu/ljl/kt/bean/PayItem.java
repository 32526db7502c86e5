package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.PayResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class PayItem {

    public String errcode;
    public String errmsg;
    public PayResultItem result;
}
