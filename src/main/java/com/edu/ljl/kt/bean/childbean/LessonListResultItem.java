/*
 * Lesson page wrapper: String all, int pagecount and nowpage, an over flag, a data list.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class LessonListResultItem {

    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;

    public List<LessonListResulDataItem> data;
}
