/*
 * Holds one teacher row of a recommendation page, adding intro, section name and subject name to
 * the basic teacher fields, all as strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class RecommendTecherDataItem {
    public String id;
    public String headimg;
    public String nickname;
    public String fullname;
    public String tag;
    public String intro;
    public String section_name;
    public String subject_name;
    public String follow;
}
