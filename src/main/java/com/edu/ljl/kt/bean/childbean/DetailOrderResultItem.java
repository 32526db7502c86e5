/*
 * Pairs an order_info record with a lesson_info record.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailOrderResultItem {

    public DetailOrderInfoItem order_info;
    public DetailOrderLessonInfoItem lesson_info;
}
