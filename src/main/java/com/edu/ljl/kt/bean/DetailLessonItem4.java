package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.DetailLessonResultItem4;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class DetailLessonItem4 {

    public String errcode;
    public String errmsg;
    public DetailLessonResultItem4 result;
}
