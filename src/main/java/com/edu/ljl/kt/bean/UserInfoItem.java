package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.UserInfoResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class UserInfoItem {

    public String errcode;
    public String errmsg;
    public UserInfoResultItem result;
}
