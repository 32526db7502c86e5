/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, old 2.x API), which is not on the
 * public registries this build uses. A small replacement with only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the bar data set of a BarChart. */
public class BarData {

    private final List<String> mXVals;
    private final BarDataSet mDataSet;

    public BarData(ArrayList<String> xVals, BarDataSet dataSet) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSet = dataSet;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public BarDataSet getDataSet() {
        return mDataSet;
    }

    /** Number of x slots: the labels, or the entries when there are more. */
    public int getXValCount() {
        int n = mXVals.size();
        if (mDataSet != null) {
            for (BarEntry e : mDataSet.getYVals()) {
                n = Math.max(n, e.getXIndex() + 1);
            }
        }
        return n;
    }

    public float getYMax() {
        float max = 0f;
        if (mDataSet != null) {
            for (BarEntry e : mDataSet.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        return max;
    }

    public float getYMin() {
        float min = 0f;
        if (mDataSet != null) {
            for (BarEntry e : mDataSet.getYVals()) {
                min = Math.min(min, e.getVal());
            }
        }
        return min;
    }
}
