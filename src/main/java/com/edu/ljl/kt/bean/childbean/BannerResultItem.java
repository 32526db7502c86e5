/*
 * Banner data holder keeping separate image and url fields for the mobile variants.
 */
package com.edu.ljl.kt.bean.childbean;

public class BannerResultItem {

    public String id;
    public String name;
    public String image;
    public String mobile_image;
    public String url;
    public String mobile_url;
}
