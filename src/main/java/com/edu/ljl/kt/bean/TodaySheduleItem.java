package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.TodaySheduleResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class TodaySheduleItem {

    public String errcode;
    public String errmsg;
    public TodaySheduleResultItem result;
}
