package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.RecommendTecherResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class RecommendTecherItem {

    public String errcode;
    public String errmsg;
    public RecommendTecherResultItem result;
}
