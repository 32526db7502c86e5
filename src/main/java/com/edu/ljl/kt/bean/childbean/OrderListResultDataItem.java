/*
 * One order row holding both price and total_price as Strings alongside order_no and lesson_id;
 * nothing here checks total_price against price and buy_number.
 */
package com.edu.ljl.kt.bean.childbean;

public class OrderListResultDataItem {

    public String id;
    public String title;
    public String point;
    public String type;
    public String total_price;
    public String figure;
    public String buy_number;
    public String status;
    public String price;
    public String guid;
    public String fullname;
    public String nickname;
    public String lesson_id;
    public String create_time;
    public String order_no;
}
