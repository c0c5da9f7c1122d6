package com.qualadex.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.qualadex.android.analytics.Analytics;

/**
 * The app's process: starts analytics and the transitions, and makes the notification channels
 * that the player and the transition reminders post to.
 */
public class QualadexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();

        Analytics.getInstance().initialize(this);
        TransitionHelper.initialize(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel("hlt_notification_channel_player",
                    getString(R.string.notification_channel_player), NotificationManager.IMPORTANCE_LOW));
            notificationManager.createNotificationChannel(new NotificationChannel("hlt_notification_channel_transitions",
                    getString(R.string.notification_channel_transitions), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
