/*
 * Course summary entry for CourseResultItem.data; all thirteen fields are Strings, including
 * price, buy_number and point, which need parsing for arithmetic.
 */
package com.edu.ljl.kt.bean.childbean;

public class CourseDataItem {

    public String id;
    public String guid;
    public String fullname;
    public String title;
    public String type;
    public String price;
    public String buy_number;
    public String desc;
    public String figure;
    public String subject_name;
    public String section_name;
    public String nickname;
    public String point;
}
