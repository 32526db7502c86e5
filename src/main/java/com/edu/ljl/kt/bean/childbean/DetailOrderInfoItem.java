/*
 * Order half of DetailOrderResultItem; price, status and pay_type are Strings, so callers must
 * parse them or compare them as text.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailOrderInfoItem {

    public String id;
    public String order_no;
    public String lesson_id;
    public String order_time;
    public String price;
    public String telephone;
    public String status;
    public String pay_type;
    public String nickname;
}
