/*
 * Child entry within CityListResultItem.son, holding just an id and a name.
 */
package com.edu.ljl.kt.bean.childbean;

public class CityListSonItem {

    public String id;
    public String name;
}
