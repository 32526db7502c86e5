/*
 * Per-question result: the chosen answer and right_answer are String arrays, is_right an int.
 */
package com.edu.ljl.kt.bean.childbean;

public class ExamResultResultList {
    public String img;
    public String title;
    public String[] answer;
    public ExamResultListAnswerListItem answer_list;
    public String[] right_answer;
    public int is_right;
}
