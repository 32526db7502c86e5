package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.DetailArticleResultItem;

/**
 * 文章详情接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class DetailArticleItem {

    public String errcode;
    public String errmsg;
    public DetailArticleResultItem result;
}
