package com.edu.ljl.kt.bean;

import com.edu.ljl.kt.bean.childbean.CardListResultItem;

/**
 * 接口返回: errcode ("SUCCESS" 成功), errmsg, result.
 */
public class CardListItem {

    public String errcode;
    public String errmsg;
    public CardListResultItem result;
}
