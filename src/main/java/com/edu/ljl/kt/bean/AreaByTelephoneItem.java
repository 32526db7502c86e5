package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.AreaByTelephoneResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class AreaByTelephoneItem {

    public String errcode;
    public String errmsg;
    public AreaByTelephoneResultItem result;
}
