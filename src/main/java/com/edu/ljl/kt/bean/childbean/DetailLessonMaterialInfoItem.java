/*
 * Material entry used in the material_info lists of both lesson detail classes; only a name.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailLessonMaterialInfoItem {

    public String name;
}
