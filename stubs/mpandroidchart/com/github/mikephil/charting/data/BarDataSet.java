// Stand-in for MPAndroidChart (com.github.mikephil.charting): the bars of one series and how they look.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of bars with its label, colours and axis.
 */
public class BarDataSet {

    private final List<BarEntry> mValues = new ArrayList<>();
    private final String mLabel;
    private int mColor;
    private int mHighLightColor;
    private boolean mDrawValues = true;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public BarDataSet(List<BarEntry> values, String label) {
        mLabel = label;
        setValues(values);
    }

    /**
     * Replaces the bars.
     */
    public void setValues(List<BarEntry> values) {
        mValues.clear();
        if (values != null) {
            mValues.addAll(values);
        }
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /**
     * @return the highest y of the bars, 0 when there are none
     */
    public float getYMax() {
        float max = 0f;
        boolean first = true;
        for (BarEntry entry : mValues) {
            if (first || entry.getY() > max) {
                max = entry.getY();
                first = false;
            }
        }
        return max;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    /**
     * @return the bar whose x equals the value, or null
     */
    public BarEntry getEntryForXValue(float x) {
        for (BarEntry entry : mValues) {
            if (entry.getX() == x) {
                return entry;
            }
        }
        return null;
    }
}
