/*
 * One time and number pair, both held as Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class LessonVisitResultItem {

    public String time;
    public String number;
}
