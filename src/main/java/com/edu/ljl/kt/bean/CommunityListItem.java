package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.CommunityListResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class CommunityListItem {

    public String errcode;
    public String errmsg;
    public CommunityListResultItem result;
}
