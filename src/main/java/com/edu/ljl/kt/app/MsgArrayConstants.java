/*
 * Label tables read by zero-based index, e.g. OrderType[3] gives 已取消; an index past the end
 * throws. The arrays are public and not final.
 */
package com.edu.ljl.kt.app;

public class MsgArrayConstants {

    public static String[] OrderType = {"未支付", "已支付", "已评价", "已取消"};// 订单状态
    public static String[] LessonType = {"一对一", "班课", "点播", "评测", "课件", "打包"};// 课程类型
    /**
     * Same six labels as LessonType, but a separate array.
     */
    public static String[] LessonType2 = {"一对一", "班课", "点播", "评测", "课件", "打包"};// 课程类型
    public static String[] TeacherLessonStatus = {"审核中", "已上架", "已下架", "已违规", "已结算", "", ""};// 课程状态
    public static String[] LiveCourseType = {"未上课", "已上课", "已结课"};
    public static String[] OrderPayType = {"余额支付", "余额+K币", "爱心币"};// 支付类型
    public static String[] ApplyAuthStatus = {"申请中", "审核通过", "审核拒绝", "平台已同意", "平台拒绝"};// 认证申请状态
}
