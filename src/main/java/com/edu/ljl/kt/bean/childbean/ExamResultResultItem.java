/*
 * Exam result summary; total_number is an int while right_number, wrong_number, rank and
 * total_person are Strings, so computing a score needs parsing first.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class ExamResultResultItem {
    public int total_number;
    public String right_number;
    public String rank;
    public String wrong_number;
    public String total_person;
    public String lesson_title;
    public String start_time;
    public String end_time;
    public String user_id;
    public List<ExamResultResultList> list;
}
