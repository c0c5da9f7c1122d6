package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Transition reminders: TransitionHelper schedules jobs for a student's graduation date (product var
 * transitions_config_mobile of the content) and JobSchedulerService posts the push notification of a job, whose
 * tap opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionJobTest {

    private static final int PUSH_1 = TransitionHelper.JobType.timePushNotification_1;

    private Context mContext;
    private NotificationManager mNotifications;
    private JobInfo mPushJob;

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        mContext = RuntimeEnvironment.getApplication();
        mNotifications = mContext.getSystemService(NotificationManager.class);

        UserAsset student = new UserAsset();
        student.setId(5);
        student.setEmail("eve@qualadex.example");
        student.setAuthenticationToken("token");
        student.setClassification("student");
        AssetHelper.saveUser(mContext, student);
        UserHelper.setActiveUser(mContext, 5);
        UserProfileStateEntry graduation = new UserProfileStateEntry();
        graduation.setKey("graduation_date");
        graduation.setValue(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3))));
        AssetHelper.saveState(mContext, graduation);

        App.destroy();
        TransitionHelper.destroy();
        TransitionHelper.initialize(mContext);
        mPushJob = mContext.getSystemService(JobScheduler.class).getPendingJob(PUSH_1);
        assertNotNull(mPushJob);
    }

    @Test
    public void theScheduledPushJobPostsItsNotificationWhichOpensTheApp() throws Exception {
        runJob();

        Notification notification = shadowOf(mNotifications).getNotification(PUSH_1);
        assertEquals("hlt_notification_channel_transitions", notification.getChannelId());
        assertEquals("Qualadex Critical Care Review", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(mContext.getString(R.string.user_transitions_push_notification_text_1),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the user taps it
        notification.contentIntent.send();
        AppHost.idleUntil(() -> true);
        Intent opened = shadowOf((Application) mContext).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aDismissedPushIsNotPostedAgainForTheSameDate() throws Exception {
        runJob();
        shadowOf(mNotifications).getNotification(PUSH_1).deleteIntent.send();
        ShadowLooper.idleMainLooper();
        mNotifications.cancelAll();

        runJob();
        assertNull(shadowOf(mNotifications).getNotification(PUSH_1));
    }

    private void runJob() {
        JobParameters parameters = new JobParameters(null, null, mPushJob.getId(), mPushJob.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        assertFalse(Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(parameters));
    }
}
