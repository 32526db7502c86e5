/*
 * Three primitive booleans; each defaults to false when never set.
 */
package com.edu.ljl.kt.bean.childbean;

public class IsBuyLessonResultItem {

    public boolean is_buy;
    public boolean is_attend;
    public boolean is_comment;
}
