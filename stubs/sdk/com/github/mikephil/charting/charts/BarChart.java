/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, old 2.x API), which is not on the
 * public registries this build uses. A small replacement with only the members the app calls:
 * BarChart keeps its settings and draws the bars of its BarData (with axes, labels, description,
 * legend, horizontal zoom and drag, tap-to-highlight with the MarkerView, and the XY animation).
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {

    private static final int Y_LABEL_COUNT = 6;

    private BarData mData;
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private boolean mDrawBorders = false;
    private String mDescription = "Description";
    private float mDescX = Float.NaN;
    private float mDescY = Float.NaN;
    private int mDescColor = Color.BLACK;
    private float mDescTextSize;
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mDrawBarShadow = false;
    /**
     * In this stub this flag only gates the double-tap zoom in onTouchEvent; in MPAndroidChart it
     * also turns pinch scaling on or off.
     */
    private boolean mScaleEnabled = true;
    /**
     * Stored but never read in this stub, and onTouchEvent handles no second pointer, so no pinch
     * gesture zooms here; in MPAndroidChart a two-finger pinch zooms whenever scaling is enabled,
     * with this flag deciding whether x and y scale together.
     */
    private boolean mPinchZoom = false;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDrawValueAboveBar = true;

    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private MarkerView mMarkerView;

    private float mScaleX = 1f;      // horizontal zoom
    private float mTransX = 0f;      // horizontal drag offset (<= 0)
    private float mPhaseX = 1f;      // animation phases
    private float mPhaseY = 1f;
    private int mHighlight = -1;     // highlighted x index

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.#");

    private float mDownX;
    private float mLastX;
    private boolean mMoved;
    private long mLastTapTime;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mDescTextSize = sp(9);
        mTextPaint.setTextSize(sp(10));
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    // ---- settings ----

    public void setData(BarData data) {
        mData = data;
        mHighlight = -1;
        mTransX = 0f;
        invalidate();
    }

    /** Extra text drawn under "No chart data available." when there is no data. */
    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    /** Where the description is drawn (its bottom-right corner), in px. */
    public void setDescriptionPosition(float x, float y) {
        mDescX = x;
        mDescY = y;
    }

    public void setDescriptionColor(int color) {
        mDescColor = color;
    }

    /** Description text size, in dp (kept between 6 and 16 as the library does). */
    public void setDescriptionTextSize(float size) {
        mDescTextSize = dp(Math.max(6f, Math.min(16f, size)));
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /**
     * Zooms by the given factors around (x, y). Only the horizontal zoom is applied by this
     * stand-in; a factor below 1 is not allowed to zoom out past the full chart.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float newScale = Math.max(1f, mScaleX * scaleX);
        // keep the point x where it is
        mTransX = x - (x - mTransX) * (newScale / mScaleX);
        mScaleX = newScale;
        clampTrans();
        invalidate();
    }

    /** Animates the bars in along x (count) and y (height). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator ax = ValueAnimator.ofFloat(0f, 1f);
        ax.setDuration(durationMillisX);
        ax.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
            }
        });
        ValueAnimator ay = ValueAnimator.ofFloat(0f, 1f);
        ay.setDuration(durationMillisY);
        ay.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // the longer one drives the redraws
        if (durationMillisX > durationMillisY) {
            ax.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
        }
        ax.start();
        ay.start();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    // ---- drawing ----

    private boolean hasData() {
        return mData != null && mData.getDataSet() != null && mData.getXValCount() > 0;
    }

    private String formatY(YAxis axis, float value) {
        ValueFormatter f = axis.getValueFormatter();
        return f != null ? f.getFormattedValue(value) : mDefaultFormat.format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (!hasData()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, w / 2, h / 2, mTextPaint);
            if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
                canvas.drawText(mNoDataTextDescription, w / 2, h / 2 + mTextPaint.getTextSize() * 1.5f, mTextPaint);
            }
            return;
        }
        BarDataSet set = mData.getDataSet();
        int slots = mData.getXValCount();
        float yMax = mData.getYMax();
        float yMin = mData.getYMin();
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        float range = yMax - yMin;
        float textH = mTextPaint.getTextSize();
        float pad = dp(10);

        // content area
        float left = getPaddingLeft() + pad;
        float right = w - getPaddingRight() - pad;
        float top = getPaddingTop() + pad;
        float bottom = h - getPaddingBottom() - pad;
        boolean leftLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        boolean rightLabels = mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled();
        if (leftLabels) {
            left += mTextPaint.measureText(formatY(mAxisLeft, yMax)) + dp(5);
        }
        if (rightLabels) {
            right -= mTextPaint.measureText(formatY(mAxisRight, yMax)) + dp(5);
        }
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        if (xLabels) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= textH + dp(4);
            } else {
                top += textH + dp(4);
            }
        }
        if (mLegend.isEnabled()) {
            bottom -= textH + dp(6);
        }
        if (right <= left || bottom <= top) {
            return;
        }
        mContent.set(left, top, right, bottom);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mPaint);
        }

        // y labels and horizontal grid lines
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.5f));
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = yMin + range * i / (Y_LABEL_COUNT - 1);
            float y = bottom - (bottom - top) * i / (Y_LABEL_COUNT - 1);
            if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.rgb(200, 200, 200));
                canvas.drawLine(left, y, right, y, mPaint);
            }
            if (leftLabels) {
                mTextPaint.setColor(mAxisLeft.getTextColor());
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(formatY(mAxisLeft, value), left - dp(5), y + textH / 3, mTextPaint);
            }
            if (rightLabels) {
                mTextPaint.setColor(mAxisRight.getTextColor());
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(formatY(mAxisRight, value), right + dp(5), y + textH / 3, mTextPaint);
            }
        }

        // bars, clipped to the content area, shifted by the drag offset
        float slotW = (right - left) * mScaleX / slots;
        float zeroY = bottom - (bottom - top) * (0f - yMin) / range;
        List<BarEntry> entries = set.getYVals();
        canvas.save();
        canvas.clipRect(left, 0, right, h);
        int drawCount = (int) Math.ceil(entries.size() * mPhaseX);
        for (int i = 0; i < entries.size() && i < drawCount && set.isVisible(); i++) {
            BarEntry e = entries.get(i);
            float slotLeft = left + mTransX + e.getXIndex() * slotW;
            float space = slotW * set.getBarSpace();
            float bl = slotLeft + space / 2;
            float br = slotLeft + slotW - space / 2;
            if (mDrawBarShadow) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(bl, top, br, bottom, mPaint);
            }
            float valueY = bottom - (bottom - top) * (e.getVal() - yMin) / range;
            float barTop = zeroY + (valueY - zeroY) * mPhaseY;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            if (e.getXIndex() == mHighlight) {
                mPaint.setAlpha(120);
            }
            canvas.drawRect(bl, Math.min(barTop, zeroY), br, Math.max(barTop, zeroY), mPaint);
            mPaint.setAlpha(255);
            if (set.isDrawValuesEnabled()) {
                mTextPaint.setColor(Color.DKGRAY);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                float ty = mDrawValueAboveBar ? barTop - dp(3) : barTop + textH + dp(2);
                canvas.drawText(formatY(mAxisLeft, e.getVal()), (bl + br) / 2, ty, mTextPaint);
            }
        }
        // x labels
        if (xLabels) {
            List<String> xVals = mData.getXVals();
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float ly = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + textH + dp(2) : top - dp(4);
            for (int i = 0; i < xVals.size(); i += mXAxis.getLabelsToSkip() + 1) {
                float cx = left + mTransX + (i + 0.5f) * slotW;
                canvas.drawText(xVals.get(i), cx, ly, mTextPaint);
            }
        }
        canvas.restore();

        // axis lines and borders
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        mPaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            float ay = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            canvas.drawLine(left, ay, right, ay, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(right, top, right, bottom, mPaint);
        }
        if (mDrawBorders) {
            canvas.drawRect(mContent, mPaint);
        }

        // description
        if (mDescription.length() > 0) {
            mTextPaint.setColor(mDescColor);
            mTextPaint.setTextSize(mDescTextSize);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            boolean custom = !Float.isNaN(mDescX) && !(mDescX == 0 && mDescY == 0);
            canvas.drawText(mDescription, custom ? mDescX : w - getPaddingRight() - dp(10),
                    custom ? mDescY : h - getPaddingBottom() - dp(10), mTextPaint);
            mTextPaint.setTextSize(sp(10));
        }

        // legend: colour square and label of the data set
        if (mLegend.isEnabled()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            float box = textH * 0.8f;
            float itemW = box + dp(4) + mTextPaint.measureText(label);
            float lx = mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_RIGHT
                    ? w - getPaddingRight() - pad - itemW : getPaddingLeft() + pad;
            float ly = h - getPaddingBottom() - dp(4);
            boolean ltr = mLegend.getDirection() == Legend.LegendDirection.LEFT_TO_RIGHT;
            float boxLeft = ltr ? lx : lx + itemW - box;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            canvas.drawRect(boxLeft, ly - box, boxLeft + box, ly, mPaint);
            mTextPaint.setColor(mLegend.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, ltr ? lx + box + dp(4) : lx, ly, mTextPaint);
        }

        // marker over the highlighted bar
        if (mMarkerView != null && mHighlight >= 0) {
            for (BarEntry e : entries) {
                if (e.getXIndex() == mHighlight) {
                    mMarkerView.refreshContent(e, 0);
                    mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
                    float cx = left + mTransX + (e.getXIndex() + 0.5f) * slotW;
                    float valueY = bottom - (bottom - top) * (e.getVal() - yMin) / range;
                    mMarkerView.draw(canvas, cx, valueY);
                    break;
                }
            }
        }
    }

    private void clampTrans() {
        float contentW = mContent.width() > 0 ? mContent.width() : getWidth();
        float minTrans = -(contentW * mScaleX - contentW);
        mTransX = Math.max(minTrans, Math.min(0f, mTransX));
    }

    // ---- touch: drag, double-tap zoom, tap to highlight ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mMoved = false;
                getParent().requestDisallowInterceptTouchEvent(mDragEnabled && mScaleX > 1f);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > dp(8)) {
                    mMoved = true;
                }
                if (mMoved && mDragEnabled) {
                    mTransX += event.getX() - mLastX;
                    clampTrans();
                    invalidate();
                }
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    long now = event.getEventTime();
                    if (mDoubleTapToZoomEnabled && mScaleEnabled && now - mLastTapTime < 300) {
                        zoom(1.4f, 1.4f, event.getX(), event.getY());
                    } else {
                        highlightAt(event.getX());
                    }
                    mLastTapTime = now;
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void highlightAt(float x) {
        if (mContent.width() <= 0) {
            return;
        }
        float slotW = mContent.width() * mScaleX / mData.getXValCount();
        int index = (int) Math.floor((x - mContent.left - mTransX) / slotW);
        mHighlight = (index == mHighlight || index < 0 || index >= mData.getXValCount()) ? -1 : index;
        invalidate();
    }
}
