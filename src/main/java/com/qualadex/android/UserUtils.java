/*
 * Static helpers for user accounts against the backend: registration, session start, requesting a
 * reset token and updating the password, requesting a reset email, resetting progress, and logout,
 * plus saving and restoring the user across an app reset. Most network methods first validate
 * input locally and report bad input through the callback's failed method without sending a
 * request. Otherwise they build a NetworkClient request with a PostExecuteTask that parses the
 * response, updates and saves the UserAsset through AssetHelper, and adjusts successful or message
 * on the same Response object. Logout and progress reset finish by relaunching the app through
 * resetActivity. The app-reset pair shares one preference key: one writes it, the other reads it
 * and then removes it.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserLogin;
import com.qualadex.android.model.user.UserPasswordReset;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.io.StringReader;
import java.util.HashMap;

/**
 * Holds no instance state; every method is static.
 */
public class UserUtils {
    /**
     * Preference key for the user's JSON. saveUserDataForAppReset writes it, and
     * restoreUserForAppReset restores from it only while the key exists, then removes it.
     */
    private static final String SHARED_PREFS_DATA_RESET_USER = "prefs_active_user_data";

    /**
     * Gets the error message from a {@link Response} defaulting to {@param defaultMessage} if not found.
     *
     * @param response       The {@link Response} object to retrieve error message from.
     * @param defaultMessage The default error message to use if not found.
     * @return The error message from the response or {@param defaultMessage}.
     */
    static String getResponseErrorMessageOrDefault(Response response, String defaultMessage) {
        // Package-visible wrapper, so other classes in the package reuse the same errors-array
        // extraction as the private parser.
        return getResponseErrorMessage(response, defaultMessage);
    }

    /**
     * Requests a reset password token for the user and saves it on the user.
     *
     * @param context   The {@link Context} to use.
     * @param userAsset The {@link UserAsset} to use.
     * @param callback  The {@link NetworkClient.Callback} response handler for updating UI.
     */
    public static void changePassword(@NonNull final Context context,
                                      @NonNull final UserAsset userAsset,
                                      @Nullable NetworkClient.Callback callback) {
        Debug.v(userAsset);

        // A success is downgraded to failure unless the body is a JSON object whose
        // reset_password_token is non-empty; that token is stored on the user, and the user is
        // saved for the later updatePassword call.
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            @Override
            public void success(Response response) {
                JsonElement jsonElement = JsonParser.parseString(response.content);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String resetPasswordToken = jsonObject.get("reset_password_token").getAsString();
                    if (!TextUtils.isEmpty(resetPasswordToken)) {
                        userAsset.setResetPasswordToken(resetPasswordToken);
                        AssetHelper.saveUser(context, userAsset);
                        // Returning here leaves successful as the network layer set it; falling
                        // through marks the request failed.
                        return;
                    }
                }
                response.successful = false;
            }
            @Override
            public void failed(Response response) {
                // Uses the server's first errors entry if present, otherwise the localized
                // reset-failure text.
                response.message = getResponseErrorMessageOrDefault(response, context.getString(R.string.ua_message_user_unable_to_reset_password));
            }
        };

        // The request carries the user asset but no explicit body.
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://api.backend.example/api/v3/passwords")
                .setUserAsset(userAsset)
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Resets the user's progress on the server and deletes the locally synced states.
     */
    public static void clearProgress(@NonNull final Context context, @NonNull final View view, @NonNull final UserAsset userAsset) {
        Debug.v("user: %s", userAsset);
        resetUser(context, view, userAsset);
        // This runs right after resetUser returns, not from its callbacks, so local states are
        // deleted whether or not the server reset succeeds. The key is the id as text, for example
        // 42 becomes "42".
        SyncUtils.deleteStates(context, String.valueOf(userAsset.getId()), 0L);
    }

    /**
     * Parses the content leniently and returns the first element of a top-level errors array. For
     * example, {"errors":["Email taken","x"]} gives "Email taken". A missing key, an empty array,
     * a body that is not an object, or an empty first string all fall back to defaultMessage.
     */
    @Nullable
    private static String getResponseErrorMessage(@NonNull Response response, @Nullable String defaultMessage) {
        String errorMessage = null;
        
        JsonReader jsonReader = new JsonReader(new StringReader(response.content));
        // Lenient mode lets the reader accept loosely formed JSON, such as unquoted names or
        // single-quoted strings.
        jsonReader.setLenient(true);
        JsonElement jsonElement = JsonParser.parseReader(jsonReader);
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // Null when the object has no errors key, hence the check below.
            JsonArray errorsAsJsonArray = jsonObject.getAsJsonArray("errors");
            if (errorsAsJsonArray != null) {
                if (errorsAsJsonArray.size() != 0) {
                    errorMessage = errorsAsJsonArray.get(0).getAsString();
                }
            }
        }

        // The result is null only when no message was found and defaultMessage is itself null.
        return !TextUtils.isEmpty(errorMessage) ? errorMessage : defaultMessage;
    }

    /**
     * Logs the active user out, attempting to sync state data to the API first before completing.
     *
     * @param context The {@link Context} to use.
     */
    public static void logout(@NonNull Context context) {
        Debug.v();

        // Loads the asset for the stored active user id. If nothing loads, logout does nothing at
        // all, including the relaunch.
        final UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (user != null) {
            // Every remaining logout step runs inside this completion lambda, so it happens only
            // after the upload attempt ends.
            SyncUtils.uploadStates(context, user, false, (successful) -> {
                Debug.v();
                // Even if the sync fails the logout should still take place.
                user.setAuthenticationToken(null);

                // Saving with a null token keeps the user record stored but without
                // authentication.
                AssetHelper.saveUser(context, user);

                if (FacebookSdk.isInitialized()) {
                    LoginManager.getInstance().logOut();
                }

                HashMap<String, String> properties = new HashMap<>();
                // Reports the logged-out result code as a user property on identify.
                properties.put(context.getString(R.string.property_result_code), String.valueOf(UserAccountActivity.RESULT_USER_LOGGED_OUT));
                Analytics.getInstance().identify(properties);
                // Passing true sets the auto-login-disabled extra on the relaunch intent.
                resetActivity(context, true);
            });
        }
    }

    /**
     * Performs internal logic for registering a new user.
     *
     * @param context      The {@link Context} to use.
     * @param userAsset The {@link UserAsset} to use.
     * @param callback     The {@link NetworkClient.Callback} response handler for updating UI.
     */
    public static void registerUser(@NonNull final Context context,
                                    @NonNull final UserAsset userAsset,
                                    @Nullable NetworkClient.Callback callback) {
        Debug.v();

        if (!TextUtils.isEmpty(userAsset.getEmail())
                && !TextUtils.isEmpty(userAsset.getPassword())
                && Patterns.EMAIL_ADDRESS.matcher(userAsset.getEmail().trim()).matches()) {

            // Parses the registered user from the body, then downloads that user's data
            // synchronously through downloadStates. The first downloaded asset receives the typed
            // password and becomes the active user. A parse failure, or a failed or empty
            // download, marks the response unsuccessful, with a specific message when registration
            // worked but sign-in did not.
            NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
                @Override
                public void success(Response response) {
                    UserAsset newUserAsset = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
                    Debug.v(newUserAsset);
                    if (newUserAsset != null) {
                        // The entered email is copied onto the parsed user before it is used for
                        // the download.
                        newUserAsset.setEmail(userAsset.getEmail());
                        AssetData assetData = SyncUtils.downloadStates(context, newUserAsset, UserAsset.class);
                        if (assetData.successful && assetData.assets.size() > 0) {
                            UserAsset loadedUserAsset = (UserAsset) assetData.assets.get(0);
                            if (loadedUserAsset != null) {
                                // Keep the entered password on the downloaded user.
                                loadedUserAsset.setPassword(userAsset.getPassword());
                                // Only the id is stored as active; this loaded user with its
                                // password is not saved here.
                                UserHelper.setActiveUser(context, loadedUserAsset.getId());
                            }
                        } else {
                            response.message = context.getString(R.string.ua_message_user_registered_successfully_signin_failed);
                            response.successful = false;
                        }
                    } else {
                        response.successful = false;
                    }
                }
                @Override
                public void failed(Response response) {
                    response.message = getResponseErrorMessageOrDefault(response, context.getString(R.string.ua_message_user_unable_to_register));
                }
            };

            // The body holds only first name, email and password; no other asset fields are sent.
            UserRegistration userRegistration = new UserRegistration(
                    userAsset.getFirstName(),
                    userAsset.getEmail(),
                    userAsset.getPassword()
            );
            Debug.v("userRegistration: %s", userRegistration);

            new NetworkClient.Builder(context)
                    .setMethod(NetworkClient.Method.POST)
                    .setUrl("https://api.backend.example/api/v3/registrations")
                    .setRequestBody(userRegistration.toString())
                    .setUserAsset(userAsset)
                    .setPostExecuteTask(postExecuteTask)
                    .setCallback(callback)
                    .buildAndExecute();
        } else {
            // Invalid input goes straight to the callback without a network call; with a null
            // callback nothing is reported.
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
        }
    }

    /**
     * Relaunches the launcher activity of a fixed package as the root of a new task. If that
     * package has no launch intent, nothing happens.
     */
    public static void resetActivity(@NonNull final Context context, boolean disableAutoLogin) {
        Debug.v("disableAutoLogin: %b", disableAutoLogin);
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.qualadex.crc");
        if (intent != null) {
            // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK combined with
            // it discards the existing task's activities so the relaunched one becomes the root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Read by the relaunched activity; logout passes true and a successful progress reset
            // passes false.
            intent.putExtra("key_smart_lock_autologin_disabled", disableAutoLogin);
            context.startActivity(intent);
        }
    }

    /**
     * Posts a reset request for the user and reports the outcome with a Snackbar on view and an
     * analytics event.
     */
    private static void resetUser(@NonNull final Context context, @NonNull final View view, @NonNull final UserAsset userAsset) {
        Debug.v("Resetting user on api..");

        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void success(Response response) {
                Debug.v("Resetting user success: %s", response);
                // The relaunch is started before the Snackbar is shown, with the
                // auto-login-disabled extra set to false.
                resetActivity(context, false);

                Snackbar.make(view, context.getString(R.string.your_progress_has_been_reset), Snackbar.LENGTH_LONG).show();

                HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, properties);
                // Only the success path updates the last-reset timestamp.
                Analytics.getInstance().updateLastResetAt();
            }

            @Override
            public void failed(Response response) {
                Debug.v("Resetting user error: %s", response);
                Snackbar.make(view, context.getString(R.string.could_not_reset_progress), Snackbar.LENGTH_LONG).show();

                HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, properties);
            }
        };

        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://api.backend.example/api/v3/user/reset")
                .setUserAsset(userAsset)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Restore the previously saved user's data saved prior to app reset.
     *
     * @param context The {@link Context} to use.
     */
    @SuppressLint("ApplySharedPref")
    public static void restoreUserForAppReset(@NonNull Context context) {
        Debug.v();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Does nothing unless saveUserDataForAppReset left data under the key.
        if (prefs.contains(SHARED_PREFS_DATA_RESET_USER)) {
            // Uses the same @Expose-only configuration as the save, so the same set of fields
            // round-trips.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

            String userJson = prefs.getString(SHARED_PREFS_DATA_RESET_USER, null);
            // Gson returns null for null input, which the check below handles.
            UserAsset userAsset = gson.fromJson(userJson, UserAsset.class);
            Debug.v("Restored user: %s", userAsset);

            if (userAsset != null) {
                AssetHelper.saveUser(context, userAsset);
            }

            // The key is removed even when parsing gave null, so each save is restored at most
            // once. commit writes synchronously, so the removal is stored before this method
            // returns.
            prefs.edit().remove(SHARED_PREFS_DATA_RESET_USER).commit();
        }
    }

    /**
     * Saves the user's data to preferences prior to app reset.
     *
     * @param context The {@link Context} to use.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveUserDataForAppReset(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();

        // Only @Expose-annotated fields are serialized; any other field is not carried across the
        // reset.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String userJson = gson.toJson(userAsset);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit, unlike apply, writes before returning, so the data is stored before the caller
        // continues with the reset.
        prefs.edit().putString(SHARED_PREFS_DATA_RESET_USER, userJson).commit();
    }

    /**
     * Requests a password reset email for the account associated with {@param email}.
     *
     * @param context  The {@link Context} to use.
     * @param email    The email address associated with the user account to change the password for.
     * @param callback The {@link NetworkClient.Callback} response handler for updating UI.
     */
    public static void sendResetEmail(@NonNull Context context,
                                      String email,
                                      @Nullable NetworkClient.Callback callback) {
        Debug.v(email);

        // Applies the same trimmed email-pattern check as registration, without a password.
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            UserPasswordReset userPasswordReset = new UserPasswordReset(email);
            Debug.v("userPasswordReset: %s", userPasswordReset);

            // No PostExecuteTask and no user asset are set, so nothing here parses or changes the
            // response.
            new NetworkClient.Builder(context)
                    .setMethod(NetworkClient.Method.POST)
                    .setUrl("https://api.backend.example/api/v3/send_reset_email")
                    .setRequestBody(userPasswordReset.toString())
                    .setCallback(callback)
                    .buildAndExecute();
        } else {
            // A null callback means invalid input is dropped silently.
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
        }
    }

    /**
     * Starts a session for the user with an email and password, a Facebook token or an admin login token.
     *
     * @param context   The {@link Context} to use.
     * @param userAsset The {@link UserAsset} to use.
     * @param callback  The {@link NetworkClient.Callback} response handler for updating UI.
     */
    public static void startSession(@NonNull final Context context,
                                    @NonNull final UserAsset userAsset,
                                    @Nullable NetworkClient.Callback callback) {
        Debug.v("email: %s, password: %s, facebook token: %s, callback: ", userAsset.getEmail(), userAsset.getPassword() == null ? null : "***", userAsset, callback);

        if (TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken()) && TextUtils.isEmpty(userAsset.getAdminLoginToken()) &&
                (TextUtils.isEmpty(userAsset.getEmail()) || TextUtils.isEmpty(userAsset.getPassword())
                        || !Patterns.EMAIL_ADDRESS.matcher(userAsset.getEmail().trim()).matches())) {

            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
            return;
        }

        // Parses the session user from the body, saves it, makes it active, then synchronously
        // downloads its purchase receipts. An unparseable body marks the response unsuccessful.
        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            @Override
            public void success(Response response) {
                UserAsset newUserAsset = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
                Debug.v(newUserAsset);
                if (newUserAsset != null) {
                    Debug.v("Successfully started session.");
                    // Keep the Facebook auth token on the user when logging in with Facebook.
                    if (!TextUtils.isEmpty(userAsset.getFacebookAuthenticationToken())) {
                        // For Facebook logins, an id of 0 in the response is treated as no
                        // matching account.
                        if (newUserAsset.getId() != 0) {
                            newUserAsset.setFacebookAuthenticationToken(userAsset.getFacebookAuthenticationToken());
                        } else {
                            // The user wasn't able to be found, this facebook account can not be used.
                            response.successful = false;
                            response.message = context.getString(R.string.ua_message_unable_to_log_in_with_facebook_account);

                            // Returning here skips the save and activation, so no active user is
                            // set for that account.
                            return;
                        }
                    }

                    // Saving before setActiveUser ensures the new active id points to a user that
                    // is already stored.
                    AssetHelper.saveUser(context, newUserAsset);
                    UserHelper.setActiveUser(context, newUserAsset.getId());

                    // Download the user's purchase receipts.
                    SyncUtils.downloadStates(context, newUserAsset, PurchaseReceiptAsset.class);
                } else {
                    response.successful = false;
                }
            }
            @Override
            public void failed(Response response) {
                // Always uses the generic invalid-credentials text and ignores any server errors
                // array, unlike the other failure handlers in this class.
                response.message = context.getString(R.string.ua_message_email_or_password_is_not_valid);
            }
        };

        // All four credential fields are sent; the ones not used for this login method may be
        // empty or null.
        UserLogin userLogin = new UserLogin(userAsset.getEmail(), userAsset.getPassword(), userAsset.getFacebookAuthenticationToken(), userAsset.getAdminLoginToken());
        Debug.v("userLogin: %s", userLogin);

        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://api.backend.example/api/v3/sessions")
                .setUserAsset(userAsset)
                .setRequestBody(userLogin.toString())
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Updates the user's password.
     *
     * @param context     The {@link Context} to use.
     * @param userAsset   The {@link UserAsset} to use.
     * @param newPassword The new password to save to the user account.
     * @param callback    The {@link NetworkClient.Callback} response handler for updating UI.
     */
    public static void updatePassword(@NonNull final Context context,
                                      @NonNull final UserAsset userAsset,
                                      @NonNull String newPassword,
                                      @Nullable NetworkClient.Callback callback) {
        Debug.v(userAsset);
        // Needs the reset token stored by an earlier successful changePassword and a non-empty new
        // password.
        if (!TextUtils.isEmpty(userAsset.getResetPasswordToken()) && !TextUtils.isEmpty(newPassword)) {
            // On success, the returned authentication_token replaces the reset token, which is
            // cleared on the saved user. Any other body marks the response failed with a no-token
            // message.
            NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
                @Override
                public void success(Response response) {
                    JsonElement jsonElement = JsonParser.parseString(response.content);
                    if (jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        String authenticationToken = jsonObject.get("authentication_token").getAsString();
                        if (!TextUtils.isEmpty(authenticationToken)) {
                            userAsset.setAuthenticationToken(authenticationToken);
                            userAsset.setResetPasswordToken(null);

                            AssetHelper.saveUser(context, userAsset);
                            return;
                        }
                    }

                    // Reached when the body is not an object or the returned token is empty.
                    response.message = context.getString(R.string.api_user_account_no_token_returned);
                    response.successful = false;
                }
                @Override
                public void failed(Response response) {
                    response.message = getResponseErrorMessageOrDefault(response, context.getString(R.string.ua_message_user_unable_to_reset_password));
                }
            };

            UserPasswordReset userPasswordReset = new UserPasswordReset(
                    userAsset.getResetPasswordToken(),
                    newPassword
            );
            Debug.v("userPasswordReset: %s", userPasswordReset);

            // PUT to the same endpoint that changePassword POSTs to; the reset token travels in
            // the body, not through a user asset.
            new NetworkClient.Builder(context)
                    .setMethod(NetworkClient.Method.PUT)
                    .setUrl("https://api.backend.example/api/v3/passwords")
                    .setRequestBody(userPasswordReset.toString())
                    .setPostExecuteTask(postExecuteTask)
                    .setCallback(callback)
                    .buildAndExecute();
        } else {
            // With a null callback, missing token or password is dropped silently.
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_user_unable_to_reset_password)));
            }
        }
    }
}
