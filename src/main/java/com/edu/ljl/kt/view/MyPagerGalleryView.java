/*
 * Auto-switching image pager. start() fills the shared imageViews list with one ImageView per URL,
 * or per local image id when no URLs are given. It builds one dot per page, then tells the
 * built-in adapter to rebuild every page. Each page selection runs showIndex, which updates the
 * dots and caption. After start(), startTimer posts switchRunnable on a main-thread Handler; it
 * advances one page, wraps at the end, and reposts itself until stopTimer or detach.
 */
package com.edu.ljl.kt.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图 (Banner): 每个网址一页 (没有网址时每个本地图片一页),
 * 下方圆点指示当前页, 定时自动切换, 点击回调当前页序号
 */
public class MyPagerGalleryView extends ViewPager {

    /** 点击某一页 */
    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }

    /**
     * The pages, owned by this view and read directly by the adapter; start() clears and refills
     * the list, then notifies the adapter.
     */
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Dots match pages by index, so dot i highlights page i; the list stays empty when start()
     * gets no ovalLayout.
     */
    private final List<ImageView> dots = new ArrayList<ImageView>();
    private MyOnItemClickListener myOnItemClickListener;
    /**
     * Read on every post, so a new value from start() takes effect on the next switch; 3000 ms
     * applies if startTimer runs before start.
     */
    private int switchTime = 3000;
    private int focusedId;
    private int normalId;
    private TextView adgallerytxt;
    private String[] txtViewpager;
    /**
     * Checked on each run, so once stopTimer clears it, a run that still fires returns without
     * reposting.
     */
    private boolean timerRunning = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 自动切换到下一页
    private final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!timerRunning) {
                return;
            }
            int count = imageViews.size();
            if (count > 1) {
                // Wraps to the first page: with 3 pages, from index 2 it goes to (2 + 1) % 3 = 0.
                // With one page it stays put but still reposts.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, switchTime);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView object is reused each time a page is instantiated. It may still
            // be attached from an earlier pass, and addView throws if the child already has a
            // parent, so it is detached first.
            ImageView imageView = imageViews.get(position);
            if (imageView.getParent() != null) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes ViewPager drop and re-instantiate every page after notifyDataSetChanged, so
            // the list rebuilt by start() replaces the old pages.
            return POSITION_NONE; // 重新 start 时全部重建
        }
    };

    public MyPagerGalleryView(Context context) {
        super(context);
        init();
    }

    public MyPagerGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The adapter is set once here; start() later only changes the list it reads.
        setAdapter(adapter);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    /**
     * 开始显示轮播图
     *
     * @param context       上下文
     * @param mris          图片网址, 为 null 时用 imageIds 的本地图片
     * @param imageIds      本地图片 id (mris 不为 null 时不用)
     * @param switchTime    自动切换间隔 (毫秒)
     * @param ovalLayout    圆点容器, 可为 null
     * @param focusedId     当前页圆点图片
     * @param normalId      其他页圆点图片
     * @param adgallerytxt  标题文字控件, 可为 null
     * @param txtViewpager  每页标题, 可为 null
     */
    public void start(Context context, String[] mris, int[] imageIds, int switchTime,
                      LinearLayout ovalLayout, int focusedId, int normalId,
                      TextView adgallerytxt, String[] txtViewpager) {
        // A zero or negative interval falls back to 3000 ms.
        this.switchTime = switchTime > 0 ? switchTime : 3000;
        this.focusedId = focusedId;
        this.normalId = normalId;
        this.adgallerytxt = adgallerytxt;
        this.txtViewpager = txtViewpager;

        imageViews.clear();
        // URLs take priority; imageIds then only supply placeholders by matching index, and an id
        // of 0 means no placeholder for that page.
        if (mris != null) {
            for (int i = 0; i < mris.length; i++) {
                ImageView imageView = newImageView(context, i);
                if (imageIds != null && i < imageIds.length && imageIds[i] != 0) {
                    imageView.setImageResource(imageIds[i]); // 占位图
                }
                // Universal Image Loader fetches the image and sets it on the view later,
                // replacing the placeholder.
                ImageLoader.getInstance().displayImage(mris[i], imageView);
                imageViews.add(imageView);
            }
        } else if (imageIds != null) {
            for (int i = 0; i < imageIds.length; i++) {
                ImageView imageView = newImageView(context, i);
                if (imageIds[i] != 0) {
                    imageView.setImageResource(imageIds[i]);
                }
                imageViews.add(imageView);
            }
        }
        // Called after the list is complete and before setCurrentItem, so the pager's page count
        // is current.
        adapter.notifyDataSetChanged();

        // 圆点
        dots.clear();
        if (ovalLayout != null) {
            ovalLayout.removeAllViews();
            // A 3 dp gap on each side of a dot, in pixels: at density 2 this is 6 px.
            int margin = (int) (3 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < imageViews.size(); i++) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = margin;
                lp.rightMargin = margin;
                ovalLayout.addView(dot, lp);
                dots.add(dot);
            }
        }
        // setCurrentItem is skipped when there are no pages, since there is no item 0.
        if (!imageViews.isEmpty()) {
            setCurrentItem(0, false);
        }
        // Called directly because setCurrentItem(0) on a pager already at 0 does not fire
        // onPageSelected, so the dots and caption would not refresh.
        showIndex(0);
    }

    /**
     * index is captured when the page is made, so a click reports that page's position; the
     * listener is read at click time, so it may be set after start().
     */
    private ImageView newImageView(Context context, final int index) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnItemClickListener != null) {
                    myOnItemClickListener.onItemClick(index);
                }
            }
        });
        return imageView;
    }

    /** 更新圆点和标题 */
    private void showIndex(int position) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(i == position ? focusedId : normalId);
        }
        // A position past the end of the title array leaves the previous caption in place.
        if (adgallerytxt != null && txtViewpager != null && position < txtViewpager.length) {
            adgallerytxt.setText(txtViewpager[position]);
        }
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        this.myOnItemClickListener = listener;
    }

    /** 开始自动切换 */
    public void startTimer() {
        // Removing pending posts first keeps repeated calls from running two chains at once; the
        // first switch comes one full interval after the call.
        handler.removeCallbacks(switchRunnable);
        timerRunning = true;
        handler.postDelayed(switchRunnable, switchTime);
    }

    /** 停止自动切换 */
    public void stopTimer() {
        timerRunning = false;
        handler.removeCallbacks(switchRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting loop so it does not keep turning pages on a view that is off
        // the window.
        stopTimer();
        super.onDetachedFromWindow();
    }
}
