/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, old 2.x API), which is not on the
 * public registries this build uses. A small replacement with only the members the app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The bars of one series, with their look. */
public class BarDataSet {

    private final List<BarEntry> mYVals;
    private String mLabel;
    private float mBarSpace = 0.15f; // share of each slot left empty
    private boolean mVisible = true;
    private int mColor = Color.rgb(140, 234, 255);
    private boolean mDrawValues = true;

    public BarDataSet(ArrayList<BarEntry> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<BarEntry>() : yVals;
        mLabel = label;
    }

    public List<BarEntry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    /** Space between bars, in percent of a bar slot. */
    public void setBarSpacePercent(float percent) {
        mBarSpace = Math.max(0f, Math.min(100f, percent)) / 100f;
    }

    public float getBarSpace() {
        return mBarSpace;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
