package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.PlatInfoResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class PlatInfoItem {

    public String errcode;
    public String errmsg;
    public PlatInfoResultItem result;
}
