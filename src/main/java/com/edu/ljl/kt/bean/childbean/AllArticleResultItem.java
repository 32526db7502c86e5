/*
 * Plain data holder pairing an id with a title, both kept as Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class AllArticleResultItem {

    public String id;
    public String title;
}
