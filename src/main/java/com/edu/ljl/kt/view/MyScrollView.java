/*
 * Scroll container that stops taking upward drags once its first child is scrolled to its bottom
 * edge, and that sizes itself to that child's full content height. onTouchEvent saves the touch y
 * on ACTION_DOWN and, on each move, compares the current y with it. onMeasure measures the child
 * without a height limit first, then passes that height down as the view's own exact height.
 */
package com.edu.ljl.kt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that stops consuming upward drags once its content is scrolled to the bottom.
 */
public class MyScrollView extends ScrollView {

    /**
     * Y of the last ACTION_DOWN; moves never update it, so every move is measured from the initial
     * touch.
     */
    private int mLastY = 0;

    public MyScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean intercpt = false;
        int y = (int) ev.getY();
        View view = getChildAt(0);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                intercpt = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved up since the down, e.g. down at 500 and now
                // at 420 gives dy 80.
                int dy = mLastY - y;
                if (dy > 0 && view != null) {
                    // Visible bottom in content coordinates, e.g. view height 800 plus scrollY
                    // 1200 gives 2000, so a 2000 px child counts as at the bottom.
                    int height = MyScrollView.this.getHeight() + getScrollY();
                    boolean atBottom = view.getMeasuredHeight() <= height;
                    if (atBottom) {
                        // The move is reported as not consumed and ScrollView's own scrolling is
                        // skipped for it.
                        intercpt = false;
                    } else {
                        intercpt = super.onTouchEvent(ev);
                    }
                } else {
                    intercpt = super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                intercpt = super.onTouchEvent(ev);
                break;
        }
        return intercpt;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View view = getChildAt(0);
        int height = 0;
        if (view != null) {
            // UNSPECIFIED lets the child report its whole content height instead of being clamped
            // to the parent's limit.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = view.getMeasuredHeight();
            height = h>height ? h : height;
            // The exact height comes from getMeasuredHeight(), the child's content height from the
            // measure above.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
