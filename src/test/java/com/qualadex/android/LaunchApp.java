package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/**
 * The start command (README): starts the backend stand-in, launches the app from its launcher entry under Robolectric,
 * plays the host's part that Android would (starts the activities the app starts, runs the content syncs it requests
 * through its own sync service) and prints the screen that shows. Not part of `mvn test` (its name matches no surefire
 * include); run it with `mvn -B -q test -Plaunch`.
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
        Activity activity = start(intent);
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            AppHost.syncIfRequested(context);
            Thread.sleep(50);
        }
        if (next != null) {
            activity = start(next);
        }
        StringBuilder screen = new StringBuilder();
        screen.append("== ").append(activity.getClass().getName()).append(" (title: ").append(activity.getTitle()).append(")\n");
        dump(activity.getWindow().getDecorView(), screen);
        System.out.print(screen);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Appends the texts of the views on screen. */
    private static void dump(View view, StringBuilder out) {
        if (!AppHost.onScreen(view)) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }
}
