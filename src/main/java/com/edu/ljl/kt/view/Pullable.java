package com.edu.ljl.kt.view;

/**
 * Each method returns true when a pull in that direction may begin.
 */
public interface Pullable {
    /**
     * 判断是否可下拉
     * @return true:可以/否则返回false
     */
    boolean canPullDown();

    /**
     * 判断是否可上拉
     * @return true:可以/否则返回false
     */
    boolean canPullUp();
}
