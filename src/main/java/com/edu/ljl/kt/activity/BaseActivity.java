package com.edu.ljl.kt.activity;

import android.app.Activity;

/**
 * 所有普通页面的基类。
 * Subclasses declare their own helpers (initLayout, isCheckMsg, findView ...), many of them
 * private or static, so this class deliberately declares no methods of its own.
 */
public class BaseActivity extends Activity {
}
