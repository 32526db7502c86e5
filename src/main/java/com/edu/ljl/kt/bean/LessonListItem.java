package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.LessonListResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class LessonListItem {

    public String errcode;
    public String errmsg;
    public LessonListResultItem result;
}
