package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.IsBuyLessonResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class IsBuyLessonItem {

    public String errcode;
    public String errmsg;
    public IsBuyLessonResultItem result;
}
