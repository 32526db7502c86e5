/*
 * Holds a subset of AuthResultItem's fields under the same names, such as no, fullname, file and
 * status.
 */
package com.edu.ljl.kt.bean.childbean;

public class IdCardAuthResultItem {

    public String id;
    public String status;
    public String user_id;
    public String no;
    public String fullname;
    public String type;
    public String remark;
    public String update_time;
    public String file;
}
