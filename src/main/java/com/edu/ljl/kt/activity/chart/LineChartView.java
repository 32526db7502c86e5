/*
 * Draws a line chart from a TreeMap, with one point per entry in ascending key order. Each point
 * gets a circle, a value label, a date label and a vertical grid line, and a column of scale
 * labels and horizontal lines sits on the left. setDataTotal stores the map and the scale mode,
 * then asks for a new layout. onMeasure derives the view size, scale values, averageScore and
 * dataNum from them, and onDraw relies on those results. Values above averageScore rise one
 * yAddedNum per 10 units, while values at or below it are squeezed into a band near the bottom.
 * The shared Path is filled and reset within each onDraw, and startX serves as a moving x cursor
 * that is reset after each pass.
 */
package com.edu.ljl.kt.activity.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.TreeMap;

public class LineChartView extends View {
    private static final String Tag = "LineChartView";
    /**
     * Iteration order of the keys fixes the left-to-right order of points; each value supplies one
     * point's height and its date text.
     */
    private TreeMap<Integer, PageViewData> dataTotal;  // 数据集合
    /**
     * Start of the path, taken from the first entry on each onDraw.
     */
    private float firstX, firstY;
    private Path path;
    private boolean isMax; // true:最大 false:及格
    private boolean isDrawFirst;
    private int averageScore; //均分
    /**
     * Scale labels from top to bottom, filled in onMeasure; their count sets scaleNum and the row
     * spacing.
     */
    private int[] maxScaleYs;
    private int width;
    private int height;
    private int scaleNum; // 分割线数量，每隔10分一条
    private int scaleScore; // 分割线↑间隔的分数
    /**
     * Entry count taken in onMeasure; onDraw uses it for the number of vertical grid lines, so it
     * only changes after a measure pass.
     */
    private int dataNum;

    private int mChartWidth; // 线条的宽度
    private int mChartHeight; // 线条的高度

    /**
     * Also used as a moving x cursor in onDraw: each loop adds xAddedNum per entry and the value
     * is set back to 10 dp before the next loop.
     */
    private int startX = SizeConvert.dip2px(getContext(), 10); // 开始的x坐标
    private int startY = SizeConvert.dip2px(getContext(),  5); // 开始的y坐标

    private int chartMarginBottom = SizeConvert.dip2px(getContext(), 30);// 底部的边距
    private int chartMarginHorizontal = SizeConvert.dip2px(getContext(), 12);// 水平左右的边距

    private int valueAlignLeft = SizeConvert.dip2px(getContext(), 0); // 图标文本的水平偏移
    private int dateAlignLeft = SizeConvert.dip2px(getContext(), 0); // 图标文本的水平偏移
    private int valueAlignBottom = SizeConvert.dip2px(getContext(), 5); // 图标文本的垂直偏移

    private int dateAlignBottom = SizeConvert.dip2px(getContext(), 10); // 图标日期文本的垂直偏移

    /**
     * Horizontal distance between neighbouring points and grid lines, and the unit the view width
     * is built from.
     */
    private int xAddedNum = SizeConvert.dip2px(getContext(), 80); // 间隔
    /**
     * Pixel height of one scale row, computed in onDraw as mChartHeight / (scale count - 1) with
     * integer division.
     */
    private int yAddedNum; // 分割线的间隔

    private float circleRadius = SizeConvert.dip2px(getContext(),  5);
    private Paint mPaintScaleText; // 分数值的颜色
    private Paint mPaintChartLine; // 线条的颜色
    private Paint mPaintDataLine; // 线条的颜色
    private Paint mPaintTextDate; // 文本颜色
    private Paint mPaintTextValue; // 文本颜色
    private Paint mPaintFilledCircle; // 实心圆的画笔
    private Paint mPaintCircle;

    /**
     * Both constructors make the paints, so this works on a view made in code or from layout.
     */
    public void setPaints(int bgColor, int coveredBgColor, int chartLineColor, int dataLineColor,
                          int textDateColor, int filledCircleColor, int circleColor, int textValueColor, int scaleTextColor) {

        // Only the circle outline gets a fixed 5 px stroke; the data line below uses 3 dp.
        mPaintCircle.setColor(circleColor);
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5);
        //抗锯齿
        mPaintCircle.setAntiAlias(true);


        mPaintFilledCircle.setColor(filledCircleColor);
        mPaintFilledCircle.setStyle(Paint.Style.FILL); //实心
        mPaintFilledCircle.setAntiAlias(true);

        mPaintChartLine.setColor(chartLineColor);
        mPaintChartLine.setStyle(Paint.Style.STROKE);
        mPaintChartLine.setAntiAlias(true);

        mPaintDataLine.setColor(dataLineColor);
        mPaintDataLine.setStyle(Paint.Style.STROKE);
        mPaintDataLine.setStrokeWidth(SizeConvert.dip2px(getContext(),  3));
        mPaintDataLine.setAntiAlias(true);

        mPaintTextDate.setColor(textDateColor);
        mPaintTextDate.setTextSize(SizeConvert.dip2px(getContext(), 10));
        mPaintTextDate.setTextAlign(Paint.Align.CENTER);
        mPaintTextDate.setAntiAlias(true);


        mPaintTextValue.setColor(textValueColor);
        mPaintTextValue.setTextSize(SizeConvert.dip2px(getContext(), 12));
        mPaintTextValue.setTextAlign(Paint.Align.CENTER);
        mPaintTextValue.setAntiAlias(true);

        mPaintScaleText.setColor(scaleTextColor);
        mPaintScaleText.setTextSize(SizeConvert.dip2px(getContext(), 14));
        mPaintScaleText.setAntiAlias(true);
        mPaintScaleText.setTextAlign(Paint.Align.CENTER);

        // Redraws with the new paints; the measured size does not depend on them, so no layout
        // request is made.
        invalidate();
    }


    /**
     * Keeps the caller's map itself rather than a copy; isMax is read again in onMeasure and
     * onDraw.
     */
    public void setDataTotal(TreeMap<Integer, PageViewData> dataTotal, boolean isMax) {
        this.dataTotal = dataTotal;
        this.isMax = isMax;
        // The size depends on the data, so a new map needs a new measure.
        requestLayout();
        invalidate();
    }

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attr) {
        super(context, attr);
        mPaintCircle = new Paint();
        mPaintChartLine = new Paint();
        mPaintDataLine = new Paint();
        mPaintTextDate = new Paint();
        mPaintTextValue = new Paint();
        mPaintFilledCircle = new Paint();
        mPaintScaleText = new Paint();
        path = new Path();
        // An empty map lets onMeasure and onDraw iterate before setDataTotal is called.
        dataTotal = new TreeMap<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a default size first, and setMeasuredDimension below replaces it, so the
        // parent's specs do not limit the result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width is one step per entry, two extra steps the point positions leave empty on the
        // left, and both margins; for example 2 entries with xAddedNum 80 px and margins 12 px
        // give 160 + 160 + 24 = 344 px.
        if (dataTotal != null){
            // 测量需要的视图宽度
            width = dataTotal.size() * xAddedNum + xAddedNum * 2 + chartMarginHorizontal*2;
            dataNum = dataTotal.size();
        }
        // Max mode scales 150 down to 90 plus 0 (8 labels); pass mode scales 100 down to 60 plus 0
        // (6 labels).
        if (isMax) {
            maxScaleYs = new int[]{ (10 * 15), (10*14), (10*13), (10*12), (10*11), (10*10), (10*9), (10 * 0) };
        } else {
            maxScaleYs = new int[]{ (10 * 10), (10*9), (10*8), (10*7), (10*6), (10 * 0) };

        }
        scaleNum = maxScaleYs.length;

        if (isMax) {
            // The lowest non-zero label; it splits values between the linear upper part and the
            // compressed lower band.
            averageScore = 9 * 10;
        } else {
            averageScore = 6 * 10;
        }

        // 测量需要的视图高度
        // 除去分割线以外的上下空格 30*2 + 图标文本下方名字所占的空格10
        if (isMax) {
            // Fixed pixel height that does not depend on the data or on screen density.
            height = 63 * 10;
        } else{
            height = 64 * 10;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Makes the first entry of this pass move the path instead of drawing a line to it.
        isDrawFirst = true;

        // 图表的实际高度 等于 view的高度 -　上下边距 -　Y值文本偏移　-　另加10
        mChartHeight = height - chartMarginBottom*2 - valueAlignBottom - 10;
        // Y 方向 每个点的间隔为 图表高度 / (刻度数 - 1)
        yAddedNum = mChartHeight / (maxScaleYs.length - 1);//要画的水平线条刻度
        // 线条实际宽度
        mChartWidth = width - chartMarginHorizontal*2;


        // Entry k (counting from 0) lands at x = 10 dp + (k + 2) * xAddedNum, because startX grows
        // by xAddedNum per entry.
        for (int date : dataTotal.keySet()) {
            float value = dataTotal.get(date).getPageViewValue();
            if (isDrawFirst) {
                firstX = startX + xAddedNum * 2 + valueAlignLeft;
                // Above averageScore, y falls one yAddedNum per 10 units: with height 630, 30 px
                // bottom margin and 5 px offset, mChartHeight is 555 and yAddedNum 79, so 120 in
                // max mode gives 555 - 3 * 79 = 318.
                if (value > averageScore) {
                    if (isMax) {
                        firstY = mChartHeight - (value - averageScore)/10f* yAddedNum;
                    } else {
                        firstY = mChartHeight - (value - averageScore)/10f* yAddedNum - chartMarginBottom/2;
                    }
                } else {
                    // At or below averageScore, y rises by value/averageScore of one
                    // mChartHeight/scaleNum slice and sits chartMarginBottom lower; with the
                    // numbers above, 87 in max mode gives 555 - 0.967 * 69 + 30 ≈ 518.
                    firstY = mChartHeight - value/averageScore * (mChartHeight/scaleNum) + chartMarginBottom;
                }

                // The lineTo below then adds a zero-length segment to this same first point.
                path.moveTo(firstX, firstY);
                isDrawFirst = false;
            }


                // Same y formulas as for the first point, so the path meets the circles drawn in
                // the next loop.
                if (value > averageScore) {
                    if (isMax) {
                        path.lineTo(startX + xAddedNum * 2 + valueAlignLeft, mChartHeight - (value - averageScore)/10f* yAddedNum);
                    } else {
                        path.lineTo(startX + xAddedNum * 2 + valueAlignLeft, mChartHeight - (value - averageScore)/10f* yAddedNum - chartMarginBottom/2);
                    }
                } else {
                    path.lineTo(startX + xAddedNum * 2 + valueAlignLeft , mChartHeight - value/averageScore * (mChartHeight/scaleNum) + chartMarginBottom);
                }
        startX = startX + xAddedNum;
        }


        // Resets the cursor so the circle and label loop starts at the same x as the path.
        startX = SizeConvert.dip2px(getContext(), 10);
        canvas.drawPath(path, mPaintDataLine);

        // For each entry, draws a circle, a value label and the date text under the point, again
        // advancing startX by xAddedNum.
        for (Integer integer : dataTotal.keySet()) {
            int date = integer;

            String daterText = dataTotal.get(date).getDate();
            float value = dataTotal.get(date).getPageViewValue();

            if (value > averageScore) {
                if (isMax) {
                    canvas.drawCircle(startX + xAddedNum * 2, mChartHeight - (value - averageScore)/10f* yAddedNum,
                            circleRadius, mPaintCircle);
                    // The value text carries the 人 suffix and sits 20 px above the point.
                    canvas.drawText(value + "人" , startX + xAddedNum*2 + valueAlignLeft, mChartHeight - (value - averageScore) / 10f * yAddedNum - 20, mPaintTextValue);
                } else{
                    canvas.drawCircle(startX + xAddedNum * 2, mChartHeight - (value - averageScore)/10f* yAddedNum - chartMarginBottom/2,
                            circleRadius, mPaintCircle);
                    canvas.drawText(value + "人" , startX + xAddedNum*2 + valueAlignLeft, mChartHeight - (value - averageScore) / 10f * yAddedNum - chartMarginBottom, mPaintTextValue);
                }
            } else {
                canvas.drawCircle(startX + xAddedNum * 2, mChartHeight - value/averageScore * (mChartHeight/scaleNum) + chartMarginBottom,
                        circleRadius, mPaintCircle);
                canvas.drawText(value + "人" , startX + xAddedNum*2 + valueAlignLeft, mChartHeight - value/averageScore * (mChartHeight/scaleNum) + 20 , mPaintTextValue);
            }


            // 绘制图标下方的标志（名字） 坐标偏移一下位置
            canvas.drawText("" + daterText, startX + xAddedNum*2 + dateAlignLeft, height - chartMarginBottom + 10, mPaintTextDate);
            startX = startX + xAddedNum;
        }

        // Reset once more so the grid pass starts from the left edge.
        startX = SizeConvert.dip2px(getContext(), 10);

        // 绘制分割线(需要绘制vertical number + 1的lines)
        for (int i  = 0; i < dataNum + 1 ; i++) {
            // Pass 0 draws the scale labels; passes 1 to dataNum each draw one vertical line at
            // startX + (i + 1) * xAddedNum, the x of entry i - 1.
            if (i == 0) {
                // 绘制Y轴数值
                for (int j = 0; j < maxScaleYs.length; j++) {

                    if (maxScaleYs[j] > averageScore) {
                        if (isMax) {
                            // For labels above averageScore, this y reduces to (j + 1) *
                            // yAddedNum.
                            canvas.drawText("" + maxScaleYs[j], startX*2 + yAddedNum , mChartHeight - (mChartHeight - (j +1) * yAddedNum), mPaintScaleText);
                        } else {
                            canvas.drawText("" + maxScaleYs[j], startX*2 + yAddedNum , mChartHeight - (mChartHeight - (j +1) * yAddedNum) - 20, mPaintScaleText);
                        }
                    } else {
                        if (isMax){
                            // maxScaleYs[j] / averageScore is integer division here: 90/90 gives 1
                            // and 0/90 gives 0, which picks one of two fixed rows.
                            canvas.drawText("" + maxScaleYs[j], startX*2 + yAddedNum
                                    , mChartHeight - maxScaleYs[j]/averageScore* mChartHeight /scaleNum + startY + chartMarginBottom, mPaintScaleText);
                        } else {
                            // In pass mode the 0 label gets its own y, 15 px lower than the
                            // general formula below would give.
                            if (maxScaleYs[j] == 0) {
                                canvas.drawText("" + maxScaleYs[j], startX*2 + yAddedNum
                                        , mChartHeight + startY + chartMarginBottom + 10 , mPaintScaleText);
                            } else {
                                canvas.drawText("" + maxScaleYs[j], startX*2 + yAddedNum
                                        , mChartHeight - maxScaleYs[j]/averageScore* mChartHeight /scaleNum + startY + chartMarginBottom - 5, mPaintScaleText);
                            }

                        }

                    }

                }
            } else {
                // Runs from startY + chartMarginBottom down to 3 px short of mChartHeight below
                // it.
                canvas.drawLine(startX + xAddedNum*i + xAddedNum, startY + chartMarginBottom, startX + xAddedNum*i + xAddedNum, startY + chartMarginBottom + mChartHeight - 3, mPaintChartLine);

            }
        }
        for (int i = 0; i < scaleNum; i ++) {
            // scaleNum lines, yAddedNum apart from startY + chartMarginBottom, spanning from
            // startX + xAddedNum to startX + mChartWidth.
            canvas.drawLine(startX + xAddedNum, yAddedNum*i + startY + chartMarginBottom, startX + mChartWidth, i * yAddedNum + startY + chartMarginBottom, mPaintChartLine);
        }

        // Clears the path so the next onDraw does not append to this pass's segments.
        path.reset();

    }
}
