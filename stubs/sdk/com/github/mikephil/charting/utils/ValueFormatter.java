/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, old 2.x API), which is not on the
 * public registries this build uses. A small replacement with only the members the app calls.
 */
package com.github.mikephil.charting.utils;

/** Turns an axis value into its label. */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
