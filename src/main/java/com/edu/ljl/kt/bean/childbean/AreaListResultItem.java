/*
 * Data holder for one area row: id, parentid and areaname, each stored as a String.
 */
package com.edu.ljl.kt.bean.childbean;

public class AreaListResultItem {

    public String id;
    public String parentid;
    public String areaname;
}
