/*
 * Live course page wrapper: String all, int pagecount and nowpage, an over flag, data entries.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class LiveCourseResultItem {

    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;

    public List<LiveCourseResulDataItem> data;
}
