/*
 * Holds the extra profile fields for tag, education, content, grade, work, school and subject, all
 * as strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class UserInfoExtendInfoItem {
    public String tag;
    public String education;
    public String content;
    public String grade_id;
    public String work;
    public String school_name;
    public String subject_id;
}
