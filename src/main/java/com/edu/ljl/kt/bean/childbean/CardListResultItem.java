/*
 * Data holder for one card record; card_number is a String, so leading zeros and long digit runs
 * are kept as given.
 */
package com.edu.ljl.kt.bean.childbean;

public class CardListResultItem {

    public String id;
    public String user_id;
    public String bank_name;
    public String bank_address;
    public String card_number;
    public String create_time;
    public String update_time;
    public String fullname;
    public String telephone;
}
