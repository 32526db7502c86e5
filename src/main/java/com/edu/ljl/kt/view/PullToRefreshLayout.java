/*
 * Pull-down-to-refresh and pull-up-to-load container around its first child. onFinishInflate adds
 * head and foot tip views. onLayout places the content shifted by pullDownY + pullUpY, with the
 * head just above it and the foot just below it. dispatchTouchEvent turns vertical drags into
 * those offsets when the found Pullable allows them. It steps state from INIT to
 * RELEASE_TO_REFRESH/RELEASE_TO_LOAD, and on release to REFRESHING/LOADING while calling the
 * listener. The caller must then call refreshFinish or loadmoreFinish. That moves to DONE and
 * hides one second later through a main-thread Handler.
 */
package com.edu.ljl.kt.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器.
 * 布局里放一个内容子 View (实现了 Pullable, 或其中含有 Pullable 的 View, 如 PullableGridView);
 * 头部 "下拉刷新" 和底部 "上拉加载更多" 由本类自己添加.
 * 内容可下拉 (canPullDown) 时向下拉超过头部高度松手 -> onRefresh;
 * 内容可上拉 (canPullUp) 时向上拉超过底部高度松手 -> onLoadMore.
 * 结束后调用 refreshFinish / loadmoreFinish 收回.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /** 刷新/加载结果: 成功 */
    public static final int SUCCEED = 0;
    /** 刷新/加载结果: 失败 */
    public static final int FAIL = 1;

    // 状态
    private static final int INIT = 0;               // 初始
    private static final int RELEASE_TO_REFRESH = 1; // 松开刷新
    private static final int REFRESHING = 2;         // 正在刷新
    private static final int RELEASE_TO_LOAD = 3;    // 松开加载
    private static final int LOADING = 4;            // 正在加载
    private static final int DONE = 5;               // 操作完毕, 正在收回

    /**
     * Content moves half as far as the finger: a 100 px drag shifts it 50 px.
     */
    private static final float RATIO = 2f;   // 手指移动距离与拉出距离之比
    private static final long FINISH_DELAY = 1000; // 显示结果后多久收回

    public static interface OnRefreshListener {
        /** 下拉刷新 */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 上拉加载更多 */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener mListener;
    /**
     * While REFRESHING, LOADING or DONE, drags are ignored and events go straight to the children.
     */
    private int state = INIT;

    private TextView headView;
    private TextView footView;
    private View contentView;   // 被拉动的直接子 View
    private Pullable pullable;  // 判断能否下拉/上拉的 View

    /**
     * During a drag, at most one of the two offsets is non-zero, because the pull-up branch only
     * runs once pullDownY is back at 0.
     */
    private float pullDownY = 0; // 下拉距离 (>= 0)
    private float pullUpY = 0;   // 上拉距离 (<= 0)
    /**
     * Y of the previous event, so each move adds only its own delta.
     */
    private float lastY;
    /**
     * Set once the content has actually been displaced; it makes the cancel go to the children
     * only once and lets the matching UP be consumed.
     */
    private boolean pulling = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * onFinishInflate can run more than once per instance in principle; the headView check keeps
     * the tips from being added twice.
     */
    private void initViews() {
        if (headView != null) {
            return;
        }
        // 内容: 第一个子 View
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
            pullable = findPullable(contentView);
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // The tips are added after the content, so the content stays child 0; onLayout repositions
        // them around it.
        headView = makeTip("下拉刷新", pad);
        footView = makeTip("上拉加载更多", pad);
        addView(headView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(footView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView makeTip(String text, int pad) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.GRAY);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    /**
     * Depth-first, in child order; returns the first Pullable found, or null if there is none.
     */
    private static Pullable findPullable(View view) {
        if (view instanceof Pullable) {
            return (Pullable) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Pullable p = findPullable(group.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super places every child normally first; the content, head and foot are then moved by
        // the pull offset.
        super.onLayout(changed, l, t, r, b);
        if (headView == null || contentView == null) {
            return;
        }
        // With pullDownY 120, the content top moves to paddingTop + 120 and the head's bottom edge
        // sits on it, sliding into view. With pullUpY -80, the content rises 80 px and the foot
        // follows its bottom edge.
        int offset = (int) (pullDownY + pullUpY);
        int left = contentView.getLeft();
        int top = getPaddingTop() + offset;
        int width = getWidth();
        headView.layout(0, top - headView.getMeasuredHeight(), width, top);
        contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        int bottom = top + contentView.getMeasuredHeight();
        footView.layout(0, bottom, width, bottom + footView.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Busy states and a missing Pullable skip all pull handling.
        if (pullable == null || state == REFRESHING || state == LOADING || state == DONE) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            // Each gesture starts from zero offset.
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                pullDownY = 0;
                pullUpY = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                // A 60 px finger move becomes dy = 30.
                float dy = (ev.getY() - lastY) / RATIO;
                lastY = ev.getY();
                // Pull-down applies when already pulled down, or when starting downward with
                // nothing pulled up and the content at its top.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullable.canPullDown())) {
                    // Clamped to [0, layout height].
                    pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy));
                    // Threshold is the head height: with a 50 px head, 49 stays INIT and 50
                    // becomes RELEASE_TO_REFRESH.
                    state = pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT;
                    headView.setText(state == RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
                } else if (pullUpY < 0 || (dy < 0 && pullable.canPullUp())) {
                    // Clamped to [-layout height, 0].
                    pullUpY = Math.min(0, Math.max(-getMeasuredHeight(), pullUpY + dy));
                    state = -pullUpY >= footView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT;
                    footView.setText(state == RELEASE_TO_LOAD ? "释放立即加载" : "上拉加载更多");
                }
                // While displaced, the event is consumed and not passed on, so the inner list does
                // not scroll at the same time.
                if (pullDownY > 0 || pullUpY < 0) {
                    if (!pulling) {
                        // 开始拉动: 取消子 View 上的点击/滚动
                        pulling = true;
                        // The children get one ACTION_CANCEL copy so that presses or scrolls they
                        // started end; the obtained event is recycled after use.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    requestLayout();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP is consumed only after a real pull, so plain taps still reach the children.
                if (pulling) {
                    pulling = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 松手: 够距离就刷新/加载, 否则收回 */
    private void release() {
        // Snaps the offset to exactly the tip height so the tip stays fully visible while busy;
        // the listener runs synchronously on the UI thread.
        if (state == RELEASE_TO_REFRESH) {
            state = REFRESHING;
            pullDownY = headView.getMeasuredHeight();
            headView.setText("正在刷新...");
            requestLayout();
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            state = LOADING;
            pullUpY = -footView.getMeasuredHeight();
            footView.setText("正在加载...");
            requestLayout();
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else {
            // Released short of the threshold: everything springs back.
            hide();
        }
    }

    private void hide() {
        state = INIT;
        pullDownY = 0;
        pullUpY = 0;
        // headView is null only if initViews never ran; then there is no text to reset.
        if (headView != null) {
            headView.setText("下拉刷新");
            footView.setText("上拉加载更多");
        }
        requestLayout();
    }

    /**
     * A single instance, so removeCallbacks can cancel the pending hide.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * 刷新结束
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void refreshFinish(int refreshResult) {
        if (headView != null) {
            headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        }
        finish();
    }

    /**
     * 加载更多结束
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void loadmoreFinish(int refreshResult) {
        if (footView != null) {
            footView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        }
        finish();
    }

    private void finish() {
        // From REFRESHING or LOADING, the result text stays for FINISH_DELAY ms before hiding. A
        // second call while DONE does nothing, leaving the pending hide in place. From any other
        // state the layout hides at once.
        if (state == REFRESHING || state == LOADING) {
            // 显示结果一会儿再收回
            state = DONE;
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, FINISH_DELAY);
        } else if (state != DONE) {
            hide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending hide so it does not run after the view leaves the window.
        handler.removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
