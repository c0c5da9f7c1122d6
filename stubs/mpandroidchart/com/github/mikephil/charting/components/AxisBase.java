// Stand-in for MPAndroidChart (com.github.mikephil.charting): what the x and y axes share.
package com.github.mikephil.charting.components;

/**
 * Label, grid and line settings common to both axes.
 */
public abstract class AxisBase extends ComponentBase {

    private float mGranularity = 1f;
    private int mLabelCount = 6;
    private boolean mDrawAxisLine = true;
    private int mTextColor;
    private int mGridColor;

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }
}
