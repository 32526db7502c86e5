package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.LiveCourseResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class LiveCourseItem {

    public String errcode;
    public String errmsg;
    public LiveCourseResultItem result;
}
