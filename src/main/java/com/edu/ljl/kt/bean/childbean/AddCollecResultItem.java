/*
 * Plain holder for a single public String field, msg, with no behavior.
 */
package com.edu.ljl.kt.bean.childbean;

public class AddCollecResultItem {

    public String msg;
}
