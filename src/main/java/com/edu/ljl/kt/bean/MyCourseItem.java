package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.CourseResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class MyCourseItem {

    public String errcode;
    public String errmsg;
    public CourseResultItem result;
}
