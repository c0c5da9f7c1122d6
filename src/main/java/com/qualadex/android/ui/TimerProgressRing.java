package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Progress ring with a filled background, a rim and foreground progress.
 */
public class TimerProgressRing extends BaseProgressRing {

    public TimerProgressRing(@NonNull Context context) {
        super(context);
    }

    public TimerProgressRing(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Fill, rim and progress are drawn in that order, each over the previous one.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw background of timerprogressring
        canvas.drawOval(mLayoutRect, mFillPaint);
        // Draw rim on the timerprogressring
        canvas.drawArc(mLayoutRect, 0, 360, false, mRingBackgroundPaint);
        // Draw progress on the timerprogressring
        canvas.drawArc(mLayoutRect, -90, getDegrees(mCurrentProgress), false, mRingForegroundPaint);
    }

    /**
     * Invert the degrees so the ring fills counter-clockwise instead
     * of traditional clockwise filling.
     *
     * @param progress {@link BaseProgressRing#mCurrentProgress}.
     * @return inverted degrees.
     */
    @Override
    protected float getDegrees(float progress) {
        // Progress here is a 0 to 1 fraction, unlike ProgressRing's percentage. 0.25 gives -90, a
        // counter-clockwise sweep from the top.
        return -(progress * 360);
    }
}
