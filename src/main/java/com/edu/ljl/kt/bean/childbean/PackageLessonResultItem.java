/*
 * Lesson entry with lesson_id, order_id, buy_time and is_kaoshi kept as Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class PackageLessonResultItem {

    public String title;
    public String figure;
    public String type;
    public String price;
    public String lesson_id;
    public String order_id;
    public String guid;
    public String buy_time;
    public String is_kaoshi;
}
