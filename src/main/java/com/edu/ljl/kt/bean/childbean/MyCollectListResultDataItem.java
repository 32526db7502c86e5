/*
 * One collected lesson; it repeats CourseDataItem's summary fields minus fullname and desc, and
 * adds lesson_id beside id.
 */
package com.edu.ljl.kt.bean.childbean;

public class MyCollectListResultDataItem {

    public String id;
    public String guid;
    public String title;
    public String type;
    public String price;
    public String buy_number;
    public String figure;
    public String subject_name;
    public String section_name;
    public String nickname;
    public String point;
    public String lesson_id;
}
