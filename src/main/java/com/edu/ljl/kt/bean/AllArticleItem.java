package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.AllArticleResultItem;

import java.util.List;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class AllArticleItem {

    public String errcode;
    public String errmsg;
    public List<AllArticleResultItem> result;
}
