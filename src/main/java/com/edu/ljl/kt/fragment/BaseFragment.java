package com.edu.ljl.kt.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载基类：isVisible 表示当前页面是否对用户可见，页面变为可见时调用 setlazyLoad()。
 * <p>
 * isVisible only becomes true once the view exists and the fragment has been resumed, so the
 * setlazyLoad() that subclasses call from their own onCreateView (before the view is returned)
 * never passes their "isPrepared && isVisible" check; the load then runs from onResume,
 * setUserVisibleHint(true) (ViewPager pages) or onHiddenChanged(false) (show/hide tabs).
 */
public class BaseFragment extends Fragment {

    /** 当前页面是否对用户可见（子类只读） */
    protected boolean isVisible;

    /** 视图已创建且页面已经 resume 过一次 */
    private boolean viewReady;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            viewReady = true;
        }
        updateVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图销毁后重新创建时再次懒加载
        viewReady = false;
        isVisible = false;
    }

    /**
     * Recomputes isVisible and calls setlazyLoad() when the page turns visible.
     */
    private void updateVisible() {
        boolean visible = viewReady && getUserVisibleHint() && !isHidden();
        if (visible == isVisible) {
            return;
        }
        isVisible = visible;
        if (visible) {
            setlazyLoad();
        }
    }

    /**
     * 页面可见时调用，子类覆盖后在此加载数据（须调用 super）。
     */
    protected void setlazyLoad() {
    }
}
