package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.GetEncryptTokenResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class GetEncryptTokenItem {

    public String errcode;
    public String errmsg;
    public GetEncryptTokenResultItem result;
}
