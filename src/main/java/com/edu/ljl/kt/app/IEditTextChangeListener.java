/*
 * Callback contract reporting only whether an edit field holds text.
 */
package com.edu.ljl.kt.app;

public interface IEditTextChangeListener {

    void textChange(boolean hasText);
}
