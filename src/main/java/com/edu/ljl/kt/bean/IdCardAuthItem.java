package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.IdCardAuthResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class IdCardAuthItem {

    public String errcode;
    public String errmsg;
    public IdCardAuthResultItem result;
}
