package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.TeacherCommentResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class TeacherCommentItem {

    public String errcode;
    public String errmsg;
    public TeacherCommentResultItem result;
}
