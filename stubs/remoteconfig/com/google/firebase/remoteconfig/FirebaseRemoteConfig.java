// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): no server and no values, so every key answers
// Remote Config's empty default, "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Remote Config with nothing to fetch: {@link #fetch(long)} and {@link #activate()} complete at once and
 * {@link #getString(String)} answers "" for every key.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfig() {
    }

    /**
     * @return the single instance
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * Completes successfully at once; there is no server to fetch from.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * @return a completed task: false, the active values (none) never change
     */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /**
     * @return "", the default of a key with no value
     */
    public String getString(String key) {
        return "";
    }
}
