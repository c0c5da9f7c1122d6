// Stand-in for MPAndroidChart (com.github.mikephil.charting): a y axis (left or right).
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * A y axis: its limit lines and range. A range bound that is not set follows the data.
 */
public class YAxis extends AxisBase {

    /**
     * Which y axis a data set is plotted against.
     */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private Float mAxisMaximum;
    private Float mAxisMinimum;

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    /**
     * Lets the maximum follow the data again.
     */
    public void resetAxisMaximum() {
        mAxisMaximum = null;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    /**
     * Lets the minimum follow the data again.
     */
    public void resetAxisMinimum() {
        mAxisMinimum = null;
    }

    /**
     * @return the maximum shown: the one set, else the data maximum
     */
    public float getAxisMaximum(float dataMax) {
        return mAxisMaximum != null ? mAxisMaximum : dataMax;
    }

    /**
     * @return the minimum shown: the one set, else 0
     */
    public float getAxisMinimum() {
        return mAxisMinimum != null ? mAxisMinimum : 0f;
    }
}
