/*
 * Holds the full editable profile of a user, including auth flags and materials, school and work
 * details, location ids and resume entries. It implements Serializable, and so does its resume
 * element type. A whole instance with its list can therefore be written by Java serialization, as
 * long as the list implementation is serializable too.
 */
package com.edu.ljl.kt.bean.childbean;

import java.io.Serializable;
import java.util.List;

public class UserInfoCompleteMsgResultItem implements Serializable{

    public String nickname;
    public String headimg;
    public String fullname;
    public String sex;
    public String type;
    public String birthday;
    public String is_real_auth;
    public String is_school_auth;
    public String province_id;
    public String city_id;
    public String area_id;
    public String address;
    public String tag;
    public String intro;
    public String section_id;
    public String is_teacher_auth;
    public String is_education;
    public String is_major;
    public String teacher_auth;
    public String business_auth;
    public String major_auth;
    public String education_auth;
    public String school_name;
    public String education;
    public String content;
    public String work;
    public String grade_id;
    public String qq;
    public String subject_id;
    public String real_auth;

    /**
     * The registration location keeps province, city and area both as ids and as names, separate
     * from the current province_id, city_id and area_id.
     */
    public String register_province_id;
    public String register_city_id;
    public String register_area_id;
    public String register_province_name;
    public String register_city_name;
    public String register_area_name;

    /**
     * Null until assigned, and each element must be a UserInfoCompleteMsgResumeItem.
     */
    public List<UserInfoCompleteMsgResumeItem> resume;

}
