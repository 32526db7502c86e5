/*
 * Holds one chart entry: an id, the numeric value LineChartView plots, and the date text it prints
 * under the point; the int constructor widens the value to float.
 */
package com.edu.ljl.kt.activity.chart;

public class PageViewData {

    private int id;
    private float PageViewValue;
    private String date;

    public PageViewData() {
    }

    public PageViewData(int id, int pageViewValue, String date) {
        this.id = id;
        PageViewValue = pageViewValue;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getPageViewValue() {
        return PageViewValue;
    }

    public void setPageViewValue(float pageViewValue) {
        PageViewValue = pageViewValue;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
