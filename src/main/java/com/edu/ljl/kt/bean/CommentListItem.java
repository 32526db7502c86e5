package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.CommentLisResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class CommentListItem {

    public String errcode;
    public String errmsg;
    public CommentLisResultItem result;
}
