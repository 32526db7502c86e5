package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.DetailCommunityResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class DetailCommunityItem {

    public String errcode;
    public String errmsg;
    public DetailCommunityResultItem result;
}
