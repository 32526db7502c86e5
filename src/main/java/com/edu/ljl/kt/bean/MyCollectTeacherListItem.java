package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.MyCollectTeacherListResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class MyCollectTeacherListItem {

    public String errcode;
    public String errmsg;
    public MyCollectTeacherListResultItem result;
}
