package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomBaseLayout;

import java.util.HashMap;

/**
 * Onboarding tours: numbered steps (tooltips) shown once per user in the screen's
 * {@link CustomBaseLayout}. A step is shown only after the step before it, and a shown step is
 * remembered under a unique key (tour, user, step) in the shared preferences.
 */
public class TourHelper {

    private static final String PREFS_KEY_PREFIX = "prefs_tour_";

    /**
     * Settings of a tour step as it is shown: the tour and the screen it is shown on.
     */
    public static class TourConfig {
        @NonNull
        final String mTour;
        @NonNull
        final String mScreen;

        TourConfig(@NonNull String tour, @NonNull String screen) {
            mTour = tour;
            mScreen = screen;
        }

        @NonNull
        @Override
        public String toString() {
            return "tour: " + mTour + ", screen: " + mScreen;
        }
    }

    /**
     * Told when the user dismisses the tooltip of a step.
     */
    public interface TourInterface {
        void onDismiss();
    }

    private TourHelper() {
    }

    /**
     * Shows the step of the tour unless the active user saw it already or has not seen the step
     * before it.
     *
     * @param context        the activity holding a {@link CustomBaseLayout}
     * @param tour           tour name
     * @param title          tooltip title (HTML)
     * @param text           tooltip text (HTML)
     * @param action         navigation offered by the tooltip button, or null for none
     * @param tag            tag of the view the tooltip points to, or null to centre it
     * @param disableTarget  true to not draw the pulsing target over the view
     * @param sequenceNumber number of the step in the tour, from 0
     */
    public static void checkForTour(@NonNull Context context, @NonNull String tour, @Nullable String title,
                                    @Nullable String text, @Nullable NavigationItemAsset action, @Nullable Object tag,
                                    boolean disableTarget, int sequenceNumber) {
        checkForTour(context, null, tour, title, text, action, tag, disableTarget, sequenceNumber);
    }

    /**
     * As {@link #checkForTour(Context, String, String, String, NavigationItemAsset, Object, boolean, int)},
     * telling the listener when the tooltip is dismissed.
     */
    public static void checkForTour(@NonNull Context context, @Nullable TourInterface tourInterface, @NonNull String tour,
                                    @Nullable String title, @Nullable String text, @Nullable NavigationItemAsset action,
                                    @Nullable Object tag, boolean disableTarget, int sequenceNumber) {
        Debug.v("tour: %s, sequenceNumber: %d, tag: %s", tour, sequenceNumber, tag);

        if (!(context instanceof Activity)) {
            return;
        }

        int userId = UserHelper.getActiveUser(context);
        if (isStepShown(context, tour, userId, sequenceNumber)
                || (sequenceNumber > 0 && !isStepShown(context, tour, userId, sequenceNumber - 1))) {
            Debug.v("Step not due");
            return;
        }

        Activity activity = (Activity) context;
        CustomBaseLayout customBaseLayout = findCustomBaseLayout(activity.getWindow().getDecorView());
        Debug.v("customBaseLayout: %s", customBaseLayout);
        if (customBaseLayout != null) {
            TourConfig tourConfig = new TourConfig(tour, activity.getClass().getSimpleName());
            customBaseLayout.showUserOnboardingTip(context, tourInterface, tourConfig, title, text, tag,
                    disableTarget, action, tour, userId, sequenceNumber);
        }
    }

    /**
     * @param activity   the activity that would start the tour
     * @param tour       tour name
     * @param resourceId id of the resource the tour would run on
     * @return true when the active user has not seen the first step of the tour
     */
    public static boolean isTourEnabled(@NonNull Activity activity, @NonNull String tour, int resourceId) {
        boolean enabled = !isStepShown(activity, tour, UserHelper.getActiveUser(activity), 0);
        Debug.v("tour: %s, resourceId: %d, enabled: %b", tour, resourceId, enabled);
        return enabled;
    }

    /**
     * Tracks that the step was viewed.
     *
     * @param params further event properties, as key/value pairs
     */
    public static void trackEvent(@NonNull Context context, @NonNull String tour, @NonNull TourConfig tourConfig,
                                  int userId, int sequenceNumber, @Nullable String title, @Nullable String text,
                                  @Nullable Object[] params) {
        Debug.v("tour: %s, userId: %d, sequenceNumber: %d", tour, userId, sequenceNumber);

        HashMap<String, String> properties = new HashMap<>();
        put(context, properties, R.string.property_type, context.getString(R.string.value_tour));
        put(context, properties, R.string.property_description, tour);
        put(context, properties, R.string.property_sequence_number, String.valueOf(sequenceNumber));
        put(context, properties, R.string.property_screen_type, tourConfig.mScreen);
        put(context, properties, R.string.property_text,
                (title == null ? "" : title) + "\n" + (text == null ? "" : text));
        if (params != null) {
            for (int i = 0; i + 1 < params.length; i += 2) {
                properties.put(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            }
        }
        Analytics.getInstance().trackEvent(R.string.event_viewed_tour, properties);
    }

    /**
     * Remembers that the user saw the step.
     */
    public static void updateUniqueKey(@NonNull Context context, @NonNull String tour, int userId, int sequenceNumber) {
        Debug.v("tour: %s, userId: %d, sequenceNumber: %d", tour, userId, sequenceNumber);

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(getUniqueKey(tour, userId, sequenceNumber), System.currentTimeMillis())
                .apply();
    }

    private static boolean isStepShown(@NonNull Context context, @NonNull String tour, int userId, int sequenceNumber) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.contains(getUniqueKey(tour, userId, sequenceNumber));
    }

    @NonNull
    private static String getUniqueKey(@NonNull String tour, int userId, int sequenceNumber) {
        return PREFS_KEY_PREFIX + tour + "_" + userId + "_" + sequenceNumber;
    }

    private static void put(@NonNull Context context, @NonNull HashMap<String, String> properties,
                            @StringRes int keyRes, @Nullable String value) {
        properties.put(context.getString(keyRes), value);
    }

    @Nullable
    private static CustomBaseLayout findCustomBaseLayout(@Nullable View view) {
        if (view instanceof CustomBaseLayout) {
            return (CustomBaseLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CustomBaseLayout found = findCustomBaseLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
