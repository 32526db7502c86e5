package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.MyEarningsResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class MyEarningsItem {

    public String errcode;
    public String errmsg;
    public MyEarningsResultItem result;
}
