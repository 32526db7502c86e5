/*
 * Wraps one page of TodaySheduleResultDataItem rows; unlike the paging ints, the total in all is a
 * string.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class TodaySheduleResultItem {
    public int nowpage;
    public int pagecount;
    public boolean over;
    public String all;
    public List<TodaySheduleResultDataItem> data;
}
