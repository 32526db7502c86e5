package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.TeacherHomepageResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class TeacherHomepageItem {

    public String errcode;
    public String errmsg;
    public TeacherHomepageResultItem result;
}
