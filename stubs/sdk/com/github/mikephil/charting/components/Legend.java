/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, old 2.x API), which is not on the
 * public registries this build uses. A small replacement with only the members the app calls.
 */
package com.github.mikephil.charting.components;

/** The legend: the data set label with its colour. */
public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT, BELOW_CHART_RIGHT
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendDirection mDirection = LegendDirection.LEFT_TO_RIGHT;

    public void setPosition(LegendPosition pos) {
        mPosition = pos;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setDirection(LegendDirection direction) {
        mDirection = direction;
    }

    public LegendDirection getDirection() {
        return mDirection;
    }
}
