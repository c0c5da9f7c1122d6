/*
 * Draws five filled circles of one color, centered in this layout, that grow from nothing to full
 * size while fading out and repeat forever with evenly staggered phases, forming a pulse.
 * onMeasure records the center and radius that every circle view reads when it draws, so the
 * circles follow the layout's current size. All animation is set up once, in init.
 */
package com.qualadex.android.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A {@link FrameLayout} which animates {@link View} items to create a pulsing effect.
 */
public class PulseLayout extends FrameLayout {

    /**
     * Shared by all pulse views: init sets the paint, and onMeasure updates the geometry.
     */
    private Paint mPaint;
    private float mRadius;
    private float mCenterY;
    private float mCenterX;

    public PulseLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PulseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(@NonNull Context context) {
        Debug.v();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.tertiary));

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Five views with a 4000 ms cycle give start offsets of i * 800 ms: 0, 800, 1600, 2400 and
        // 3200.
        final int pulseCount = 5;

        for (int i = 0; i < pulseCount; i++) {

            final View view = new PulseView(context);
            // Starts collapsed and half transparent, matching the first frame of the animators
            // below.
            view.setScaleX(0f);
            view.setScaleY(0f);
            view.setAlpha(0.5f);

            addView(view, i, layoutParams);

            final long animTime = 4000;
            final long startDelay = i * animTime / pulseCount;

            Debug.v("delay: %s", startDelay);

            ObjectAnimator scaleXAnimator =
                    ObjectAnimator.ofFloat(view, "ScaleX", 0f, 1f);
            scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
            scaleXAnimator.setDuration(animTime);
            scaleXAnimator.start();
            // Seeking after start moves each animator into its cycle instead of delaying it, so
            // all five circles are out of phase from the first frame.
            scaleXAnimator.setCurrentPlayTime(startDelay);

            ObjectAnimator scaleYAnimator =
                    ObjectAnimator.ofFloat(view, "ScaleY", 0f, 1f);
            scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
            scaleYAnimator.setDuration(animTime);
            scaleYAnimator.start();
            scaleYAnimator.setCurrentPlayTime(startDelay);

            // Alpha runs from 0.5 to 0 over the same cycle, so each circle fades out as it reaches
            // full size.
            ObjectAnimator alphaAnimator =
                    ObjectAnimator.ofFloat(view, "Alpha", 0.5f, 0f);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            alphaAnimator.setDuration(animTime);
            alphaAnimator.start();
            alphaAnimator.setCurrentPlayTime(startDelay);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Center and radius come from the measure-spec size minus padding, computed before
        // super.onMeasure: 200 by 300 pixels with no padding gives a center of (100, 150) and a
        // radius of 100, half the smaller side.
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        mCenterX = width * 0.5f;
        mCenterY = height * 0.5f;
        mRadius = Math.min(width, height) * 0.5f;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * An inner class, so onDraw can read the outer paint, center and radius; the animators change
     * only its own scale and alpha.
     */
    private class PulseView extends View {

        public PulseView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // always center on parent view
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }
}
