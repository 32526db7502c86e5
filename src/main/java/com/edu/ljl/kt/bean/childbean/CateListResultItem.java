/*
 * Minimal id and name pair held as two public Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class CateListResultItem {

    public String id;
    public String name;
}
