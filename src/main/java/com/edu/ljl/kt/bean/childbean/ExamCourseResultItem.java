/*
 * Exam header with start_time and title, plus the question list.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class ExamCourseResultItem {


    public String start_time;
    public String title;
    public List<ExamCourseListItem> list;
}
