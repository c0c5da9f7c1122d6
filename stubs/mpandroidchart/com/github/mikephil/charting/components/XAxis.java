// Stand-in for MPAndroidChart (com.github.mikephil.charting): the x axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The x axis: position, spacing, grid width and label formatter.
 */
public class XAxis extends AxisBase {

    /**
     * Where the x axis labels go.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private float mSpaceMin;
    private float mGridLineWidth = 1f;
    private ValueFormatter mValueFormatter;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setSpaceMin(float spaceMin) {
        mSpaceMin = spaceMin;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
