package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.AddCollecResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class AddCollectItem {

    public String errcode;
    public String errmsg;
    public AddCollecResultItem result;
}
