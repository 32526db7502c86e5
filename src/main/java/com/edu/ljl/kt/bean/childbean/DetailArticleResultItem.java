/*
 * Full article record; catid and imgpath sit beside the text fields, all kept as Strings.
 */
package com.edu.ljl.kt.bean.childbean;

public class DetailArticleResultItem {

    public String id;
    public String catid;
    public String title;
    public String introduction;
    public String source;
    public String author;
    public String content;
    public String imgpath;
}
