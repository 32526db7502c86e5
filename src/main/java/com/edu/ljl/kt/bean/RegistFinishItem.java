package com.edu.ljl.kt.bean;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class RegistFinishItem {

    public String errcode;
    public String errmsg;
    public String result;
}
