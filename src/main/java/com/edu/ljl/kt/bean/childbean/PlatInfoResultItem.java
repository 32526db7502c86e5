/*
 * Holds a site's name, phone and QQ contact as three public strings, with no behavior.
 */
package com.edu.ljl.kt.bean.childbean;

public class PlatInfoResultItem {
    public String site_name;
    public String site_tel;
    public String site_qq;
}
