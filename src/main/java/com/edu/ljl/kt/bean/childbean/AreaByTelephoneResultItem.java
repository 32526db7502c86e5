/*
 * Data holder for an address text plus province, city and area ids, all Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class AreaByTelephoneResultItem {

    public String address;
    public String province_id;
    public String city_id;
    public String area_id;
}
