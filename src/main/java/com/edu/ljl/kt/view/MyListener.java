/*
 * Answers pull-down refresh and pull-up load requests by posting a delayed message that, five
 * seconds later, calls back into the same PullToRefreshLayout to end the refresh or the load with
 * state 0.
 */
package com.edu.ljl.kt.view;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

        // The Handler attaches to the looper of the calling thread, so refreshFinish runs on that
        // thread after the 5000 ms delay.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Same pattern as onRefresh, but it ends the load-more state instead.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 5000);
    }
}
