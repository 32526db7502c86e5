/*
 * Child entry of CateArticleResultItem.son, an id and title, Serializable like its parent.
 */
package com.edu.ljl.kt.bean.childbean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CateArticleResultSonItem implements Serializable {

    public String id;
    public String title;
}
