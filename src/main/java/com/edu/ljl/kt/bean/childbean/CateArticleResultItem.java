/*
 * Category holder with SEO texts and a son list of child entries; it is Serializable, and the son
 * element type implements Serializable too.
 */
package com.edu.ljl.kt.bean.childbean;

import java.io.Serializable;
import java.util.List;

public class CateArticleResultItem implements Serializable {

    public String seo_keywords;
    public String id;
    public String title;
    public String seo_description;
    public String seo_title;
    public List<CateArticleResultSonItem> son;
}
