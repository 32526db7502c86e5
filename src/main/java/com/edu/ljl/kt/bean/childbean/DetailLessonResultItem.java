/*
 * Lesson detail record combining flat String fields with a nested user_info and two lists, extend
 * for sections and material_info. Compared with DetailLessonResultItem4 it has extend but lacks
 * grade_id, comment and grade_info.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class DetailLessonResultItem {

    public String id;
    public String guid;
    public String user_id;
    public String subject_id;
    public String section_id;
    public String type;
    public String title;
    public String content;
    public String figure;
    public String desc;
    public String material_id;
    public String update_time;
    public String status;
    public String k_coin;
    public String sort;
    public String total_point;
    public String sign_num;
    public String notes;
    public String stock_num;
    public String price;
    public String old_price;
    public String create_time;
    public String collect_count;
    public String is_play;
    public String section_name;
    public String subject_name;
    public String video_figure;
    public String buy_number;
    public String is_recommend;
    public String order_id;
    /**
     * The only int field here; section_count is not computed from extend, so nothing keeps the two
     * consistent.
     */
    public int section_count;

    public DetailLessonUserInfoItem user_info;

    public List<DetailLessonExtendItem> extend;

    public List<DetailLessonMaterialInfoItem> material_info;
}
