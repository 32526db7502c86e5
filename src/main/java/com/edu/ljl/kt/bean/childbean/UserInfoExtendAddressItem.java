/*
 * Holds an address text plus its province, city and area ids, all as strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class UserInfoExtendAddressItem {
    public String address;
    public String province_id;
    public String city_id;
    public String area_id;
}
