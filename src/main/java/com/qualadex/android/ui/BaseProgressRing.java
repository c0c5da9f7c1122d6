/*
 * Supplies the shared state and behavior for a ring-shaped progress view that subclasses draw. It
 * holds three paints whose colors and stroke width come from XML attributes or defaults. It also
 * keeps a drawing rectangle inset by the stroke width, refreshed on every measure. Progress
 * changes go through setProgress, which either animates linearly from the current value or jumps
 * straight there. Each step stores the value and schedules a redraw. Subclasses map a progress
 * value to an angle through getDegrees.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

public abstract class BaseProgressRing extends FrameLayout {
    /**
     * Field initializers run after super() and before the constructor body, so this resource
     * default is in place when XML attributes are read.
     */
    protected float mStrokeWidth = getResources().getDimensionPixelSize(R.dimen.progress_circle_stroke_width);
    protected RectF mLayoutRect = new RectF();

    protected Paint mRingBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    protected Paint mRingForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    protected Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * The last progress value set, and the start value for the next animation.
     */
    protected float mCurrentProgress;

    public BaseProgressRing(@NonNull Context context) {
        this(context, null);
    }


    public BaseProgressRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressRing);

            mRingBackgroundPaint.setColor(
                attributes.getColor(
                    R.styleable.BaseProgressRing_ringBackgroundColor,
                    ContextCompat.getColor(context, R.color.primary_10_transparent)
                )
            );

            mRingForegroundPaint.setColor(
                attributes.getColor(
                    R.styleable.BaseProgressRing_ringForegroundColor,
                    ContextCompat.getColor(context, R.color.primary)
                )
            );

            mFillPaint.setColor(
                attributes.getColor(
                    R.styleable.BaseProgressRing_ringFillColor,
                    Color.TRANSPARENT
                )
            );

            // An XML stroke width overrides the resource default. Without one, the current value
            // is passed back through as the fallback.
            mStrokeWidth = attributes.getDimensionPixelSize(R.styleable.BaseProgressRing_ringStrokeWidth, (int) mStrokeWidth);

            attributes.recycle();
        }

        // The styles and stroke widths are applied whether or not attrs were given, so a view
        // built in code also strokes its rings.
        mRingBackgroundPaint.setStyle(Paint.Style.STROKE);
        mRingBackgroundPaint.setStrokeWidth(mStrokeWidth);

        mRingForegroundPaint.setStyle(Paint.Style.STROKE);
        mRingForegroundPaint.setStrokeWidth(mStrokeWidth);

        mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFillPaint.setStrokeWidth(mStrokeWidth);

        // FrameLayout skips its own onDraw by default. Clearing this flag lets subclasses draw the
        // ring.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Insets the rectangle by the stroke width on every side. For example, 200x200 with an 8px
        // stroke gives 8,8 to 192,192.
        mLayoutRect.set(mStrokeWidth, mStrokeWidth, width - mStrokeWidth, height - mStrokeWidth);
    }

    /**
     * Subclasses turn a progress value into a sweep angle.
     */
    protected abstract float getDegrees(float progress);

    public void setProgress(float progress) {
        setProgress(progress, true);
    }

    private void setNewProgress(float progress) {
        mCurrentProgress = progress;
        // postInvalidate can be called from any thread, and it schedules a redraw with the new
        // value.
        postInvalidate();
    }

    public void setProgress(float progress, boolean animate) {
        if (animate) {
            // Starts from the stored value, so going from 0.2 to 0.8 sweeps through every value in
            // between. Each animator frame calls setNewProgress with the current value.
            ValueAnimator animation = ValueAnimator.ofFloat(mCurrentProgress, progress);
            animation.addUpdateListener(valueAnimator -> {
                float value = (float) valueAnimator.getAnimatedValue();
                setNewProgress(value);
            });
            animation.setFloatValues(mCurrentProgress, progress);
            // A linear interpolator makes progress change at a constant rate over the duration
            // taken from resources.
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
            animation.start();
        } else {
            setNewProgress(progress);
        }
    }
}
