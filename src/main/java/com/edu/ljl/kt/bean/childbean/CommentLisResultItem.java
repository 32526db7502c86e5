/*
 * Comment page wrapper: String all, int pagecount and nowpage, an over flag, entries in data.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class CommentLisResultItem {

    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;

    public List<CommentLisResultDataItem> data;
}
