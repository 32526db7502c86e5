/*
 * Carries one recommended post entry as public strings: id, image, intro, title, author nickname
 * and follow value.
 */
package com.edu.ljl.kt.bean.childbean;

public class RecBbsItem {
    public String id;
    public String figure;
    public String intro;
    public String title;
    public String nickname;
    public String follow;
}
