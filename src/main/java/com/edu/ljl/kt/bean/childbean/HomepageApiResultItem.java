/*
 * Bundles five lists; the three lesson lists use distinct item types with overlapping fields.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class HomepageApiResultItem {

    public List<ExamLessonItem> exam_lesson;
    public List<BaseLessonItem> base_lesson;
    public List<AuxLessonItem> aux_lesson;
    public List<RecTeacherItem> rec_teacher;
    public List<RecBbsItem> rec_bbs;
}
