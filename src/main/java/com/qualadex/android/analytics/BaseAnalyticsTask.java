package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;

import java.util.HashMap;

/**
 * Base of the analytics jobs {@link Analytics} runs one after the other on its executor. A task
 * holds the application context, the {@link AnalyticsInfo} it reports and the {@link Analytics}
 * instance whose SDK state it reads; {@link #processTask()} does the work.
 */
abstract class BaseAnalyticsTask implements Runnable {

    /**
     * What a task reports: the event name and properties, the price of a purchase in cents and
     * the custom dimension to change.
     */
    static class AnalyticsInfo {
        String event;
        HashMap<String, String> eventProperties = new HashMap<>();
        long priceCents;
        int customDimension;

        @NonNull
        @Override
        public String toString() {
            return "event: " + event + ", properties: " + eventProperties
                    + ", priceCents: " + priceCents + ", customDimension: " + customDimension;
        }
    }

    protected static Analytics sAnalytics = Analytics.getInstance();

    protected final Context mContext;
    protected AnalyticsInfo mAnalyticsInfo;

    BaseAnalyticsTask(@NonNull Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Does the task's work, on the analytics executor.
     */
    protected abstract void processTask();

    /**
     * Runs {@link #processTask()}.
     */
    @Override
    public final void run() {
        Debug.v(getClass().getSimpleName(), mAnalyticsInfo);
        processTask();
    }
}
