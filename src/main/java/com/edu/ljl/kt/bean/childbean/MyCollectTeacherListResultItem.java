/*
 * Page of teacher entries with the same all, pagecount, nowpage and over layout as the other list
 * pages.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class MyCollectTeacherListResultItem {

    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;

    public List<MyCollectTeacherListResultDataItem> data;
}
