/*
 * Draws a horizontal bar split into colored segments whose widths follow layout weights, plus an
 * optional x-of-y label. initialize inflates the layout, builds one zero-weight segment per
 * default color, and hides the label unless the XML attribute enables it. updateProgressBar turns
 * counts into percentage weights, one per segment in the order setColors created them, and applies
 * them either at once or through one AnimatorSet. clearProgressBar collapses them back to zero,
 * and a new setColors call discards all earlier weights.
 */
package com.qualadex.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first boolean attribute of {@code R.styleable.ProgressMeter} shows
 * the progress number indicator, which updates based on the number of progress meter buckets.
 *
 * @see ProgressMeter#updateProgressNumber(int, int)
 * @see ProgressMeter#updateProgressBar(boolean, int, int...)
 */
public class ProgressMeter extends FrameLayout {

    /**
     * Label and segment container, both taken from the inflated layout; every other method relies
     * on initialize having set them.
     */
    private TextView mProgressNumber;
    private LinearLayout mProgressBar;

    public ProgressMeter(Context context) {
        super(context);
        initialize(context, null);
    }

    public ProgressMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProgressMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Returns count as a percentage of total: 3 of 12 gives 25.0. A total of zero returns 0, so an
     * empty set draws empty segments instead of an infinite or NaN weight.
     */
    private float getProgressPercentage(int count, int total) {

        if (total == 0) {
            return 0;
        }

        return ((float) count / (float) total) * 100;
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated detached, configured below, and added to this view only at the end of the
        // method.
        View view = inflater.inflate(R.layout.progress_meter, this, false);

        mProgressNumber = view.findViewById(R.id.progress_number);
        mProgressBar = view.findViewById(R.id.progress_bar);

        // Default palette: three segments exist before any caller runs, so updateProgressBar can
        // take up to three counts without a setColors call.
        setColors(context,
                R.color.accent_two,
                R.color.accent_three,
                R.color.accent_four);

        boolean showProgressNumber = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressMeter);
            showProgressNumber = a.getBoolean(R.styleable.ProgressMeter_showProgressNumber, false);
            a.recycle();
        }

        // Without the label, the meter also drops the container's background, elevation and
        // padding, leaving only the bare bar.
        if (!showProgressNumber) {
            view.setBackgroundResource(0);
            view.setElevation(0);
            view.setPadding(0, 0, 0, 0);
            mProgressNumber.setVisibility(GONE);
        }

        addView(view);
    }

    /**
     * Sets every segment weight to zero and requests a new layout, without animation; the segments
     * and their colors stay in place.
     */
    public void clearProgressBar() {

        int childCount = mProgressBar.getChildCount();
        for (int index = 0; index < childCount; index++) {

            View progressView = mProgressBar.getChildAt(index);
            LinearLayout.LayoutParams progressLayoutParams = (LinearLayout.LayoutParams) progressView.getLayoutParams();
            progressLayoutParams.weight = 0;

            progressView.requestLayout();
        }
    }

    /**
     * Replaces all segments with one new full-height view per color resource, each at weight 0, so
     * the bar shows nothing until updateProgressBar assigns weights. The order of colorResIds
     * fixes which count each segment later receives.
     */
    public void setColors(@NonNull Context context, @NonNull @ColorRes int ... colorResIds) {
        Debug.v("colorValues: %s", Arrays.toString(colorResIds));
        mProgressBar.removeAllViews();

        for (@ColorRes int colorRes : colorResIds) {
            View view = new View(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0));
            view.setBackgroundResource(colorRes);
            mProgressBar.addView(view);
        }

        Debug.v(getChildCount());
    }

    /**
     * Updates the progress meter based on provided numbers, indicating the segments of a whole.
     * For this method, there should be a 1:1 ratio of values in {@code counts} as the number
     * of progress meter buckets.
     */
    public void updateProgressBar(boolean animate, int total, int... counts) {

        String debugCounts = Arrays.toString(counts);
        Debug.v("total: %d, counts: %s", total, debugCounts);
        mProgressBar.setContentDescription(debugCounts);

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();

        int progressIndex = 0;
        // Counts map to segments by position. Segments past the last count keep their weight,
        // while a count beyond the last segment makes getChildAt return null and the next line
        // throw.
        for (int count : counts) {

            View progressView = mProgressBar.getChildAt(progressIndex);
            LinearLayout.LayoutParams progressLayoutParams = (LinearLayout.LayoutParams) progressView.getLayoutParams();

            // Captured as a final so the listener interpolates from the weight the segment had
            // when this call started.
            final float startWeight = progressLayoutParams.weight;
            float newWeight = getProgressPercentage(count, total);

            Debug.v("startWeight: %s", startWeight);
            if (startWeight != newWeight) {

                if (animate) {
                    // Interpolates by hand from the animated fraction: going from 20 to 50, a
                    // fraction of 0.5 gives 20 + 30 * 0.5 = 35. Setting the layout params again
                    // makes the bar lay out anew on every frame.
                    ValueAnimator animator = ValueAnimator.ofFloat(startWeight, newWeight);
                    animator.addUpdateListener((anim) -> {
                        final float animatedFraction = anim.getAnimatedFraction();
                        Debug.v("updatedWeight: %s", animatedFraction);
                        progressLayoutParams.weight = startWeight + (newWeight - startWeight) * animatedFraction;
                        progressView.setLayoutParams(progressLayoutParams);
                    });
                    animators.add(animator);
                } else {
                    // The non-animated path writes the weight in place; requestLayout is needed
                    // because changing the params object alone does not start a layout pass.
                    progressLayoutParams.weight = newWeight;
                    progressView.requestLayout();
                }
            }

            progressIndex++;
        }

        // Started even when no segment changed, in which case the set has nothing to run; the
        // interpolator and duration apply to every collected animator.
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(getResources().getInteger(R.integer.animation_duration));
        animatorSet.start();
    }

    /**
     * Updates the progress number text, which is used an indicator of progress.
     */
    public void updateProgressNumber(int index, int total) {
        Debug.v("Setting progress number: %d of %d", index, total);
        // Passes index and total as the two format arguments of the x_of_y string resource.
        mProgressNumber.setText(getContext().getString(R.string.x_of_y, index, total));
    }
}
