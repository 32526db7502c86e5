/*
 * Comment summary nested in DetailLessonResultItem4, with count and point as Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailLessonCommentItem {

    public String count;
    public String point;
}
