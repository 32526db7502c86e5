/*
 * Turns a progress value and its maximum into display text.
 */
package com.edu.ljl.kt.activity.download;

public interface ProgressFormatter {
    String getFormattedText(int progress, int max);
}
