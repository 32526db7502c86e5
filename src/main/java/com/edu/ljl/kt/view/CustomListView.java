/*
 * A ListView with a pull-to-refresh header and a load-more footer, driven by touch and scroll
 * callbacks. onTouchEvent tracks a downward drag from the top and moves headState through DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. On release it calls OnRefreshListener, after
 * which the caller must call onRefreshComplete. Reaching the footer while idle, or tapping it,
 * calls OnLoadMoreListener once; no further load starts until onLoadMoreComplete or
 * setCanLoadMore(false) clears isLoading. While either operation runs, the other is not started.
 */
package com.edu.ljl.kt.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView.
 * 列表固定带一个头部行 (下拉刷新提示), 所以数据行的 position 从 1 开始;
 * 底部行是 "加载更多" 提示, 滚到底部 (或点击它) 时回调 OnLoadMoreListener.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉刷新回调 */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 加载更多回调 */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    // 头部状态
    private static final int DONE = 0;        // 收起
    private static final int PULL_TO_REFRESH = 1;  // 下拉中, 距离不够
    private static final int RELEASE_TO_REFRESH = 2; // 松开即可刷新
    private static final int REFRESHING = 3;  // 刷新中

    /**
     * Dragging 100 px reveals 50 px of header.
     */
    private static final int RATIO = 2; // 手指移动距离与头部露出距离之比

    private LinearLayout headView;
    private TextView tv_head;
    /**
     * Measured once in init; the header is hidden by a top padding of minus this height.
     */
    private int headHeight;
    private int headState = DONE;

    private LinearLayout footView;
    private TextView tv_foot;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * The caller clears canLoadMore when no more data remains. isLoading stays true from a
     * load-more callback until onLoadMoreComplete.
     */
    private boolean canLoadMore = true;
    private boolean isLoading = false;

    /**
     * Adapter position of the first visible row, updated by onScroll. A pull can start only when
     * this is 0, meaning the header row is showing.
     */
    private int firstVisibleItem;
    private float startY;
    private boolean recording = false;

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int pad = dp(context, 12);
        // 头部: 下拉刷新提示, 平时用负的 paddingTop 藏起来
        headView = new LinearLayout(context);
        headView.setGravity(Gravity.CENTER);
        tv_head = new TextView(context);
        tv_head.setTextColor(Color.GRAY);
        tv_head.setText("下拉刷新");
        tv_head.setPadding(0, pad, 0, pad);
        headView.addView(tv_head);
        // Measured with an unspecified size before layout, so headHeight is known at once.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headHeight, 0, 0);
        // Added as non-selectable from the constructor, before any adapter can be set, so data
        // rows start at position 1.
        addHeaderView(headView, null, false);

        // 底部: 加载更多提示
        footView = new LinearLayout(context);
        footView.setGravity(Gravity.CENTER);
        tv_foot = new TextView(context);
        tv_foot.setTextColor(Color.GRAY);
        tv_foot.setText("加载更多");
        tv_foot.setPadding(0, pad, 0, pad);
        // Stays hidden until a load-more listener is set and more data is allowed; from then on
        // updateFoot controls it.
        tv_foot.setVisibility(View.GONE);
        tv_foot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        footView.addView(tv_foot);
        addFooterView(footView, null, false);

        setOnScrollListener(this);
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        updateFoot();
    }

    /** 是否还可以加载更多 (没有更多数据时设为 false) */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (!canLoadMore) {
            // Clearing isLoading here also lets pull-to-refresh work again without a separate
            // onLoadMoreComplete call.
            isLoading = false;
        }
        updateFoot();
    }

    /** 加载更多结束 */
    public void onLoadMoreComplete() {
        isLoading = false;
        updateFoot();
    }

    /** 下拉刷新结束, 收起头部 */
    public void onRefreshComplete() {
        headState = DONE;
        updateHead(0);
    }

    private void updateFoot() {
        if (loadMoreListener != null && canLoadMore) {
            tv_foot.setVisibility(View.VISIBLE);
            tv_foot.setText(isLoading ? "正在加载..." : "加载更多");
        } else {
            tv_foot.setVisibility(View.GONE);
        }
    }

    private void loadMore() {
        // Returns early when nothing is listening, no more data remains, a load is already running
        // or a refresh is in progress. A burst of scroll stops or taps therefore triggers one
        // callback.
        if (loadMoreListener == null || !canLoadMore || isLoading || headState == REFRESHING) {
            return;
        }
        isLoading = true;
        updateFoot();
        loadMoreListener.onLoadMore();
    }

    /** offset: 头部露出的高度 */
    private void updateHead(int offset) {
        switch (headState) {
            case PULL_TO_REFRESH:
                tv_head.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                tv_head.setText("松开刷新");
                break;
            case REFRESHING:
                tv_head.setText("正在刷新...");
                offset = headHeight;
                break;
            default:
                tv_head.setText("下拉刷新");
                offset = 0;
                break;
        }
        // Top padding is offset minus headHeight. With a 40 px header, offset 25 gives -15 and
        // shows 25 px; REFRESHING forces 0 to show the whole header, and DONE forces -40 to hide
        // it.
        headView.setPadding(0, offset - headHeight, 0, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滚动且最后一行 (底部提示) 可见时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a refresh listener, during a refresh or while loading more, touches go straight
        // to the list.
        if (refreshListener == null || headState == REFRESHING || isLoading) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstVisibleItem == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began below the top starts recording once the list scrolls back to
                // the header, and it is measured from that point.
                if (!recording && firstVisibleItem == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                if (recording) {
                    int offset = (int) ((ev.getY() - startY) / RATIO);
                    if (offset > 0) {
                        // With a 40 px header, a 100 px drag gives offset 50 and
                        // RELEASE_TO_REFRESH, while a 60 px drag gives 30 and PULL_TO_REFRESH.
                        headState = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                        updateHead(offset);
                        // Keeps the list at the header while the padding grows.
                        setSelection(0);
                    } else if (headState != DONE) {
                        headState = DONE;
                        updateHead(0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                // Releasing past the header height starts the refresh; releasing short of it
                // collapses the header.
                if (headState == RELEASE_TO_REFRESH) {
                    headState = REFRESHING;
                    updateHead(headHeight);
                    refreshListener.onRefresh();
                } else if (headState == PULL_TO_REFRESH) {
                    headState = DONE;
                    updateHead(0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
