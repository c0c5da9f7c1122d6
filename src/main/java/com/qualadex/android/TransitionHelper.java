package com.qualadex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TransitionAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import static com.qualadex.android.TransitionHelper.SharedPrefs.*;

/**
 * Singleton, handles everything transitions related.
 */
@SuppressLint("ApplySharedPref")
public class TransitionHelper {

	/**
	 * Day offsets relative to the event time: one day before, the same day, and two days after.
	 */
	private static final int NOTIFICATION_1_DAYS_OFFSET = -1;
	private static final int NOTIFICATION_2_DAYS_OFFSET = 0;
	private static final int NOTIFICATION_3_DAYS_OFFSET = 2;

	/**
	 * Hours added to the start of each window to time its push.
	 */
	private static final int NOTIFICATION_1_HOUR = 17;
	private static final int NOTIFICATION_2_HOUR = 9;
	private static final int NOTIFICATION_3_HOUR = 17;

	/**
	 * Keys of the job extras, read back in processJobScheduler.
	 */
	private static final String KEY_PARAMS_JOB_ID = "key_job_id";
	private static final String KEY_PARAMS_USER_ID = "key_user_id";
	private static final String KEY_PARAMS_EVENT_TIME = "key_event_time";

	/**
	 * Keys of the push broadcast extras, read back in pushNotificationAction.
	 */
	private static final String KEY_INTENT_EXTRA_PREFS_KEY = "key";
	private static final String KEY_INTENT_EXTRA_EVENT_TIME = "event";
	private static final String KEY_INTENT_EXTRA_OPEN = "open";

	static final String PUSH_NOTIFICATION_TRANSITION_ACTION = "com.qualadex.crc.transition_push_notification";

	/**
	 * The singleton instance.
	 */
	private static TransitionHelper sInstance;

	/**
	 * The {@link UserAsset} for the application.
	 */
	private UserAsset mUserAsset;

	/**
	 * The {@link TransitionAsset} for the application.
	 */
	private TransitionAsset mTransitionAsset;

	/**
	 * This constructor is private, use getInstance() method to get the singleton object.
	 */
	private TransitionHelper(@NonNull Context context) {
		Debug.v();

		String jsonConfig = AssetHelper.loadProductVar(context, context.getString(R.string.transitions_config_mobile), null);
		Debug.v("jsonConfig: %s", jsonConfig);

		// Deserialize JSON object.
		mTransitionAsset = new Gson().fromJson(jsonConfig, TransitionAsset.class);
		Debug.v("transitionAsset: %s", mTransitionAsset);

		// Gson returns null for a null or empty config. In that case no observers are registered,
		// and all jobs, notifications and stored keys are cleared.
		if (mTransitionAsset != null) {
			// Ready to subscribe.
			updateUser(context);

			// Subscribe for user updates.
			subscribeForUserUpdates(context);

			// Subscribe for user profile config changes.
			subscribeForUserProfileConfigUpdates(context);
		} else {
			// No transition/questionnaire will be available.
			cancelNotifications(context, true);
		}
	}

	/**
	 * Cancels by the same JobType ids that checkPushNotification passes to notify.
	 */
	private void cancelPushNotifications(@NonNull Context context) {
		Debug.v();

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.cancel(JobType.timePushNotification_1);
		notificationManager.cancel(JobType.timePushNotification_2);
		notificationManager.cancel(JobType.timePushNotification_3);
	}

	/**
	 * Shows the push for jobId unless the in-app message or this push was already recorded for
	 * this event time. The key arguments are format strings that take the user id. Times stored
	 * for an earlier event do not count, and the 0 default never matches a positive event time.
	 */
	private static void checkPushNotification(@NonNull Context context, int user, int jobId, long eventTime,
											  @NonNull String message, @NonNull String sharedPrefsKeyInAppNotification,
											  @NonNull String sharedPrefsKeyPushNotification) {
		Debug.v("jobId: %d, userId: %d, sharedPrefsKeyInAppNotification: %s, sharedPrefsKyePushNotification: %s, message: %s",
			jobId, user, sharedPrefsKeyInAppNotification, sharedPrefsKeyPushNotification, message);

		// Extract shared preferences.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Check if an in-app message was displayed.
		boolean inAppMessageDisplayed = (sharedPrefs.getLong(String.format(sharedPrefsKeyInAppNotification, user),
			0L) == eventTime);
		Debug.v("inAppMessageDisplayed: %b", inAppMessageDisplayed);

		// Also check to see if a push message was displayed.
		if (!inAppMessageDisplayed) {
			String keyPushNotification = String.format(sharedPrefsKeyPushNotification, user);
			Debug.v("keyPushNotification: %s", keyPushNotification);

			boolean pushMessageDisplayed = (sharedPrefs.getLong(keyPushNotification, 0L) == eventTime);
			Debug.v("pushMessageDisplayed: %b", pushMessageDisplayed);

			if (!pushMessageDisplayed) {
				// Inform user.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
					"hlt_notification_channel_transitions")
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(App.getInstance(context).getProductName())
					.setContentText(message)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setAutoCancel(true)
					.setContentIntent(createPushNotificationPendingIntent(context, keyPushNotification, eventTime, true))
					.setDeleteIntent(createPushNotificationPendingIntent(context, keyPushNotification, eventTime, false));

				// Show the notification.
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				// The JobType value doubles as the notification id, so a repeat notify replaces
				// the earlier one and cancelPushNotifications can find it.
				notificationManager.notify(jobId, builder.build());
			}
		}
	}

	@NonNull
	private JobInfo createJobInfo(@NonNull Context context, int user, @JobType int jobId, long timeOffset,
								  long eventTime) {
		Debug.v("jobId: %d, timeOffset: %s", jobId, timeOffset);

		PersistableBundle extras = new PersistableBundle();
		extras.putInt(KEY_PARAMS_JOB_ID, jobId);
		extras.putInt(KEY_PARAMS_USER_ID, user);
		extras.putLong(KEY_PARAMS_EVENT_TIME, eventTime);

		// Deadline and minimum latency are equal, so the job is due at the offset and not earlier
		// or later. The job id is the JobType value, so scheduling replaces any pending job of the
		// same type. Persisting across reboot requires the RECEIVE_BOOT_COMPLETED permission.
		return new JobInfo.Builder(jobId, new ComponentName(context, JobSchedulerService.class))
			.setPersisted(true) // Keep after reboot.
			.setExtras(extras)
			.setOverrideDeadline(timeOffset)
			.setMinimumLatency(timeOffset)
			.build();
	}

	private void createOrDeleteNotification(@NonNull Context context, int user,
											@NonNull UserProfileStateEntry userProfileStateEntry) {
		Debug.v("userProfileStateEntry: %s", userProfileStateEntry);

		// Extract the job scheduler. Require a valid job scheduler.
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Without a scheduler, nothing is cancelled or scheduled here.
		if (jobScheduler != null) {
			// Find the appropriate question for this class.
			TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(context,
				mTransitionAsset, userProfileStateEntry, "date",
				mUserAsset.getClassification());
			Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

			if (transitionQuestionnaireAsset != null) {
				// Reload to get current states.
				cancelNotifications(context, false);

				// Current time.
				long currentTime = System.currentTimeMillis();

				// Current event time.
				long eventTime = userProfileStateEntry.getValueAsTime();
				Debug.v("currentTime: %s, eventTime: %s", currentTime, eventTime);

				// A missing or zero event time leaves everything cancelled.
				if (eventTime > 0) {
					// With no status_field configured this stays false and nothing is scheduled,
					// even though the jobs were already cancelled above.
					boolean statusNotSet = false;

					// Get event time status, if relevant.
					if (!TextUtils.isEmpty(transitionQuestionnaireAsset.status_field)) {
						// Look for status value (dependent entry).
						UserProfileStateEntry statusEntry = AssetHelper.loadUserProfileStateEntry(context,
							transitionQuestionnaireAsset.status_field);
						Debug.v("statusEntry: %s", statusEntry);

						// Status not set.
						statusNotSet = (statusEntry == null || statusEntry.getValue() == null);
					}
					Debug.v("statusNotSet: %b", statusNotSet);

					// Check status.
					if (statusNotSet) {
						// Persist the event time.
						saveEventTime(context, eventTime);

						// =============================================================================
						// Notification 1. Offset 1 day.
						// =============================================================================

						// One day before.
						long time_in_app_notification_1 = eventTime + TimeUnit.DAYS.toMillis(NOTIFICATION_1_DAYS_OFFSET);
						// Worked numbers for event time E: window 1 runs from E - 1 day to E, with
						// its push at E - 1 day + 17 h.
						long time_in_app_notification_1_end = time_in_app_notification_1 + TimeUnit.DAYS.toMillis(1);

						// Push notification at X o'clock.
						long time_push_notification_1 = time_in_app_notification_1 + TimeUnit.HOURS.toMillis(NOTIFICATION_1_HOUR);

						// =============================================================================
						// Notification 2. Instant.
						// =============================================================================

						// On nth day.
						long time_in_app_notification_2 = eventTime + TimeUnit.DAYS.toMillis(NOTIFICATION_2_DAYS_OFFSET);
						// Window 2 runs from E to E + 1 day, with its push at E + 9 h. Window 3
						// opens at E + 2 days with no end, and its push is at E + 2 days + 17 h.
						long time_in_app_notification_2_end = time_in_app_notification_2 + TimeUnit.DAYS.toMillis(1);

						// Push notification at X o'clock.
						long time_push_notification_2 = time_in_app_notification_2 + TimeUnit.HOURS.toMillis(NOTIFICATION_2_HOUR);

						// =============================================================================
						// Notification 3. Eminent.
						// =============================================================================

						// On nth day.
						long time_in_app_notification_3 = eventTime + TimeUnit.DAYS.toMillis(NOTIFICATION_3_DAYS_OFFSET);

						// Push notification at X o'clock.
						long time_push_notification_3 = time_in_app_notification_3 + TimeUnit.HOURS.toMillis(NOTIFICATION_3_HOUR);

						// Build list.
						ArrayList<JobInfo> jobInfoList = new ArrayList<>();

						// Check notification 1.
						jobInfoList.addAll(checkForItemSchedule(context, user, eventTime, currentTime,
							JobType.timeInAppNotification_1_start, time_in_app_notification_1,
							JobType.timeInAppNotification_1_end, time_in_app_notification_1_end,
							JobType.timePushNotification_1, time_push_notification_1));

						// Check notification 2.
						jobInfoList.addAll(checkForItemSchedule(context, user, eventTime, currentTime,
							JobType.timeInAppNotification_2_start, time_in_app_notification_2,
							JobType.timeInAppNotification_2_end, time_in_app_notification_2_end,
							JobType.timePushNotification_2, time_push_notification_2));

						// Check notification 3.
						jobInfoList.addAll(checkForItemSchedule(context, user, eventTime, currentTime,
							JobType.timeInAppNotification_3_start, time_in_app_notification_3,
							JobType.timeInAppNotification_3_end, 0,
							JobType.timePushNotification_3, time_push_notification_3));

						// Schedule or start all jobs.
						for (JobInfo jobInfo : jobInfoList) {
							Debug.v("scheduling job (id: %s, timeOffset: %s)",
								jobInfo.getId(), jobInfo.getMaxExecutionDelayMillis());

							// Simplify if zero time has past, call receiver directly.
							if (jobInfo.getMaxExecutionDelayMillis() == 0) {
								processJobScheduler(context, jobInfo.getExtras());
							} else {
								// Schedule a new job (will replace existing job with same id.)
								jobScheduler.schedule(jobInfo);
							}
						}
					}
				}
			}
		}
	}

	private static PendingIntent createPushNotificationPendingIntent(@NonNull Context context,
																	 @NonNull String prefsKey, long eventTime,
																	 boolean open) {
		Debug.v("prefsKey: %s, eventTime: %s, open: %b", prefsKey, eventTime, open);

		Bundle extras = new Bundle();
		extras.putString(KEY_INTENT_EXTRA_PREFS_KEY, prefsKey);
		extras.putLong(KEY_INTENT_EXTRA_EVENT_TIME, eventTime);
		extras.putBoolean(KEY_INTENT_EXTRA_OPEN, open);

		Intent intent = new Intent(context, AppReceiver.class);
		intent.setAction(PUSH_NOTIFICATION_TRANSITION_ACTION);
		intent.putExtras(extras);

		// The request code is what keeps the open and the delete intents apart. Extras take no
		// part in PendingIntent matching, so with one shared code FLAG_UPDATE_CURRENT would fold
		// both into a single intent, and the last call's "open" value would win.
		return PendingIntent.getBroadcast(context, (open) ? 1 : 0, intent,
			PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Destroys the singleton instance.
	 */
	public static void destroy() {
		Debug.v();

		// After this, getInstance throws until initialize runs again.
		sInstance = null;
	}

	/**
	 * Returns the result for the first entry, in load order, that yields a match.
	 */
	private TransitionAsset.Questionnaire findMatchingQuestionnaire(@NonNull Context context,
																	@NonNull String dataType,
																	@Nullable String userClassification) {
		Debug.v("userClassification: %s, dataType: %s", userClassification, dataType);

		TransitionAsset.Questionnaire transitionQuestionnaireAsset = null;

		// Loop through all keys and attempt to find a matching classification.
		for (UserProfileStateEntry userProfileStateEntry : AssetHelper.loadUserProfileStateEntries(context)) {
			// Attempt to find a user profile.
			transitionQuestionnaireAsset = findMatchingQuestionnaire(context, mTransitionAsset,
				userProfileStateEntry, dataType, userClassification);
			if (transitionQuestionnaireAsset != null) {
				break;
			}
		}
		Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

		return transitionQuestionnaireAsset;
	}

	/**
	 * messageIndex is 0-based here.
	 */
	private String getDisplayMessageKey(int messageIndex, int user) {
		return getKeysNotificationsUserDisplayed(user)[messageIndex];
	}

	private long getEventTime(@NonNull Context context) {
		Debug.v();

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Extract event time, when the notifications/messages should begin.
		long eventTime = sharedPrefs.getLong(KEY_NOTIFICATION_EVENT_TIME, 0);
		Debug.v("eventTime: %s", eventTime);

		return eventTime;
	}

	/**
	 * Retrieves a singleton instance of this class. The {@link #initialize(Context)} must first be
	 * called, otherwise this method will throw.
	 *
	 * @return TransitionHelper instance
	 */
	public static TransitionHelper getInstance() {
		// Throws until initialize has run, and again after destroy.
		if (sInstance == null) {
			throw new RuntimeException("TransitionHelper not initialized!");
		}

		return sInstance;
	}

	private String[] getKeysNotifications() {
		return new String[]{
			KEY_NOTIFICATION_1,
			KEY_NOTIFICATION_2,
			KEY_NOTIFICATION_3,
			KEY_NOTIFICATION_4
		};
	}

	private String[] getKeysNotificationsUserDisplayed(int user) {
		return new String[]{
			String.format(KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, user),
			String.format(KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, user),
			String.format(KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, user),
			String.format(KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, user)
		};
	}

	/**
	 * Creates the singleton object of this class, if it does not exist yet.
	 *
	 * @param context Application context
	 */
	public synchronized static void initialize(@NonNull Context context) {
		Debug.v();

		// Checked under the class lock, so concurrent callers end up with a single instance.
		if (sInstance == null) {
			// The observer handlers need a looper.
			if (Looper.myLooper() == null) {
				// Handler() with no argument binds to the calling thread's Looper and throws when
				// there is none. The observers create theirs inside the constructor below.
				Looper.prepare();
			}
			// The application context is kept because the registered observers hold it for the
			// life of the process.
			sInstance = new TransitionHelper(context.getApplicationContext());
		}
	}

	/**
	 * The job id selects the action: start jobs turn a flag on, end jobs turn it off, and push
	 * jobs may show a notification. Unknown ids do nothing, and missing extras read as 0.
	 */
	static void processJobScheduler(@NonNull Context context, @NonNull PersistableBundle extras) {
		Debug.v();

		// Receive job info.
		int jobId = extras.getInt(KEY_PARAMS_JOB_ID);
		int userId = extras.getInt(KEY_PARAMS_USER_ID);
		long eventTime = extras.getLong(KEY_PARAMS_EVENT_TIME);
		Debug.v("jobId: %d, userId: %d, eventTime: %s", jobId, userId, eventTime);

		// Display banner or message.
		switch (jobId) {
			// Save
			case JobType.timeInAppNotification_1_start: {
				setInAppMessage(context, KEY_NOTIFICATION_1, true);
				break;
			}

			// Revert
			case JobType.timeInAppNotification_1_end: {
				setInAppMessage(context, KEY_NOTIFICATION_1, false);
				break;
			}

			// Save
			case JobType.timeInAppNotification_2_start: {
				setInAppMessage(context, KEY_NOTIFICATION_2, true);
				break;
			}

			// Revert
			case JobType.timeInAppNotification_2_end: {
				setInAppMessage(context, KEY_NOTIFICATION_2, false);
				break;
			}

			// Save
			case JobType.timeInAppNotification_3_start: {
				setInAppMessage(context, KEY_NOTIFICATION_3, true);
				break;
			}

			// Revert
			case JobType.timeInAppNotification_3_end: {
				setInAppMessage(context, KEY_NOTIFICATION_3, false);
				break;
			}

			// Show push notification if an in-app notification was not previously displayed.
			case JobType.timePushNotification_1: {
				checkPushNotification(context, userId, jobId, eventTime,
					context.getString(R.string.user_transitions_push_notification_text_1),
					KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X);
				break;
			}

			// Show push notification if an in-app notification was not previously displayed.
			case JobType.timePushNotification_2: {
				checkPushNotification(context, userId, jobId, eventTime,
					context.getString(R.string.user_transitions_push_notification_text_2),
					KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X);
				break;
			}

			// Show push notification if an in-app notification was not previously displayed.
			case JobType.timePushNotification_3: {
				checkPushNotification(context, userId, jobId, eventTime,
					context.getString(R.string.user_transitions_push_notification_text_3),
					KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X);
				break;
			}
		}
	}

	/**
	 * Handles both the open and the delete intents of a push. Both record the event time under the
	 * push key, so checkPushNotification will not show that push again for the same event.
	 */
	static void pushNotificationAction(@NonNull Context context, @NonNull Intent intent) {
		Debug.v();

		Bundle extras = intent.getExtras();

		if (extras != null) {
			// Extract properties.
			String prefsKey = extras.getString(KEY_INTENT_EXTRA_PREFS_KEY);
			long eventTime = extras.getLong(KEY_INTENT_EXTRA_EVENT_TIME, 0);
			boolean open = extras.getBoolean(KEY_INTENT_EXTRA_OPEN, false);
			Debug.v("prefsKey: %s, eventTime: %s, open: %b", prefsKey, eventTime, open);

			// Extract shared preferences.
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Indicate that the message has been shown (or seen.)
			sharedPrefs.edit()
				.putLong(prefsKey, eventTime)
				.commit();

			// Open relevant screen.
			if (open) {
				Intent splashIntent = new Intent(context, SplashActivity.class);
				// NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
				// starts the splash in a fresh task.
				splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(splashIntent);
			}
		}
	}

	private void saveEventTime(@NonNull Context context, long eventTime) {
		Debug.v("eventTime: %s", eventTime);

		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putLong(KEY_NOTIFICATION_EVENT_TIME, eventTime)
			.commit();
	}

	private static void setInAppMessage(@NonNull Context context, @NonNull String sharedPrefsKey, boolean enable) {
		Debug.v("sharedPrefsKey: %s, enable: %b", sharedPrefsKey, enable);

		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean(sharedPrefsKey, enable)
			.commit();
	}

	private void subscribeForUserProfileConfigUpdates(@NonNull Context context) {
		DatabaseObserver userProfileObserver = new DatabaseObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				Debug.v("selfChange: %b, uri: %s", selfChange, uri);

				// Extract info.
				try {
					// Any parsing or loading failure is dropped below, so one bad URI does not
					// stop later changes from being handled.
					int id = Integer.parseInt(DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri));
					Debug.v("id: %d", id);

					// Extract item.
					UserProfileStateEntry userProfileStateEntry = AssetHelper.loadUserProfileStateEntry(context, id);
					if (userProfileStateEntry != null) {
						// A one-element list, so only the changed entry is evaluated again.
						updateUserProfileConfig(context, new ArrayList<UserProfileStateEntry>() {{
							add(userProfileStateEntry);
						}});
					}
				}

				// Ignore, content uris may be invalid.
				catch (Exception e) {
					// Ignore.
				}
			}
		};

		// Observe changes.
		context.getContentResolver().registerContentObserver(DatabaseContract.UserProfileStateEntries.CONTENT_URI, true, userProfileObserver);
	}

	private void subscribeForUserUpdates(@NonNull Context context) {
		DatabaseObserver userObserver = new DatabaseObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				Debug.v("selfChange: %b, uri: %s", selfChange, uri);

				// User updated.
				updateUser(context);
			}
		};

		// Observe changes.
		context.getContentResolver().registerContentObserver(DatabaseContract.User.CONTENT_URI, true, userObserver);
	}

	private void updateUser(@NonNull Context context) {
		Debug.v();

		// Cache user asset.
		mUserAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

		// Update user profile config.
		updateUserProfileConfig(context, AssetHelper.loadUserProfileStateEntries(context));
	}

	private void updateUserProfileConfig(@NonNull Context context,
										 @NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries) {
		Debug.v("userAsset: %s, userProfileStateEntries: %s", mUserAsset, userProfileStateEntries);

		// Without a loaded user or an authentication token, everything is cleared, including that
		// user's keys when mUserAsset is present.
		if (mUserAsset == null || mUserAsset.getAuthenticationToken() == null) {
			// No transition/questionnaire will be available.
			cancelNotifications(context, true);
		} else {
			// Search the new profile update.
			for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
				createOrDeleteNotification(context, mUserAsset.getId(), userProfileStateEntry);
			}
		}
	}

	@VisibleForTesting
	public void cancelNotifications(@NonNull Context context, boolean resetUserData) {
		Debug.v("resetUserData: %b", resetUserData);

		// Extract the job scheduler (could be null.)
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (jobScheduler != null) {
			// Cancel all jobs.
			jobScheduler.cancelAll();
		}

		// Cancel all push notifications.
		cancelPushNotifications(context);

		// Extract shared preferences.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Reset existing.
		sharedPrefs.edit()
			.remove(KEY_NOTIFICATION_1)
			.remove(KEY_NOTIFICATION_2)
			.remove(KEY_NOTIFICATION_3)
			.commit();

		// Check for user.
		if (mUserAsset != null && resetUserData) {
			Debug.v("Resetting user specific keys");

			int user = mUserAsset.getId();

			// Reset event / user information.
			sharedPrefs.edit()
				.remove(KEY_NOTIFICATION_4)
				.remove(KEY_NOTIFICATION_EVENT_TIME)
				.remove(String.format(KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, user))
				.remove(String.format(KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, user))
				.remove(String.format(KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, user))
				.remove(String.format(KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, user))
				.commit();
		}
	}

	@VisibleForTesting
	@NonNull
	public ArrayList<JobInfo> checkForItemSchedule(@NonNull Context context, int user, long eventTime,
												   long currentTime, @JobType int j1_start, long t1_timeStart,
												   @JobType int j2_end, long t1_timeEnd,
												   @JobType int j3_time, long t3_time) {
		ArrayList<JobInfo> jobInfoList = new ArrayList<>();

		// Only schedule if the end time hasn't passed yet, or there is no end time.
		if (currentTime < t1_timeEnd || t1_timeEnd == 0) {
			jobInfoList.add(createJobInfo(context, user, j1_start,
				(currentTime > t1_timeStart) ? 0 : t1_timeStart - currentTime,
				eventTime));

			// End times are optional.
			if (t1_timeEnd != 0) {
				// Always positive here, since the outer check ensures currentTime is before the
				// end.
				jobInfoList.add(createJobInfo(context, user, j2_end, t1_timeEnd - currentTime, eventTime));
			}

			// Check if time already passed.
			jobInfoList.add(createJobInfo(context, user, j3_time, (currentTime > t3_time) ? 0 : t3_time - currentTime, eventTime));
		}

		return jobInfoList;
	}

	/**
	 * Checks the app for the presence of a transition message that should be shown and displays it.
	 * Messages already seen for the current event time are ignored.
	 *
	 * @param context Application context
	 * @return True if the content should be reloaded
	 */
	public boolean checkForMessage(@NonNull Context context) {
		Debug.v();

		boolean reloadContent = false;

		// Need a user.
		if (mUserAsset != null) {
			// Figure out what message to display.
			int messageIndex = getDisplayMessageNumber(context);
			Debug.v("messageIndex: %d", messageIndex);

			// A message should be displayed.
			if (messageIndex > 0) {
				// Display necessary message.
				if (context instanceof Activity) {
					NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
					navigationItemAsset.setNavigationDestination("internal_transitions_message");
					navigationItemAsset.setResourceId(messageIndex);

					FragmentFactory.setFragment((Activity) context, navigationItemAsset);
				}

				// Set the message viewed, setting the viewed message to the current event time.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong(getDisplayMessageKey(messageIndex - 1, mUserAsset.getId()),
						getEventTime(context))
					.commit();

				// Cancel all push notifications. User has seen an in-app message.
				cancelPushNotifications(context);

				// Last notification, re-trigger questionnaire.
				reloadContent = (messageIndex == 4);
			}
		}
		Debug.v("reloadContent: %b", reloadContent);

		return reloadContent;
	}

	/**
	 * Checks if a transition banner should be displayed at the top of the dashboard.
	 *
	 * @param context Application context
	 */
	public boolean checkForTransitionBanner(@NonNull Context context) {
		Debug.v();

		// Check just before event time.
		boolean displayMessage = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_NOTIFICATION_3, false);
		Debug.v("displayMessage: %b", displayMessage);

		return displayMessage;
	}

	/**
	 * Cycle through all messages to find the correct one. If the user missed this notification for
	 * some reason allow it to be reshown. Returns zero if no messages are relevent.
	 *
	 * @param context Application context
	 * @return A number between 0 (no message) and 4 (message 4)
	 */
	@VisibleForTesting
	public int getDisplayMessageNumber(@NonNull Context context) {
		// Returns the 1-based number of the first enabled flag, or 0. The search stops at the
		// first enabled flag even when that message was already seen for the current event time,
		// so a later flag is not reached. Example: flags 2 and 3 enabled and message 2 seen for
		// this event gives 0. Requires mUserAsset to be non-null.
		int messageIndex = 0;

		// Extract key names.
		String[] keysNotifications = getKeysNotifications();

		// Extract shared preferences.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Keep searching until we found one to display. User should view on cycle at a time.
		boolean messageFound = false;
		for (int i = 0; i < keysNotifications.length; ++i) {
			String key = keysNotifications[i];
			boolean messageEnabled = sharedPrefs.getBoolean(key, false);
			Debug.v("key: %s, enabled: %b", key, messageEnabled);

			// Message found. Ignore results.
			if (messageEnabled) {
				// Extract message info.
				long messageSeenEventTime = sharedPrefs.getLong(getDisplayMessageKey(i, mUserAsset.getId()), 0);
				long eventTime = getEventTime(context);
				Debug.v("messageSeenEventTime: %s, eventTime: %s", messageSeenEventTime, eventTime);

				// Check if the message is still displayable. Just because the day has passed
				// shouldn't make that message disappear.
				if (messageSeenEventTime != eventTime) {
					messageIndex = i + 1;
				}
				messageFound = true;
			}

			// Done searching.
			if (messageFound) {
				break;
			}
		}

		return messageIndex;
	}

	/**
	 * Returns the transition message. The check for a valid message must first be called before
	 * showing it.
	 *
	 * @return The transition message
	 */
	public CharSequence getTransitionMessage() {
		// Null when no config is loaded.
		CharSequence message = (mTransitionAsset != null) ? Html.fromHtml(mTransitionAsset.transition_message_text)  : null;
		Debug.v("message: %s", message);

		return message;
	}

	public boolean isFieldEnabled(@NonNull Context context, @NonNull UserProfileStateEntry userProfileStateEntry,
								  @NonNull String dataType, @Nullable String userClassification) {
		Debug.v();

		// Find transition.
		TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(
			context, mTransitionAsset, userProfileStateEntry, dataType, userClassification);
		Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

		// "status" is enabled only when a questionnaire matches and flag 3 is on. "date" is
		// enabled unless its status entry exists and either is not a status value or is already
		// true. Any other dataType gives false.
		boolean enable = false;
		switch (dataType) {
			// Mark status as completed, if this button was pressed.
			case "status":
				// Ready to enable status transition entry.
				if (transitionQuestionnaireAsset != null) {
					enable = checkForTransitionBanner(context);
				}
				break;

			// Mark date as changeable.
			case "date":
				// Enabled unless a matching status says otherwise.
				enable = true;

				// Find current value.
				if (transitionQuestionnaireAsset != null) {
					// Look for status value (dependent entry).
					UserProfileStateEntry statusEntry = AssetHelper.loadUserProfileStateEntry(context,
						transitionQuestionnaireAsset.status_field);
					if (statusEntry != null) {
						// Disable if status complete or not a status value.
						if (!statusEntry.isValueStatus() || statusEntry.getStatusIsTrue()) {
							enable = false;
						}
					}
				}
				break;
		}
		Debug.v("enabled: %b", enable);

		return enable;
	}

	/**
	 * Checks to see if there is a topic that can be opened.
	 *
	 * @return True if {@link #openTopic(Activity)} will cause a topic to open, false otherwise
	 */
	public boolean isTopicEnabled() {
		Debug.v();

		// A topic_id above zero means a topic is configured.
		boolean enabled = (mTransitionAsset != null && mTransitionAsset.topic_id > 0);
		Debug.v("enabled: %b", enabled);

		return enabled;
	}

	/**
	 * Opens the transition topic, if one is configured.
	 *
	 * @param activity {@link Activity}
	 */
	public void openTopic(@NonNull Activity activity) {
		Debug.v();

		if (isTopicEnabled()) {
			// Display topic.
			NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
			navigationItemAsset.setNavigationDestination("topic");
			navigationItemAsset.setResourceId(mTransitionAsset.topic_id);

			FragmentFactory.setFragment(activity, navigationItemAsset);
		}
	}

	/**
	 * Checks to see if a questionnaire should be started for the user's classification and
	 * starts it.
	 * @param context Application context
	 */
	@Nullable
	public NavigationItemAsset startQuestionnaire(@NonNull Context context) {
		Debug.v();

		NavigationItemAsset navigationItemAsset = null;

		if (mTransitionAsset != null && mUserAsset != null) {
			// Find relevent questionnaire to start.
			TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(context,
				"date", mUserAsset.getClassification());
			Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

			// A questionnaire_id of 0 or less means none is configured.
			if (context instanceof Activity && transitionQuestionnaireAsset != null
				&& transitionQuestionnaireAsset.questionnaire_id > 0) {
				Debug.v("Starting questionnaire: %d", transitionQuestionnaireAsset.questionnaire_id);

				// Questionnaire found.
				navigationItemAsset = new NavigationItemAsset();
				navigationItemAsset.setNavigationDestination("questionnaire");
				navigationItemAsset.setResourceId(transitionQuestionnaireAsset.questionnaire_id);

				// Display
				FragmentFactory.setFragment((Activity) context, navigationItemAsset);
			}
		}
		return navigationItemAsset;
	}

	@VisibleForTesting
	public TransitionAsset.Questionnaire findMatchingQuestionnaire(@NonNull Context context,
																   @Nullable TransitionAsset transitionAsset,
																   @NonNull UserProfileStateEntry userProfileStateEntry,
																   @NonNull String dataType,
																   @Nullable String userClassification) {
		Debug.v("classification: %s, userProfileStateEntry: %s, transitionAsset: %s",
			userClassification, userProfileStateEntry, transitionAsset);

		TransitionAsset.Questionnaire transitionQuestionnaireAsset = null;

		// Make sure valid config is loaded and classification is the same.
		if (transitionAsset != null && transitionAsset.questionnaires != null
			&& Objects.equals(userClassification, userProfileStateEntry.getClassificationName())) {
			// See if this classification is used in any transition questionnaires.
			for (TransitionAsset.Questionnaire questionnaire : transitionAsset.questionnaires) {
				// Extract classes that are applied to this questionnaire.
				boolean matches = questionnaire.classifications != null
					&& questionnaire.classifications.contains(userProfileStateEntry.getClassificationName());
				Debug.v("matches: %b", matches);

				if (matches) {
					switch (dataType) {
						// Extract status key value.
						case "status": {
							if (Objects.equals(questionnaire.status_field, userProfileStateEntry.getKey())) {
								transitionQuestionnaireAsset = questionnaire;
							}
							break;
						}

						// Extract date key value.
						case "date": {
							if (Objects.equals(questionnaire.date_field, userProfileStateEntry.getKey())) {
								transitionQuestionnaireAsset = questionnaire;
							}
							break;
						}
					}
				}
			}
		}
		Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

		return transitionQuestionnaireAsset;
	}

	public void userChangedClassification(@NonNull Context context, @Nullable String oldUserClassification,
										  @Nullable String newUserClassification) {
		Debug.v("oldClassification: %s, newClassification: %s", oldUserClassification, newUserClassification);

		// Changing classifications has occured.
		if (oldUserClassification != null && newUserClassification != null
			&& !oldUserClassification.equalsIgnoreCase(newUserClassification)) {
			// Cancel all existing notifications.
			cancelNotifications(context, false);

			// Show a message describing this situation.
			if (mTransitionAsset != null && mUserAsset != null) {
				// Find relevent questionnaire for the old classification.
				TransitionAsset.Questionnaire transitionQuestionnaireAsset = findMatchingQuestionnaire(
					context, "date", oldUserClassification);
				Debug.v("transitionQuestionnaireAsset: %s", transitionQuestionnaireAsset);

				// This will cause the fourth message to be displayed.
				if (transitionQuestionnaireAsset != null) {
					// Flag 4 has no job behind it. The cancel above keeps it, so it stays set
					// until a cancel with resetUserData.
					setInAppMessage(context, KEY_NOTIFICATION_4, true);
				}
			}
		}
	}

	/**
	 * The KEY_NOTIFICATION_1 to 4 keys hold booleans, and the event-time key holds a long. The
	 * _USER_ keys are format strings that take the user id, and each holds the event time at which
	 * that message or push was seen.
	 */
	static class SharedPrefs {
		static final String KEY_NOTIFICATION_1 = "transitions_key_notification_1";
		static final String KEY_NOTIFICATION_2 = "transitions_key_notification_2";
		static final String KEY_NOTIFICATION_3 = "transitions_key_notification_3";
		static final String KEY_NOTIFICATION_4 = "transitions_key_notification_4";

		static final String KEY_NOTIFICATION_EVENT_TIME = "transitions_key_notification_event_time";

		static final String KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_notification_1_user_%1$s";
		static final String KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_notification_2_user_%1$s";
		static final String KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_notification_3_user_%1$s";
		static final String KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X = "transitions_key_notification_4_user_%1$s";

		static final String KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_push_notification_1_user_%1$s";
		static final String KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_push_notification_2_user_%1$s";
		static final String KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_push_notification_3_user_%1$s";
	}

	/**
	 * Transitions are based on three transitions. This class describes the jobs that can be
	 * scheduled to occur on these events.
	 */
	public @interface JobType {
		/**
		 * Transition 1. The beginning of the notification.
		 */
		int timeInAppNotification_1_start = 1;

		/**
		 * Transition 1. The end of the notification.
		 */
		int timeInAppNotification_1_end = 2;

		/**
		 * Transition 2. The beginning of the notification.
		 */
		int timeInAppNotification_2_start = 3;

		/**
		 * Transition 2. The end of the notification.
		 */
		int timeInAppNotification_2_end = 4;

		/**
		 * Transition 3. The beginning of the notification.
		 */
		int timeInAppNotification_3_start = 5;

		/**
		 * Transition 3. The end of the notification.
		 */
		int timeInAppNotification_3_end = 6;

		/**
		 * Transition 1. The timed push notification.
		 */
		int timePushNotification_1 = 54001;

		/**
		 * Transition 2. The timed push notification.
		 */
		int timePushNotification_2 = 54002;

		/**
		 * Transition 3. The timed push notification.
		 */
		int timePushNotification_3 = 54003;
	}
}
