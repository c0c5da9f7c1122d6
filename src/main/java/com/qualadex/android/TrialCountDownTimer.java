package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Counts down the time left in a trial, once a second. Each tick splits the remaining time into
 * hours, minutes and seconds and hands it to {@link #updateTimerView(TimeHolder)}; subclasses also
 * implement {@link #onFinish()}.
 */
public abstract class TrialCountDownTimer extends CountDownTimer {

    private static final long INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Time left, split into whole hours (may exceed 24), minutes and seconds.
     */
    public static class TimeHolder {
        public final long hours;
        public final long minutes;
        public final long seconds;

        TimeHolder(long millis) {
            long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, millis));
            hours = totalSeconds / 3600;
            minutes = (totalSeconds % 3600) / 60;
            seconds = totalSeconds % 60;
        }

        /**
         * @return the time as "hh:mm:ss"
         */
        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * @param millisInFuture time left in the trial, in milliseconds
     */
    public TrialCountDownTimer(long millisInFuture) {
        super(millisInFuture, INTERVAL_MILLIS);
        Debug.v("millisInFuture: %d", millisInFuture);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        updateTimerView(new TimeHolder(millisUntilFinished));
    }

    /**
     * Shows the time left.
     */
    public abstract void updateTimerView(@NonNull TimeHolder timeHolder);
}
