package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.MyCollectListResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class MyCollectListItem {

    public String errcode;
    public String errmsg;
    public MyCollectListResultItem result;
}
