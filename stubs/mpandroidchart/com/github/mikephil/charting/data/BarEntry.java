// Stand-in for MPAndroidChart (com.github.mikephil.charting): one bar.
package com.github.mikephil.charting.data;

/**
 * One bar of a bar chart.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
