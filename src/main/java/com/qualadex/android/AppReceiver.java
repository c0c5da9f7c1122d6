package com.qualadex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's own broadcasts: the action of a transition push notification
 * ({@link TransitionHelper#PUSH_NOTIFICATION_TRANSITION_ACTION}), which is handed to
 * {@link TransitionHelper#pushNotificationAction(Context, Intent)}.
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.v("action: %s", intent.getAction());

        if (TransitionHelper.PUSH_NOTIFICATION_TRANSITION_ACTION.equals(intent.getAction())) {
            TransitionHelper.pushNotificationAction(context, intent);
        }
    }
}
