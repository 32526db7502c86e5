package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.HomepageApiResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class HomepageApiListItem {

    public String errcode;
    public String errmsg;
    public HomepageApiResultItem result;
}
