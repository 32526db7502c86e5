package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.SearchLessonResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class SearchLessonItem {

    public String errcode;
    public String errmsg;
    public SearchLessonResultItem result;
}
