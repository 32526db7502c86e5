/*
 * One exam question: title, img, type, point and answer, all Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class ExamCourseListItem {


    public String point;
    public String title;
    public String answer;
    public String img;
    public String type;
}
