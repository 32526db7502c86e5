package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.DetailOrderResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class DetailOrderItem {

    public String errcode;
    public String errmsg;
    public DetailOrderResultItem result;
}
