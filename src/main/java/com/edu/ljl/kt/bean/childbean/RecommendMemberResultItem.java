/*
 * Wraps one page of RecommendMemberDataItem rows with paging values; if never set, the int fields
 * read 0 and over reads false.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class RecommendMemberResultItem {
    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;
    public List<RecommendMemberDataItem> data;
}
