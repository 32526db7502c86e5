/*
 * Exam lesson summary used by HomepageApiResultItem; like AuxLessonItem but without a type field.
 */
package com.edu.ljl.kt.bean.childbean;

public class ExamLessonItem {
    public String guid;
    public String price;
    public String id;
    public String title;
    public String nickname;
    public String point;
    public String figure;
    public String buy_number;
}
