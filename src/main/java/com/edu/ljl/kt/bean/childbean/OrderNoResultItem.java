/*
 * Order summary; love_coin and is_support_love_coin are Strings, so a payment choice must parse
 * them or compare them as text.
 */
package com.edu.ljl.kt.bean.childbean;

public class OrderNoResultItem {

    public String figure;
    public String title;
    public String type;
    public String buy_number;
    public String point;
    public String lesson_id;
    public String order_id;
    public String total_price;
    public String create_time;
    public String love_coin;
    public String is_support_love_coin;
}
