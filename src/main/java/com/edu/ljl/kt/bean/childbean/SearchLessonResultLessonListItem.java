/*
 * Holds one page of CourseDataItem results with the same paging fields as the other list wrappers,
 * and data is null until set.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class SearchLessonResultLessonListItem {
    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;
    public List<CourseDataItem> data;
}
