package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.CourseCommentResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class CourseCommentListItem {

    public String errcode;
    public String errmsg;
    public CourseCommentResultItem result;
}
