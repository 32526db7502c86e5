package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.CreateOrderResult;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class CreateOrderItem {

    public String errcode;
    public String errmsg;
    public CreateOrderResult result;
}
