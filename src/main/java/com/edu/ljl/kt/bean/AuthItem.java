package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.AuthResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class AuthItem {

    public String errcode;
    public String errmsg;
    public AuthResultItem result;
}
