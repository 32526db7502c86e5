package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.UserAccountResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class UserAccountItem {

    public String errcode;
    public String errmsg;
    public UserAccountResultItem result;
}
