package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.LiveStudentCourseResultItem;

import java.util.List;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class LiveStudentCourseItem {

    public String errcode;
    public String errmsg;
    public List<LiveStudentCourseResultItem> result;
}
