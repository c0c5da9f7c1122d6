package com.qualadex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The notification permission is asked for at start-up only while it isn't granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void asksForNotificationsOnlyUntilGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        PermissionHelper.checkRuntimePermissions(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(72, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals("Permissions: <br> android.permission.POST_NOTIFICATIONS: Not Granted",
                PermissionHelper.getUserPermissionsSettings(activity));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper.checkRuntimePermissions(next);
        assertNull(shadowOf(next).getLastRequestedPermission());
    }
}
