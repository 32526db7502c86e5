/*
 * Lesson half of DetailOrderResultItem, keeping old_price, price and k_coin as Strings beside
 * title, figure and contact fields.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailOrderLessonInfoItem {

    public String id;
    public String title;
    public String old_price;
    public String price;
    public String fullname;
    public String telephone;
    public String type;
    public String k_coin;
    public String figure;
    public String nickname;
}
