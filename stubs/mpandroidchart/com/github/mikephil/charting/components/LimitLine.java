// Stand-in for MPAndroidChart (com.github.mikephil.charting): a horizontal line drawn at a value of an axis.
package com.github.mikephil.charting.components;

/**
 * A line at a value of an axis, with its width and colour.
 */
public class LimitLine {

    private final float mLimit;
    private float mLineWidth = 2f;
    private int mLineColor;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }
}
