package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;

/**
 * Progress ring with background and foreground progress.
 * <p>
 * Use {@link #setInitialValue(float)} to set an initial progress.
 */
public class ProgressRing extends BaseProgressRing {

    public ProgressRing(@NonNull Context context) {
        super(context);
    }

    public ProgressRing(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The full ring is drawn before the partial arc so the arc paints over it. The arc starts at
     * -90 degrees, the top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw progressring full
        canvas.drawArc(mLayoutRect, 0, 360, false, mRingBackgroundPaint);
        // Draw progressring partial
        canvas.drawArc(mLayoutRect, -90, getDegrees(mCurrentProgress), false, mRingForegroundPaint);
    }

    @Override
    protected float getDegrees(float progress) {
        // Progress here is a 0 to 100 percentage, so 25 gives a 90 degree clockwise sweep.
        return progress / 100 * 360;
    }

    /**
     * Sets the progress without animation.
     */
    public void setInitialValue(float percentage) {
        Debug.v();
        // The value is stored without clamping. postInvalidate lets this be called off the UI
        // thread.
        mCurrentProgress = percentage;
        postInvalidate();
    }
}
