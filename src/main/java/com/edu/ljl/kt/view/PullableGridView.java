/*
 * GridView that tells PullToRefreshLayout whether it is scrolled to its top or bottom edge. An
 * empty grid allows both directions.
 */
package com.edu.ljl.kt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 可被 PullToRefreshLayout 下拉/上拉的 GridView
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true; // 没有数据时也可以下拉
        }
        View first = getChildAt(0);
        // At the top when position 0 is the first visible item and its top edge is not above the
        // top padding.
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true; // 没有数据时也可以上拉
        }
        // The last adapter item must be on screen before any pull-up.
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        // Child index is position minus first visible position: with first 8 and last 11, the last
        // item is child 3.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        // At the bottom when that child's bottom edge does not pass below the bottom padding.
        return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
