/*
 * Holds one bank card record of a user, with holder name, card number, bank name and address,
 * phone and timestamps, all as strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class UserInfoCardInfoItem {
    public String id;
    public String user_id;
    public String fullname;
    public String card_number;
    public String bank_name;
    public String telephone;
    public String create_time;
    public String update_time;
    public String bank_address;
}
