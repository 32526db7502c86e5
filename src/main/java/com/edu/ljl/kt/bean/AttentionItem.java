package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.AttentionResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class AttentionItem {

    public String errcode;
    public String errmsg;
    public AttentionResultItem result;
}
