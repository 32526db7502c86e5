package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.WatchVideoResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class WatchVideoItem {

    public String errcode;
    public String errmsg;
    public WatchVideoResultItem result;
}
