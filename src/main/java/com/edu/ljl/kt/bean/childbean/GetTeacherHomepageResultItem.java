/*
 * Teacher page bundle: teacher_info plus three lists for lessons, bbs posts and resume entries.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class GetTeacherHomepageResultItem {

    public TeacherInfoItem teacher_info;
    public List<TeacherHomepageLessonItem> lesson_list;
    public List<TeacherHomepageBbsItem> bbs_list;
    public List<TeacherHomepageResumeItem> resume;
}
