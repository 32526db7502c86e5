/*
 * Five-star rating row. init builds five ImageViews, each with a click listener that captures its
 * score from 1 to 5. A click calls setStar with that score and then reports it to the listener.
 * setStar is also the public way to set a value: it clamps the value, rounds it, and fills that
 * many leading stars.
 */
package com.edu.ljl.kt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.edu.ljl.kt.R;

/**
 * 星级评分条: 一排 5 个星星图片, 点击第 n 颗星评为 n 分 (setClickable(false) 时只显示)
 */
public class RatingBar extends LinearLayout {

    /** 评分改变回调 */
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;
    private static final int STAR_FILL = R.drawable.icon_star_select; // 亮星
    private static final int STAR_EMPTY = R.drawable.icon_dot_nor;    // 暗星

    private OnRatingChangeListener onRatingChangeListener;
    private float star = 0;

    public RatingBar(Context context) {
        super(context);
        init(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Clickable by default; each star's listener checks the container's isClickable, so
        // setClickable(false) turns clicks off.
        setClickable(true);
        for (int i = 0; i < STAR_COUNT; i++) {
            final ImageView imageView = new ImageView(context);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A 4 dp gap after every star except the last.
            lp.rightMargin = i < STAR_COUNT - 1 ? (int) (4 * getResources().getDisplayMetrics().density) : 0;
            imageView.setLayoutParams(lp);
            // Copied into a final local so each listener keeps its own score.
            final int score = i + 1;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickable()) {
                        return;
                    }
                    setStar(score);
                    if (onRatingChangeListener != null) {
                        // Reports the clamped value, which for clicks is always a whole number
                        // from 1 to 5.
                        onRatingChangeListener.onRatingChange(star);
                    }
                }
            });
            addView(imageView);
        }
        // Starts with all stars empty.
        setStar(0);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    /**
     * 设置分数 (0 ~ 5), 四舍五入到整颗星显示
     */
    public void setStar(float starCount) {
        // Clamped to [0, 5]: 7 becomes 5 and -1 becomes 0.
        star = Math.max(0, Math.min(STAR_COUNT, starCount));
        // Math.round rounds half up: 3.5 fills 4 stars and 3.4 fills 3; the unrounded value stays
        // in star.
        int full = Math.round(star);
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < full ? STAR_FILL : STAR_EMPTY);
        }
    }
}
