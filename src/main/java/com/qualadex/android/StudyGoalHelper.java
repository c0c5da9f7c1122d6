package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.sync.SyncUtils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Daily study goal: the number of questions the user aims to answer per day, stored under the
 * "study_goal" key.
 */
public class StudyGoalHelper {
    private static final String USER_PROFILE_CONFIG_STUDY_GOAL = "study_goal";

    /**
     * Checks if the user has achieved their study goal for today.
     *
     * @param context The context.
     */
    public static void checkStudyGoalCompletedForToday(@NonNull Context context) {
        // Get user's current study goal
        final int studyGoal = getUserStudyGoal(context);

        // Get total count for the user for today
        final int totalCount;
        // Today's count, using the device's current date and default time zone. No record means no
        // dialog and no event.
        final QuestionsAnsweredCountState questionsAnsweredCountState = AssetHelper.loadQuestionsAnsweredCountForDate(context.getContentResolver(), Calendar.getInstance(), null);
        // The dialog and event fire only when the count equals the goal exactly; a count above the
        // goal shows nothing.
        if (questionsAnsweredCountState != null) {
            totalCount = questionsAnsweredCountState.getCount();

            // See if they hit the study goal
            if (totalCount == studyGoal) {
                // Show a dialog congratulating the user
                new CustomDialogFragment.Builder(context)
                        .setIcon(R.drawable.ic_boom)
                        .setIconSize(R.dimen.dialog_icon_size_large)
                        .setTitle(R.string.boom)
                        .setTitleSize(R.dimen.dialog_title_size_large)
                        .setSubTitle(R.string.daily_goal_achieved)
                        .setPositiveButton(R.string.keep_going, (dialog, which) -> dialog.dismiss())
                        .setNeutralButton(R.string.view_performance, (dialog, which) -> {
                            // If no Activity is found from the context, the button does nothing.
                            final Activity activity = Utils.getActivity(context);
                            if (activity != null) {
                                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                                navigationItemAsset.setNavigationDestination("progress");
                                FragmentFactory.setFragment(activity, navigationItemAsset);
                            }
                        })
                        .setCancelable(true)
                        .create().show();

                // Analytics tracking
                final HashMap<String, String> analyticsProperties = new HashMap<>();
                analyticsProperties.put(context.getString(R.string.property_daily_goal), String.valueOf(studyGoal));
                Analytics.getInstance().trackEvent(R.string.event_completed_goal, analyticsProperties);
            }
        }
    }


    /**
     * The same key is used for the config asset and the state entry.
     */
    public static String getStudyGoalColumnName() {
        return USER_PROFILE_CONFIG_STUDY_GOAL;
    }


    public static UserProfileConfigurationAsset getStudyGoalConfig(@NonNull Context context) {
        return AssetHelper.loadUserProfileConfigurationAsset(context, USER_PROFILE_CONFIG_STUDY_GOAL);
    }


    public static int getUserStudyGoal(@NonNull Context context) {
        // Get user's current study goal
        final UserProfileStateEntry userProfileStateEntry = AssetHelper.loadUserProfileStateEntry(context, USER_PROFILE_CONFIG_STUDY_GOAL);
        // Returns 0 when the user has no goal stored.
        return userProfileStateEntry != null ? userProfileStateEntry.getValueAsInt() : 0;
    }


    /**
     * Sets the user's study goal for the given amount.
     * Study goals are the number of questions the user wants to answer each day.
     *
     * @param context     The context.
     * @param studyGoal   The study goal.
     * @param destination The destination where the call was made from.
     */
    public static void setUserStudyGoal(@NonNull Context context, int studyGoal, @Nullable String destination) {
        // Save new user profile state entry for the study goal
        final UserProfileStateEntry userProfileStateEntry = new UserProfileStateEntry();
        userProfileStateEntry.setKey(USER_PROFILE_CONFIG_STUDY_GOAL);
        userProfileStateEntry.setValue(String.valueOf(studyGoal));
        // The goal is stored as a decimal string and read back with getValueAsInt. It is saved
        // locally, then the upload is started.
        AssetHelper.saveState(context, userProfileStateEntry);

        // Sync to server
        SyncUtils.uploadUserProfileStates(context);

        // Analytics tracking
        final HashMap<String, String> analyticsProperties = new HashMap<>();
        // destination may be null; HashMap accepts a null value.
        analyticsProperties.put(context.getString(R.string.property_destination), destination);
        Analytics.getInstance().trackEvent(R.string.event_set_daily_goal, analyticsProperties);
    }
}
