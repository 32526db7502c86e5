/*
 * Flat data holder for an authentication record, mixing goverment, school and personal fields as
 * public Strings with no validation. Every field, including ids, dates and status, is a String, so
 * callers must convert before numeric or date use.
 */
package com.edu.ljl.kt.bean.childbean;

public class AuthResultItem {

    public String id;
    public String status;
    public String user_id;
    public String no;
    public String goverment_name;
    public String goverment_address;
    public String goverment_phone;
    public String goverment_prove;
    public String file;
    public String type;
    public String remark;
    public String school_address;
    public String start_study;
    public String content;
    public String fullname;
    public String sex;
    public String id_no;
    public String contact_address;
    public String province_id;
    public String city_id;
    public String area_id;
    public String update_time;
    public String school_prove;
}
