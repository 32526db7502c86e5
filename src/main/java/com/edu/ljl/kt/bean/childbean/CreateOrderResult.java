/*
 * Holds the single order_no String and nothing else.
 */
package com.edu.ljl.kt.bean.childbean;

public class CreateOrderResult {

    public String order_no;
}
