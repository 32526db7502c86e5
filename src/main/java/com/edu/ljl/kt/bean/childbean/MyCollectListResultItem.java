/*
 * Page of collected lessons with String all, int pagecount and nowpage, and an over flag.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class MyCollectListResultItem {

    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;

    public List<MyCollectListResultDataItem> data;
}
