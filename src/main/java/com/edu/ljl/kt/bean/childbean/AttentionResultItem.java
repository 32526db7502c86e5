/*
 * Page wrapper whose all, pagecount and nowpage are Strings, unlike the int counters in similar
 * wrappers.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class AttentionResultItem {

    public String all;
    public String pagecount;
    public String nowpage;

    public List<AttentionResultDataItem> data;
}
