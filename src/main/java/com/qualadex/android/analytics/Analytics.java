package com.qualadex.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.apptimize.Apptimize;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.localytics.androidx.Localytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.UserAsset;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.model.AttributeMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single entry point for analytics and marketing services (Localytics, Sailthru / Carnival,
 * Firebase Analytics and Crashlytics, Facebook, AppsFlyer, Apptimize). Calls are turned into
 * {@link BaseAnalyticsTask}s run one after the other on a background executor.
 * <p>
 * {@link #initialize(Context)} (also done by {@link #tagScreen(Activity, String)}) gives it the
 * application context and starts the services; Firebase and Facebook are used only when their
 * SDKs have been initialised for the app. Calls made before that are dropped.
 */
public class Analytics {

    /**
     * Advertising id of the device and whether the user limited ad tracking.
     */
    public static class AdInfo {
        public final String id;
        public final boolean lat;

        AdInfo(String id, boolean lat) {
            this.id = id;
            this.lat = lat;
        }
    }

    /** Custom dimension holding the number of sessions. */
    private static final int DIMENSION_SESSION_COUNT = 9;
    /** Custom dimension holding the packages the user owns. */
    private static final int DIMENSION_OWNED_PACKAGES = 11;

    private static Analytics sInstance;

    /** Advertising info, once read in the background; null when unavailable. */
    public volatile AdInfo mAdInfo;
    /** Firebase Analytics, when a Firebase app is initialised. */
    public FirebaseAnalytics mFirebaseAnalytics;
    /** Facebook app events logger, when the Facebook SDK is initialised. */
    public AppEventsLogger mFacebookLogger;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Analytics");
        thread.setDaemon(true);
        return thread;
    });
    private Context mContext;
    private boolean mCrashlyticsInitialized;
    private boolean mLocalyticsInitialized;
    private boolean mCarnivalInitialized;

    private Analytics() {
    }

    /**
     * @return the single instance
     */
    @NonNull
    public static synchronized Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    /**
     * Makes a value fit for Firebase Analytics: event and parameter names keep only letters,
     * digits and underscores (spaces and other characters become underscores), start with a
     * letter and are at most 40 characters; values are cut to 100 characters.
     *
     * @param value  the name or value
     * @param isName true for an event or parameter name
     * @return the valid value, or null for null
     */
    @Nullable
    public static String getFirebaseEventValidValue(@Nullable String value, boolean isName) {
        if (value == null) {
            return null;
        }
        if (!isName) {
            return value.length() > 100 ? value.substring(0, 100) : value;
        }
        StringBuilder name = new StringBuilder();
        for (char c : value.trim().toCharArray()) {
            boolean valid = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
            if (valid || name.length() == 0 || name.charAt(name.length() - 1) != '_') {
                name.append(valid ? c : '_');
            }
        }
        while (name.length() > 0 && !Character.isLetter(name.charAt(0))) {
            name.deleteCharAt(0);
        }
        return name.length() > 40 ? name.substring(0, 40) : name.toString();
    }

    /**
     * Keeps the application context and starts the services; later calls for the same application
     * do nothing. The session count (custom dimension 9) goes up by one and the advertising id is
     * read in the background.
     */
    public synchronized void initialize(@NonNull Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext == mContext) {
            return;
        }
        Debug.v();
        mContext = appContext;

        // Firebase needs an app set up from google-services (google_app_id)
        boolean firebaseInitialized = !FirebaseApp.getApps(mContext).isEmpty();
        mCrashlyticsInitialized = firebaseInitialized;
        if (firebaseInitialized) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        if (FacebookSdk.isInitialized()) {
            mFacebookLogger = AppEventsLogger.newLogger(mContext);
        }
        mLocalyticsInitialized = true;
        mCarnivalInitialized = true;
        Debug.v("firebase: %b, facebook: %b", firebaseInitialized, mFacebookLogger != null);

        // A new session
        incrementCustomDimension(DIMENSION_SESSION_COUNT);

        // The advertising id may not be read on the main thread
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                mAdInfo = new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                Debug.w(e);
            }
        }, "AdvertisingId").start();
    }

    /**
     * @return the executor analytics work runs on
     */
    @NonNull
    public Executor getExecutor() {
        return mExecutor;
    }

    public boolean isCrashlyticsInitialized() {
        return mCrashlyticsInitialized;
    }

    public boolean isLocalyticsInitialized() {
        return mLocalyticsInitialized;
    }

    public boolean isCarnivalInitialized() {
        return mCarnivalInitialized;
    }

    /**
     * @return the number held by the Localytics custom dimension, 0 when it holds none
     */
    public int getLocalyticsDimensionAsInt(int dimension) {
        Debug.v("dimension: %d", dimension);
        String value = Localytics.getCustomDimension(dimension);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Debug.w(e);
            return 0;
        }
    }

    /**
     * Tags the screen in Localytics and Firebase; initialises analytics with the activity's
     * application context first.
     */
    public void tagScreen(@NonNull Activity activity, @NonNull String screenName) {
        Debug.v(screenName);
        initialize(activity);
        final String screenClass = activity.getClass().getSimpleName();
        run(() -> {
            if (isLocalyticsInitialized()) {
                Localytics.tagScreen(screenName);
            }
            if (mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getFirebaseEventValidValue(screenName, false));
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            }
            if (isCrashlyticsInitialized()) {
                FirebaseCrashlytics.getInstance().log(screenName);
            }
        });
    }

    public void trackEvent(@StringRes int eventRes) {
        trackEvent(eventRes, (Map<String, String>) null);
    }

    /**
     * Tracks the event with the id and name of the certification as properties.
     */
    public void trackEvent(@StringRes int eventRes, @Nullable CertificationAsset certificationAsset) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        HashMap<String, String> properties = new HashMap<>();
        if (certificationAsset != null) {
            properties.put(context.getString(R.string.property_asset_id), String.valueOf(certificationAsset.getId()));
            properties.put(context.getString(R.string.property_asset_title), certificationAsset.getName());
        }
        trackEvent(eventRes, properties);
    }

    /**
     * Tracks the event (a string resource holding its name) with the properties in every service.
     */
    public void trackEvent(@StringRes int eventRes, @Nullable Map<String, String> properties) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        TrackEventTask task = new TrackEventTask(context);
        task.mAnalyticsInfo = createInfo(context.getString(eventRes), properties);
        Debug.v(task.mAnalyticsInfo);
        mExecutor.execute(task);
    }

    /**
     * Tracks a purchase of the price (in cents) with the purchase properties.
     */
    public void trackPurchase(long priceCents, @Nullable HashMap<String, String> properties) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        TrackPurchaseTask task = new TrackPurchaseTask(context);
        task.mAnalyticsInfo = createInfo(context.getString(R.string.event_track_charge), properties);
        task.mAnalyticsInfo.priceCents = priceCents;
        Debug.v(task.mAnalyticsInfo);
        mExecutor.execute(task);
    }

    /**
     * Identifies the active user in every service; the data hold the result code of the login
     * and the first name.
     */
    public void identify(@Nullable HashMap<String, String> data) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        IdentifyTask task = new IdentifyTask(context);
        task.mAnalyticsInfo = createInfo(null, data);
        Debug.v(task.mAnalyticsInfo);
        mExecutor.execute(task);
    }

    /**
     * Adds one to the number held by the Localytics custom dimension.
     */
    public void incrementCustomDimension(int dimension) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        IncrementCustomDimensionTask task = new IncrementCustomDimensionTask(context);
        task.mAnalyticsInfo = createInfo(null, null);
        task.mAnalyticsInfo.customDimension = dimension;
        Debug.v(task.mAnalyticsInfo);
        mExecutor.execute(task);
    }

    /**
     * Adds the value to the Localytics profile attribute named by the string resource.
     */
    public void incrementProfileProperty(@StringRes int propertyRes, long value) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        final String property = context.getString(propertyRes);
        Debug.v("property: %s, value: %d", property, value);
        run(() -> {
            if (isLocalyticsInitialized()) {
                Localytics.incrementProfileAttribute(property, value);
            }
        });
    }

    /**
     * Sets a user attribute in Sailthru (Carnival).
     */
    public void setCarnivalAttribute(@NonNull String key, @Nullable String value) {
        Debug.v("key: %s, value: %s", key, value);
        run(() -> {
            if (isCarnivalInitialized()) {
                AttributeMap attributeMap = new AttributeMap();
                attributeMap.putString(key, value);
                new SailthruMobile().setAttributes(attributeMap, null);
            }
        });
    }

    /**
     * Copies the remote configuration and the Apptimize values to the user profiles.
     */
    public void syncAnalyticsData() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Debug.v();
        mExecutor.execute(new SyncDataTask(context));
    }

    /**
     * Records the time the user reset their progress as a profile attribute.
     */
    public void updateLastResetAt() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        final String key = context.getString(R.string.property_last_reset_at);
        final String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
        Debug.v("%s: %s", key, now);
        run(() -> {
            if (isLocalyticsInitialized()) {
                Localytics.setProfileAttribute(key, now);
            }
            if (isCarnivalInitialized()) {
                AttributeMap attributeMap = new AttributeMap();
                attributeMap.putString(key, now);
                new SailthruMobile().setAttributes(attributeMap, null);
            }
        });
    }

    /**
     * Records the packages the active user owns (custom dimension 11 and a Sailthru attribute).
     * Runs on the analytics executor (called by {@link IdentifyTask}).
     */
    void updatePurchasedPackageInfo() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        String packages = user == null ? "" : UserHelper.getOwnedPackagesString(context, user);
        Debug.v("packages: %s", packages);
        if (isLocalyticsInitialized()) {
            Localytics.setCustomDimension(DIMENSION_OWNED_PACKAGES, packages);
        }
        if (isCarnivalInitialized()) {
            AttributeMap attributeMap = new AttributeMap();
            attributeMap.putString(context.getString(R.string.property_owned), packages);
            new SailthruMobile().setAttributes(attributeMap, null);
        }
    }

    /**
     * Records whether the active user is in an active trial (Apptimize, Localytics, Sailthru).
     */
    public void updateTrialStatus() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        run(() -> {
            boolean trial = UserHelper.getUpgradeStatus(context).status == UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE;
            String key = context.getString(R.string.trial);
            Debug.v("%s: %b", key, trial);
            Apptimize.setUserAttribute(key, trial);
            if (isLocalyticsInitialized()) {
                Localytics.setProfileAttribute(key, String.valueOf(trial));
            }
            if (isCarnivalInitialized()) {
                AttributeMap attributeMap = new AttributeMap();
                attributeMap.putString(key, String.valueOf(trial));
                new SailthruMobile().setAttributes(attributeMap, null);
            }
        });
    }

    @Nullable
    private synchronized Context getContext() {
        if (mContext == null) {
            Debug.w("Analytics not initialized");
        }
        return mContext;
    }

    private void run(@NonNull Runnable runnable) {
        mExecutor.execute(runnable);
    }

    @NonNull
    private static BaseAnalyticsTask.AnalyticsInfo createInfo(@Nullable String event, @Nullable Map<String, String> properties) {
        BaseAnalyticsTask.AnalyticsInfo info = new BaseAnalyticsTask.AnalyticsInfo();
        info.event = event;
        if (properties != null) {
            info.eventProperties.putAll(properties);
        }
        return info;
    }
}
