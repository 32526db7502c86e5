/*
 * Wraps one page of RecommendTecherDataItem rows; if never set, nowpage and pagecount read 0 and
 * over reads false.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class RecommendTecherResultItem {
    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;
    public List<RecommendTecherDataItem> data;
}
