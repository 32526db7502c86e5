/*
 * Holds one member row of a recommendation list, with create_time kept as raw text that nothing
 * here parses.
 */
package com.edu.ljl.kt.bean.childbean;

public class RecommendMemberDataItem {
    public String nickname;
    public String headimg;
    public String telephone;
    public String create_time;
}
