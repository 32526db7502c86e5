/*
 * One comment with author fields and a son list of replies; reply_number is a separate String
 * count, and nothing here ties it to the size of son.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class CommentLisResultDataItem {

    public String id;
    public String user_id;
    public String content;
    public String create_time;
    public String update_time;
    public String nickname;
    public String headimg;
    public String reply_number;
    public List<CommentLisResultDataSonItem> son;
}
