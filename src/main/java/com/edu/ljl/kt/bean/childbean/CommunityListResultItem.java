/*
 * Page wrapper with the same all, pagecount, nowpage and over fields as the other list results,
 * holding posts in data.
 */
package com.edu.ljl.kt.bean.childbean;

import java.util.List;

public class CommunityListResultItem {

    public String all;
    public int pagecount;
    public int nowpage;
    public boolean over;

    public List<CommunityListResultDataItem> data;
}
