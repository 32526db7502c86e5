package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.ExamResultResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class ExamResultItem {

    public String errcode;
    public String errmsg;
    public ExamResultResultItem result;
}
