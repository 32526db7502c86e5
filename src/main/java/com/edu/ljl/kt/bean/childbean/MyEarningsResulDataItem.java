/*
 * Earnings row; change is a String, so summing rows needs parsing first.
 */
package com.edu.ljl.kt.bean.childbean;

public class MyEarningsResulDataItem {

    public String create_time;
    public String remark;
    public String change;
    public String order_no;
}
