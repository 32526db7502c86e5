package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.RecommendMemberResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class RecommendMemberItem {

    public String errcode;
    public String errmsg;
    public RecommendMemberResultItem result;
}
