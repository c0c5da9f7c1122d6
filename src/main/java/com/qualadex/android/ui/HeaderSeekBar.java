package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

/**
 * A {@link SeekBar} with a header text above it, selecting a value between a lower and an upper
 * limit (the plain SeekBar always starts at 0).
 */
public class HeaderSeekBar extends LinearLayout {
    // ============================================================
    // Members
    // ============================================================
    private TextView mHeaderView;
    private SeekBar mSeekBar;
    private int mLowerLimit = 0;
    private int mUpperLimit = 100;

    // ============================================================
    // Constructors
    // ============================================================
    public HeaderSeekBar(@NonNull Context context) {
        super(context);
        init();
    }

    public HeaderSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        mHeaderView = new TextView(getContext());
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSeekBar = new SeekBar(getContext());
        mSeekBar.setMax(mUpperLimit - mLowerLimit);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // ============================================================
    // Public
    // ============================================================

    /**
     * @return the selected value, between the lower and the upper limit
     */
    public int getSeekBarProgress() {
        return mSeekBar.getProgress() + mLowerLimit;
    }

    /**
     * @return the highest selectable value
     */
    public int getSeekBarUpperLimit() {
        return mUpperLimit;
    }

    /**
     * Sets the text shown above the seek bar.
     *
     * @param text the header text
     */
    public void setHeaderText(@Nullable CharSequence text) {
        mHeaderView.setText(text);
    }

    /**
     * Sets the range of selectable values; the current value is kept within it.
     *
     * @param lowerLimit the lowest selectable value
     * @param upperLimit the highest selectable value
     */
    public void setLimits(int lowerLimit, int upperLimit) {
        Debug.v("lowerLimit: %d, upperLimit: %d", lowerLimit, upperLimit);
        int progress = getSeekBarProgress();
        mLowerLimit = lowerLimit;
        mUpperLimit = Math.max(lowerLimit, upperLimit);
        mSeekBar.setMax(mUpperLimit - mLowerLimit);
        setSeekBarProgress(progress);
    }

    /**
     * @param listener listener of the seek bar changes
     */
    public void setSeekBarOnChangeListener(@Nullable SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Selects a value; it is kept within the limits.
     *
     * @param progress the value to select
     */
    public void setSeekBarProgress(int progress) {
        int value = Math.min(Math.max(progress, mLowerLimit), mUpperLimit);
        mSeekBar.setProgress(value - mLowerLimit);
    }
}
