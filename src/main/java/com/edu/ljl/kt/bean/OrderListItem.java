package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.OrderListResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class OrderListItem {

    public String errcode;
    public String errmsg;
    public OrderListResultItem result;
}
