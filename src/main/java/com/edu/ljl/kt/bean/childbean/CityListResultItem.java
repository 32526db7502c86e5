/*
 * City entry with id and name plus a son list of CityListSonItem children.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class CityListResultItem {

    public String id;
    public String name;
    public List<CityListSonItem> son;
}
