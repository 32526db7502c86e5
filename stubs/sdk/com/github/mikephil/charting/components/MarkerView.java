/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, old 2.x API), which is not on the
 * public registries this build uses. A small replacement with only the members the app calls.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

/** The view drawn over a highlighted value; subclasses fill it in refreshContent. */
public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Called before each draw with the highlighted entry. */
    public abstract void refreshContent(Entry e, int dataSetIndex);

    /** Horizontal offset of the marker from the value's position, in px. */
    public abstract int getXOffset();

    /** Vertical offset of the marker from the value's position, in px. */
    public abstract int getYOffset();

    /** Draws the marker at the value's position (posx, posy) plus the offsets. */
    public void draw(Canvas canvas, float posx, float posy) {
        posx += getXOffset();
        posy += getYOffset();
        canvas.save();
        canvas.translate(posx, posy);
        draw(canvas);
        canvas.restore();
    }
}
