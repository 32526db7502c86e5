/*
 * Gathers one teacher page into a single object: profile info plus lists of posts, resume entries
 * and lessons, each null until assigned.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class TeacherHomepageResultItem {

    public TeacherHomepageResultInfoItem teacher_info;
    public List<TeacherHomepageResultBbsListItem> bbs_list;
    public List<TeacherHomepageResultResumeItem> resume;
    public List<TeacherHomepageResultLessonListItem> lesson_list;

}
