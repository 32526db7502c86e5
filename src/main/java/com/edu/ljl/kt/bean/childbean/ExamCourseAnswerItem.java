package com.edu.ljl.kt.bean.childbean;

public class ExamCourseAnswerItem {


    public char A;
    public char B;
    public char C;
    public char D;
}
