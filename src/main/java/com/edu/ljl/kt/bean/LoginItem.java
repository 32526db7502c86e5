package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.LoginResultItem;

/**
 * 登录接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class LoginItem {

    public String errcode;
    public String errmsg;
    public LoginResultItem result;
}
