/*
 * Lesson comment page with an int pagecount and the data entries.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class LessonCommentResultItem {

    public int pagecount;

    public List<LessonCommentResultDataItem> data;
}
