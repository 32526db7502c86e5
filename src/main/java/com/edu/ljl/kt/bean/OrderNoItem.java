package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.OrderNoResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class OrderNoItem {

    public String errcode;
    public String errmsg;
    public OrderNoResultItem result;
}
