/*
 * Holds the full account record of a user: identity, status and auth flags, location,
 * recommendation and sort values, message counts, login history, contact details and school data.
 * Every field is a string, so callers must parse flags, counts and times before comparison or
 * math.
 */
package com.edu.ljl.kt.bean.childbean;

public class UserInfoResultItem {
    public String id;
    public String nickname;
    public String headimg;
    public String fullname;
    public String sex;
    public String birthday;
    public String type;
    public String status;
    public String is_school_auth;
    public String is_real_auth;
    public String is_register_im;
    public String province_id;
    public String city_id;
    public String area_id;
    public String address;
    public String recommend_id;
    public String home_recommend;
    public String home_sort;
    public String bbs_recommend;
    public String bbs_sort;
    /**
     * The three message counts are separate text values, so each must be parsed before they are
     * added together.
     */
    public String subscribe_msg_count;
    public String user_msg_count;
    public String system_msg_count;
    public String register_time;
    public String register_ip;
    public String last_login_time;
    public String last_login_ip;
    public String login_number;
    public String email;
    public String allow_post;
    public String im_token;
    public String qq;
    public String telephone;
    public String update_time;
    public String is_education;
    public String is_teacher_auth;
    public String is_major;
    public String is_set_paypwd;
    /**
     * school_id, school_nickname and school_fullname describe a linked school and are null when
     * unset.
     */
    public String school_id;
    public String school_nickname;
    public String school_fullname;
    public String is_change;
    public String is_poor;
    public String intro;
    public String follow;

}
