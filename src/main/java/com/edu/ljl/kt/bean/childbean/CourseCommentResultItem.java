/*
 * Comment page holding only an int pagecount and the data list.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class CourseCommentResultItem {

    public int pagecount;

    public List<CourseCommentResultDataItem> data;
}
