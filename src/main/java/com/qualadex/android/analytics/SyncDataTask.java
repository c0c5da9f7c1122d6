/*
 * Copies remote experiment and prediction values into user attributes on Localytics and Sailthru.
 * processTask starts a Firebase Remote Config fetch whose listener runs later on the Analytics
 * executor, then at once copies every Apptimize value to both services. The Remote Config copy
 * therefore completes after processTask returns, and the two sets of writes may reach the services
 * in either order. One SailthruMobile instance is shared between the synchronous code and the
 * listener.
 */
package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.localytics.androidx.Localytics;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.model.AttributeMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SyncDataTask extends BaseAnalyticsTask {

    SyncDataTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();

        // Declared final so the anonymous listener below can capture it.
        final SailthruMobile sailthruMobile = new SailthruMobile();

        // Google Firebase Remote Config
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig
                .fetch(TimeUnit.HOURS.toSeconds(1))
                .addOnCompleteListener(sAnalytics.getExecutor(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                boolean successful = task.isSuccessful();
                                Debug.v("successful: %b", successful);

                                // A failed fetch leaves both services unchanged and logs no update
                                // event.
                                if (successful) {
                                    firebaseRemoteConfig.activate();

                                    // Collect the prediction keys after activating
                                    HashSet<String> firebaseConfigSet = new HashSet<>();
                                    firebaseConfigSet.add(mContext.getString(R.string.remote_config_firebase_predictions_churn));
                                    firebaseConfigSet.add(mContext.getString(R.string.remote_config_firebase_predictions_not_churn));
                                    firebaseConfigSet.add(mContext.getString(R.string.remote_config_firebase_predictions_spend));
                                    firebaseConfigSet.add(mContext.getString(R.string.remote_config_firebase_predictions_not_spend));
                                    firebaseConfigSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_1));
                                    firebaseConfigSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_2));
                                    firebaseConfigSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_3));
                                    firebaseConfigSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_4));
                                    firebaseConfigSet.add(mContext.getString(R.string.remote_config_firebase_predictions_custom_5));

                                    if (Analytics.getInstance().isLocalyticsInitialized()) {
                                        // Copy the remote config values to profile attributes
                                        for (String key : firebaseConfigSet) {
                                            Localytics.setProfileAttribute(key, firebaseRemoteConfig.getString(key));
                                        }

                                        // Track event in Localytics
                                        Localytics.tagEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_remote_config_updated), true));
                                    }

                                    if (Analytics.getInstance().isCarnivalInitialized()) {
                                        AttributeMap attributeMap = new AttributeMap();

                                        for (String key : firebaseConfigSet) {
                                            attributeMap.putString(key, firebaseRemoteConfig.getString(key));
                                        }

                                        // All nine keys go in one setAttributes call rather than
                                        // one call per key.
                                        sailthruMobile.setAttributes(attributeMap, null);

                                        // Track event in Sailthru (Carnival)
                                        sailthruMobile.logEvent(mContext.getString(R.string.event_remote_config_updated));
                                    }
                                }
                            }
                        });

        // Apptimize
        Map<String, String> apptimizeConfig = ApptimizeHelper.getAllApptimizeValues(mContext);
        Debug.v("apptimizeConfig: %s", apptimizeConfig);

        if (Analytics.getInstance().isLocalyticsInitialized()) {
            Set<String> apptimizeKeys = apptimizeConfig.keySet();
            for (String key : apptimizeKeys) {
                Localytics.setProfileAttribute(key, apptimizeConfig.get(key));
            }
        }

        if (Analytics.getInstance().isCarnivalInitialized()) {
            AttributeMap attributeMap = new AttributeMap();

            Set<String> apptimizeKeys = apptimizeConfig.keySet();
            for (String key : apptimizeKeys) {
                attributeMap.putString(key, apptimizeConfig.get(key));
            }

            // An empty Apptimize map still results in one setAttributes call with an empty map.
            sailthruMobile.setAttributes(attributeMap, null);
        }
    }
}
