package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.UserInfoCompleteMsgResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class UserInfoCompleteMsgItem {

    public String errcode;
    public String errmsg;
    public UserInfoCompleteMsgResultItem result;
}
