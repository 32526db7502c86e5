/*
 * Pairs a comment list with its total, kept as text, and carries no paging fields.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class TeacherCommentResultItem {
    public String all;
    public List<TeacherCommentResultDataItem> data;
}
