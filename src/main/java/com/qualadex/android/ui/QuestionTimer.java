/*
 * Shows a countdown as whole seconds inside a circle flanked by two progress bars that shrink as
 * time runs out. The constructor builds the views in code and may seed total and remaining time
 * from XML attributes. setupTimer replaces both values and the listener, startTimer runs a
 * CountDownTimer that ticks every 100 ms, and stopTimer cancels it. mMillisUntilFinished is the
 * shared state: each tick, setup or finish writes it and updateProgress redraws text and bars from
 * it, so a stop followed by a start resumes from the last tick.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.concurrent.TimeUnit;

/**
 * @see R.styleable.QuestionTimer
 */
public class QuestionTimer extends LinearLayout {

    /**
     * Non-null from startTimer until stopTimer clears it; it stays set after the countdown
     * finishes.
     */
    private CountDownTimer mCountDownTimer;
    private QuestionTimerNotifications mNotifications;
    /**
     * Both in milliseconds; the total is the denominator for the bar percentage, and the remainder
     * is the value shown.
     */
    private long mTotalTimeMillis = 0;
    private long mMillisUntilFinished = 0;

    private ProgressBar mTimerBarLeft;
    private ProgressBar mTimerBarRight;
    private TextView mTimerText;

    public QuestionTimer(Context context) {
        this(context, null);
    }

    public QuestionTimer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionTimer(Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here, so the attribute reading and view building below run
     * once per instance.
     */
    public QuestionTimer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Debug.v();

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuestionTimer);
            // Attributes are given in whole seconds and stored as milliseconds; a missing
            // attribute leaves 0.
            mTotalTimeMillis = TimeUnit.SECONDS.toMillis(array.getInt(R.styleable.QuestionTimer_timerTotalSeconds, 0));
            mMillisUntilFinished = TimeUnit.SECONDS.toMillis(array.getInt(R.styleable.QuestionTimer_timerSecondsUntilFinished, 0));
            array.recycle();
        }

        final int circleSize = getResources().getDimensionPixelSize(R.dimen.question_timer_circle_size);
        final int globalPaddingXXXSmall = getResources().getDimensionPixelSize(R.dimen.global_padding_xxsmall);
        final int progressBarHeight = getResources().getDimensionPixelSize(R.dimen.question_timer_progress_bar_height);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // One params object with weight 1 is shared by both bars, so they split the width left
        // over by the fixed-size circle evenly.
        LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        linearLayoutParams.height = progressBarHeight;

        mTimerBarLeft = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mTimerBarLeft.setLayoutParams(linearLayoutParams);
        // Rotating the left bar by 180 degrees mirrors it, so both bars fill outward from the
        // circle and shrink toward it as time drops; the rotation also moves its left padding next
        // to the circle, matching the right bar.
        mTimerBarLeft.setRotation(180);
        mTimerBarLeft.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.question_timer_gradient));
        mTimerBarLeft.setPadding(globalPaddingXXXSmall, 0, 0, 0);
        addView(mTimerBarLeft);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.width = circleSize;
        frameLayoutParams.height = circleSize;
        frameLayoutParams.gravity = Gravity.CENTER;

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(frameLayoutParams);
        addView(frameLayout);

        // Added before the text, so the ring drawable is drawn underneath the seconds label.
        View whiteRingView = new View(context);
        whiteRingView.setBackground(ContextCompat.getDrawable(context, R.drawable.question_timer_circle));
        frameLayout.addView(whiteRingView);

        mTimerText = new TextView(context);
        mTimerText.setGravity(Gravity.CENTER);
        mTimerText.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        mTimerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14));
        frameLayout.addView(mTimerText);

        mTimerBarRight = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mTimerBarRight.setLayoutParams(linearLayoutParams);
        mTimerBarRight.setRotation(0);
        mTimerBarRight.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.question_timer_gradient));
        mTimerBarRight.setPadding(globalPaddingXXXSmall, 0, 0, 0);
        addView(mTimerBarRight);

        // Renders the attribute values before any setupTimer call, leaving the bars at their
        // default when no total is set.
        updateProgress();
    }

    /**
     * Seconds are truncated, not rounded: 2999 ms shows as 2.
     */
    private void setTimerText(@NonNull TextView textView, long remainingMillis) {
        textView.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(remainingMillis)));
    }

    private void updateProgress() {

        setTimerText(mTimerText, mMillisUntilFinished);

        // A total of zero or less skips the bars so the division cannot fail, and only the text
        // updates. Otherwise 4500 of 10000 ms gives 4500 * 100 / 10000 = 45, computed in long
        // before the cast.
        if (mTotalTimeMillis > 0) {
            final int progress = (int) (mMillisUntilFinished * 100 / mTotalTimeMillis);
            mTimerBarLeft.setProgress(progress);
            mTimerBarRight.setProgress(progress);
        }
    }

    /**
     * @param remainingTimeMillis The milliseconds remaining on the countdown timer.
     * @param totalTimeMillis     The total milliseconds designated to the timer.
     */
    public void setupTimer(long remainingTimeMillis, long totalTimeMillis,
                           @Nullable QuestionTimerNotifications notifications) {
        Debug.v("remainingTimeMillis: %s, timeMillis: %s", remainingTimeMillis, totalTimeMillis);
        mNotifications = notifications;

        // Only stores the values; a countdown already running keeps going, and its next tick
        // overwrites mMillisUntilFinished.
        mMillisUntilFinished = remainingTimeMillis;
        mTotalTimeMillis = totalTimeMillis;

        updateProgress();
    }

    /**
     * Starts the timer and any dependent logic, if the remaining time > 0. Otherwise, this
     * is considered a notification for the time running out.
     */
    public void startTimer() {
        Debug.v("startTimer");
        Debug.v("mMillisUntilFinished: %s", mMillisUntilFinished);

        if (mMillisUntilFinished > 0) {
            // A second call while a countdown exists does nothing; a new countdown is created only
            // after stopTimer has cleared the field.
            if (mCountDownTimer == null) {
                // Counts down from the current remainder with a 100 ms tick interval.
                mCountDownTimer = new CountDownTimer(mMillisUntilFinished, 100) {
                    @Override
                    public void onFinish() {
                        Debug.v();
                        // Forced to 0 because the last tick can leave a small positive remainder.
                        mMillisUntilFinished = 0;
                        updateProgress();

                        if (mNotifications != null) {
                            mNotifications.onTimesUp(false);
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        mMillisUntilFinished = millisUntilFinished;
                        updateProgress();
                    }
                }.start();
            }
        } else {
            if (mNotifications != null) {
                mNotifications.onTimesUp(true);
            }
        }
    }

    public void stopTimer() {
        Debug.v("stopTimer");
        Debug.v("mMillisUntilFinished: %s", mMillisUntilFinished);

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // Clearing the field lets the next startTimer build a fresh countdown from the last tick's
        // remainder, which gives pause and resume.
        mCountDownTimer = null;
    }

    public interface QuestionTimerNotifications {
        void startTimer();

        /**
         * Called when the time is up.
         *
         * @param preStarted {@code true} if the remaining time was not positive when
         *                   {@link QuestionTimer#startTimer()} was called, {@code false} when
         *                   the countdown finished.
         */
        void onTimesUp(boolean preStarted);

        void stopTimer();
    }
}
