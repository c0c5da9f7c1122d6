/*
 * Fans one named event out to Facebook, Localytics, Sailthru, Firebase Analytics, AppsFlyer and
 * Crashlytics. Each service except AppsFlyer is skipped when its logger is null or when it reports
 * itself uninitialized. Only Localytics and Firebase receive the event properties.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualadex.android.Debug;
import com.localytics.androidx.Localytics;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.enums.EventSource;

class TrackEventTask extends BaseAnalyticsTask {

    TrackEventTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();

        if (mAnalyticsInfo != null) {
            trackEvent();
        }
    }

    private void trackEvent() {
        Debug.v();

        // Facebook
        AppEventsLogger facebookLogger = sAnalytics.mFacebookLogger;
        if (facebookLogger != null) {
            facebookLogger.logEvent(mAnalyticsInfo.event);
        }

        // Localytics
        if (sAnalytics.isLocalyticsInitialized()) {
            // Localytics gets the raw event name and properties, unlike Firebase below.
            Localytics.tagEvent(mAnalyticsInfo.event, mAnalyticsInfo.eventProperties);
        }

        // Send events to Carnival
        if (sAnalytics.isCarnivalInitialized()) {
            SailthruMobile mobile = new SailthruMobile();
            mobile.logEvent(EventSource.SOURCE_LOCALYTICS, mAnalyticsInfo.event);
        }

        // Firebase Analytics
        if (sAnalytics.mFirebaseAnalytics != null) {
            Bundle firebaseBundle = new Bundle();
            // Keys are cleaned by getFirebaseEventValidValue with true, the same flag used for the
            // event name, and values with false. Two keys that clean to the same name overwrite
            // each other in the bundle.
            for (String propertyKey : mAnalyticsInfo.eventProperties.keySet()) {
                firebaseBundle.putString(
                        Analytics.getFirebaseEventValidValue(propertyKey, true),
                        Analytics.getFirebaseEventValidValue(mAnalyticsInfo.eventProperties.get(propertyKey), false)
                );
            }
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mAnalyticsInfo.event, true), firebaseBundle);
        }

        // AppsFlyer
        AppsFlyerLib.getInstance().logEvent(mContext, mAnalyticsInfo.event, null);

        // Firebase Crashlytics
        if (sAnalytics.isCrashlyticsInitialized()) {
            // Crashlytics records only the event name as a log line, without properties.
            FirebaseCrashlytics.getInstance().log(mAnalyticsInfo.event);
        }
    }
}
