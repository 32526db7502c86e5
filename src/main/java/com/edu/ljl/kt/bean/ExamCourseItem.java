package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.ExamCourseResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class ExamCourseItem {

    public String errcode;
    public String errmsg;
    public ExamCourseResultItem result;
}
