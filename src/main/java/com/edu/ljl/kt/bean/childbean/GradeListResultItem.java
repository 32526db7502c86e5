/*
 * Grade row holding id, section_id and name as Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class GradeListResultItem {

    public String id;
    public String section_id;
    public String name;
}
