/*
 * Grade entry in DetailLessonResultItem4.grade_info, holding only a name.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailLessonGradeInfoItem {

    public String name;
}
