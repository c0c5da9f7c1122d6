// Stand-in for MPAndroidChart (com.github.mikephil.charting): the bar chart view; it keeps its data and settings, the bars themselves are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Bar chart view. It keeps the data, axes and settings the app gives it, works out where a
 * highlighted bar sits in the content area and draws the marker there; bars, axes and labels are
 * not drawn.
 */
public class BarChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private BarData mData;
    private Highlight[] mHighlights;
    private MarkerView mMarker;
    private OnChartValueSelectedListener mSelectionListener;
    private boolean mFitBars;
    private boolean mDrawValueAboveBar = true;
    private boolean mPinchZoom;
    private boolean mHighlightPerDragEnabled = true;
    private float mMinOffset = 15f;
    private float mExtraTopOffset;
    private float mExtraBottomOffset;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    /**
     * Sets the data and clears the highlights.
     */
    public void setData(BarData data) {
        mData = data;
        mHighlights = null;
        invalidate();
    }

    /**
     * @return the area inside the offsets where the bars go
     */
    public RectF getContentRect() {
        return new RectF(mMinOffset, mMinOffset + mExtraTopOffset,
                getWidth() - mMinOffset, getHeight() - mMinOffset - mExtraBottomOffset);
    }

    /**
     * Highlights the given values; null clears the highlights.
     */
    public void highlightValues(Highlight[] highlights) {
        mHighlights = highlights == null || highlights.length == 0 ? null : highlights;
        invalidate();
    }

    /**
     * Highlights the bar at x in the data set; tells the listener when asked to.
     */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        BarDataSet dataSet = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
        BarEntry entry = dataSet == null ? null : dataSet.getEntryForXValue(x);
        if (entry == null) {
            highlightValues(null);
            if (callListener && mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
            return;
        }

        // Bars are spread evenly over the content width; y is scaled between the axis bounds.
        RectF content = getContentRect();
        int count = dataSet.getEntryCount();
        float drawX = content.left + (x + 0.5f) * content.width() / count;
        YAxis axis = getAxis(dataSet.getAxisDependency());
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum(dataSet.getYMax());
        float range = max - min;
        float drawY = range <= 0 ? content.bottom
                : content.bottom - (entry.getY() - min) / range * content.height();

        Highlight highlight = new Highlight(x, entry.getY(), dataSetIndex, drawX, drawY);
        highlightValues(new Highlight[]{highlight});
        if (callListener && mSelectionListener != null) {
            mSelectionListener.onValueSelected(entry, highlight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMarker == null || mHighlights == null || mData == null) {
            return;
        }
        for (Highlight highlight : mHighlights) {
            BarDataSet dataSet = mData.getDataSetByIndex(highlight.getDataSetIndex());
            BarEntry entry = dataSet == null ? null : dataSet.getEntryForXValue(highlight.getX());
            if (entry != null) {
                mMarker.refreshContent(entry, highlight);
                mMarker.draw(canvas, highlight.getDrawX(), highlight.getDrawY());
            }
        }
    }
}
