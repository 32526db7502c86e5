/*
 * Nests the lesson search page one level down, under lesson_list, which stays null until assigned.
 */
package com.edu.ljl.kt.bean.childbean;

public class SearchLessonResultItem {
    public SearchLessonResultLessonListItem lesson_list;
}
