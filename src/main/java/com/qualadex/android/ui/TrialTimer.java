package com.qualadex.android.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.qualadex.android.Debug;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A text view counting down the time left until a trial expires, as days, hours, minutes and
 * seconds ("DD:HH:MM:SS").
 */
public class TrialTimer extends AppCompatTextView {

    /**
     * Listener called when the count down reaches zero.
     */
    public interface OnFinishedListener {
        /** Called when the trial has expired. */
        void onFinished();
    }

    private static final long INTERVAL = TimeUnit.SECONDS.toMillis(1);

    private CountDownTimer mCountDownTimer;
    private OnFinishedListener mOnFinishedListener;

    public TrialTimer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param onFinishedListener called when the count down reaches zero
     */
    public void setOnFinishedListener(@Nullable OnFinishedListener onFinishedListener) {
        mOnFinishedListener = onFinishedListener;
    }

    /**
     * Starts (or restarts) counting down to the given time.
     *
     * @param expiresAt end of the trial, in epoch milliseconds
     */
    public void startCountDownTimer(long expiresAt) {
        Debug.v("expiresAt: %d", expiresAt);

        stopCountDownTimer();

        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining <= 0) {
            updateText(0);
            return;
        }

        updateText(remaining);
        mCountDownTimer = new CountDownTimer(remaining, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Debug.v();
                updateText(0);
                mCountDownTimer = null;
                if (mOnFinishedListener != null) {
                    mOnFinishedListener.onFinished();
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Stops the count down, if running.
     */
    public void stopCountDownTimer() {
        if (mCountDownTimer != null) {
            Debug.v();
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void updateText(long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        setText(String.format(Locale.getDefault(), "%02d:%02d:%02d:%02d", days, hours, minutes, seconds));
    }
}
