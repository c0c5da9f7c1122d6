// Stand-in for MPAndroidChart (com.github.mikephil.charting): the view shown over a highlighted value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A marker: a {@link RelativeLayout} holding the given layout, refreshed for the highlighted entry and
 * drawn by the chart at the highlight position.
 */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, @LayoutRes int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * Updates the content for the entry; subclasses set their views, then call this to lay the
     * marker out at its measured size.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * @return where to draw the marker relative to the point: centred above it by default
     */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    /**
     * Draws the marker at the point, moved by {@link #getOffsetForDrawingAtPoint(float, float)}.
     */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
