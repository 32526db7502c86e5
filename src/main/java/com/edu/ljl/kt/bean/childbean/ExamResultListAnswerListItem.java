/*
 * Option texts A to D as Strings, unlike the char fields in ExamCourseAnswerItem.
 */
package com.edu.ljl.kt.bean.childbean;

public class ExamResultListAnswerListItem {


    public String A;
    public String B;
    public String C;
    public String D;
}
