package com.qualadex.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public abstract class PermissionHelper {

    public static final String PREFS_CHECKED_PERMISSIONS = "prefs_checked_permissions";

    /**
     * The list only gets an entry on Android 13 (TIRAMISU) and later. On earlier versions it stays
     * empty, so nothing is requested and the settings string lists no permissions.
     */
    private static ArrayList<String> sPermissions = new ArrayList<>();
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**********************************************************************************************
     * Type-restricted permissions
     *
     * To be used with the primary type (e.g. Notifications)
     *********************************************************************************************/

    /**
     * Checks whether the application has the listed permissions and requests those it
     * doesn't have.
     *
     * @param activity the activity to check/request permission
     */
    public static void checkRuntimePermissions(@NonNull Activity activity) {
        Debug.v();
        ArrayList<String> permissionsNeeded = new ArrayList<>();

        for (String permission : sPermissions) {
            if (!hasGrantedPermission(activity, permission)) {
                permissionsNeeded.add(permission);
            }
        }

        // The request is made only when at least one permission is missing, so it is never made
        // with an empty array.
        if (permissionsNeeded.size() > 0) {
            String[] permissions = new String[permissionsNeeded.size()];
            permissions = permissionsNeeded.toArray(permissions);
            // The outcome arrives in the activity's permission callback under RUNTIME_PERMISSIONS,
            // where it is expected to be passed to handleResults.
            ActivityCompat.requestPermissions(activity, permissions, RequestCode.RUNTIME_PERMISSIONS);
        }
    }

    /**
     * Retrieves the current grant status of each listed permission, to be displayed in the
     * settings section.
     *
     * @param context Used for checking the permission
     * @return concatenated string of formatted values
     */
    public static String getUserPermissionsSettings(@NonNull Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("Permissions: ");

        for (String permission : sPermissions) {
            boolean isGranted = hasGrantedPermission(context, permission);

            // Each entry is prefixed with "<br>", so the text is meant for HTML display, e.g.
            // "Permissions: <br> android.permission.POST_NOTIFICATIONS: Granted".
            sb.append(String.format("<br> %s: %s", permission,
                (isGranted ? "Granted" : "Not Granted")));
        }

        return sb.toString();
    }

    /**
     * Processes the results of permission requests and logs whether each was granted.
     *
     * @param permissions the permissions returned from the request
     * @param grantResults the granted results returned from the request
     */
    public static void handleResults(String[] permissions, int[] grantResults) {
        // permissions and grantResults are read as parallel arrays indexed by i. An empty
        // grantResults makes this a no-op.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Debug.v("Permission granted.");

                switch (permissions[i]) {
                    case Manifest.permission.POST_NOTIFICATIONS:
                        break;
                }
            } else {
                Debug.v("Permission denied.");
            }
        }
    }

    /**********************************************************************************************
     * General permission access
     *
     * Reusable utility to be used independent of asset type
     *********************************************************************************************/

    /**
     * Checks whether the app is currently granted the permission requested.
     *
     * @param context the application's context or activity context
     * @param permission the permission requested
     * @return true if granted, false if not
     */
    public static boolean hasGrantedPermission(Context context, String permission) {

        // Validate.
        boolean isGranted = context != null && permission != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        // A null context or permission yields false without calling checkSelfPermission.
        Debug.v("permission: %s, granted: %b", permission, isGranted);
        return isGranted;
    }

}
