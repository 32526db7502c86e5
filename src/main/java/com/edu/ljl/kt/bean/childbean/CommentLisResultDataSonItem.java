/*
 * Reply entry inside CommentLisResultDataItem.son; same author fields, without update_time or
 * reply_number.
 */
package com.edu.ljl.kt.bean.childbean;

public class CommentLisResultDataSonItem {

    public String id;
    public String user_id;
    public String content;
    public String create_time;
    public String nickname;
    public String headimg;
}
