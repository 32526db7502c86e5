/*
 * Order page wrapper: String all, int pagecount and nowpage, an over flag, data rows.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class OrderListResultItem {

    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;

    public List<OrderListResultDataItem> data;
}
