package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts the backend stand-in, launches the app from its launcher entry under Robolectric,
 * plays the host's part that Android would (runs the content syncs the app requests through its own sync service),
 * follows the one screen the launched one starts (Splash's next screen) and prints the texts on screen there. Not part
 * of `mvn test` (its name matches no surefire include); run it with `mvn -B -q test -Plaunch`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    private static final long TIMEOUT_MS = 60_000;

    @Test
    public void launch() throws Exception {
        AppHost.backend();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        Activity activity = AppHost.start(intent);
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            AppHost.syncIfRequested(context);
            Thread.sleep(50);
        }
        if (next != null) {
            activity = AppHost.start(next);
        }
        StringBuilder screen = new StringBuilder();
        screen.append("== ").append(activity.getClass().getName()).append(" (title: ").append(activity.getTitle()).append(")\n");
        for (String text : AppHost.texts(activity)) {
            if (!text.isEmpty()) {
                screen.append(text).append('\n');
            }
        }
        System.out.print(screen);
    }
}
