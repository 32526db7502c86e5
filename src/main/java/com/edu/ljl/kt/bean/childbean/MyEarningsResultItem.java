/*
 * Earnings page wrapper: String all, int pagecount and nowpage, an over flag, data rows.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class MyEarningsResultItem {

    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;

    public List<MyEarningsResulDataItem> data;
}
