/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, old 2.x API), which is not on the
 * public registries this build uses. A small replacement with only the members the app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Shared settings of the chart components. */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
