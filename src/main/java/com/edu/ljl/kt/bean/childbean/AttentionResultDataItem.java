/*
 * Data holder for one user entry: user_id, names, headimg, create_time and telephone, all plain
 * Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class AttentionResultDataItem {

    public String user_id;
    public String fullname;
    public String nickname;
    public String headimg;
    public String create_time;
    public String telephone;
}
