/*
 * Runs the sign-in, sign-up, password reset and password update screens inside one activity, and
 * picks its behaviour from the navigation item's extra int. Each account operation builds a
 * UserAsset and passes it to UserUtils along with a NetworkClient callback. On failure the
 * callback shows a CustomDialogFragment. On success it stores a result code in mResultCode and
 * calls completeOnUserSuccess, which may save the email and password to Google Smart Lock before
 * closeUserAccountActivity returns mResultCode to the caller. Facebook login and the Smart Lock
 * credential lookup are set up only for screens 100, 101 and 105, and their outcomes come back
 * through onActivityResult.
 */
package com.qualadex.android.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class implements User Account functionality.
 */
public class UserAccountActivity extends ViewActivity {

    /**
     * Action that triggered user account activity.
     */
    public static final String USER_ACTION = "user_action";

    /**
     * Boolean intent extra read by checkForSavedCredentials. When it is true, Smart Lock automatic
     * sign-in is turned off and no stored credential is requested.
     */
    public static final String KEY_SMARTLOCK_AUTOLOGIN_DISABLED = "key_smart_lock_autologin_disabled";

    /**
     * Result code: user has logged in.
     */
    public static final int RESULT_USER_LOGGED_IN = 201;

    /**
     * Result code: user has signed up.
     */
    public static final int RESULT_USER_SIGNED_UP = 202;

    /**
     * Result code: user has logged out.
     */
    public static final int RESULT_USER_LOGGED_OUT = 203;

    /**
     * Result code: user has logged in with facebook.
     */
    public static final int RESULT_USER_LOGGED_IN_FACEBOOK = 204;

    /**
     * Result code: user has signed up with facebook.
     */
    public static final int RESULT_USER_SIGNED_UP_FACEBOOK = 205;

    /**
     * The maximum number of attempts allowed before suggesting password reset.
     */
    private static final int MAXIMUM_LOGIN_ATTEMPTS = 3;

    /**
     * Account type added to the Smart Lock credential request, alongside password logins.
     */
    private static final String IDENTITY_ACCOUNT_TYPE_HLT = "https://identity.example";

    /**
     * Code of result to be sent to calling activity.
     */
    private int mResultCode = 0;

    /**
     * Counter for number of failed login attempts.
     */
    private int mFailedLoginAttempts;

    /**
     * Whether Facebook authentication is enabled.
     */
    private boolean mFacebookLoginEnabled;

    /**
     * Gates both reading credentials in setupSmartLock and saving them in completeOnUserSuccess.
     * It starts true and nothing here changes it.
     */
    private boolean mEnableSmartLock = true;

    /**
     * Created only when Facebook login is enabled. onActivityResult forwards every result to it
     * while it is non-null, so the Facebook SDK can reach the callback registered in
     * setupFacebookLogin.
     */
    private CallbackManager mFacebookCallbackManager;

    /**
     * Assigned only in setupFacebookLogin when Facebook login is enabled. Because
     * startFacebookLogin uses it directly, that method must be called only while
     * isFacebookLoginEnabled returns true.
     */
    private LoginManager mFacebookLoginManager;

    /**
     * Null unless setupSmartLock ran with Smart Lock enabled. completeOnUserSuccess checks it for
     * null before saving credentials.
     */
    private CredentialsClient mCredentialsApiClient;

    /**
     * Built once in setupSmartLock and reused for the lookup in checkForSavedCredentials.
     */
    private CredentialRequest mCredentialRequest;

    /**
     * Read permissions requested from Facebook at login. The list is filled by an instance
     * initializer in an anonymous ArrayList subclass, which is why the serial warning is
     * suppressed.
     */
    @SuppressWarnings("serial")
    private ArrayList<String> mFacebookPermissions = new ArrayList<String>() {{
        add("email");
    }};

    // Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getContentView() {
        // Uses the onboarding layout instead of the main layout that ViewActivity returns.
        return R.layout.activity_onboarding;
    }

    @Override
    boolean hasToolbarIcon() {
        // The toolbar icon appears on every screen except extra int 106, which onCreate treats as
        // the entry point screen.
        return mNavigationItemAsset.getExtraInt() != 106;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);

        // Only the two Smart Lock request codes are handled here. Every request code, these two
        // included, then reaches the Facebook forwarding below.
        switch (requestCode) {

            // Result of the credentials save resolution.
            case RequestCode.REQUEST_GOOGLE_SMART_LOCK_SAVE_PASSWORD:

                // The activity closes whether the user accepted or cancelled the save prompt.
                // Sign-in already succeeded before the save was attempted, so closing does not
                // depend on this outcome.
                boolean saveSuccessful = resultCode == RESULT_OK;
                Debug.v(saveSuccessful ? "Credentials saved." : "Canceled by user");
                closeUserAccountActivity();
                break;

            // Result of the credentials read resolution.
            case RequestCode.REQUEST_GOOGLE_SMART_LOCK_CHOOSE_ACCOUNT:

                if (resultCode == RESULT_OK) {
                    Debug.v("Account picked.");
                    // The chosen credential arrives as a parcelable extra under
                    // Credential.EXTRA_KEY and is signed in with immediately.
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    signInWithSmartLockCredentials(credential);
                    break;
                } else {
                    // Cancelling the account picker leaves the current screen in place so the user
                    // can sign in by hand.
                    Debug.v("Canceled by user");
                    break;
                }
        }

        // Pass the activity result back to the Facebook login manager
        if (mFacebookCallbackManager != null) {
            // Lets the Facebook SDK deliver its login outcome to the callback registered in
            // setupFacebookLogin. Nothing is forwarded when Facebook login was not set up.
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        Debug.v();

        // More than one entry means a screen was pushed on top of the first one. With a count of 2
        // the top screen is popped. With a count of 1 or 0 the request goes to
        // closeUserAccountActivity, which will not finish unless a signed-in user exists.
        int count = mFragmentManager.getBackStackEntryCount();
        Debug.v("count: %d", count);
        if (count > 1) {
            mFragmentManager.popBackStackImmediate();
        } else {
            closeUserAccountActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // ViewActivity's onCreate places the fragment for mNavigationItemAsset when there is no
        // saved state, so the screen exists before the steps below.
        super.onCreate(savedInstanceState);

        Debug.v();

        setupToolbar();

        int id = mNavigationItemAsset.getExtraInt();

        // Show home as Up if not entry point screen.
        if (106 != id) {
            // Up starts hidden. The listener then shows it only while more than one back stack
            // entry exists, which matches the case where onBackPressed pops instead of closing.
            showHomeAsUp(false);
            mFragmentManager.addOnBackStackChangedListener(() -> showHomeAsUp(mFragmentManager.getBackStackEntryCount() > 1));
        }
        // Display message for entry point screen if we have it.
        String extraString = mNavigationItemAsset.getExtraString();
        if (!TextUtils.isEmpty(extraString)) {
            // Any non-empty extra string on the navigation item is shown to the user as a message
            // when the activity is created.
            showMessage(extraString);
        }
        switch (id) {
            // Screens 100, 101 and 105 get Smart Lock and Facebook login. The Smart Lock lookup
            // may start a sign-in on its own as soon as a stored credential comes back.
            case 100:
            case 101:
            case 105: {
                // Setup Google SmartLock for email/password autologin..
                setupSmartLock();
                // Setup Facebook authentication.
                setupFacebookLogin();
            }
            break;
            case 107: {
                // Screen 107 is opened with a data URI. Its "otp" query parameter is sent as the
                // admin login token, with email, password and Facebook token all null. If the URI
                // lacks that parameter, getQueryParameter returns null.
                Intent intent = getIntent();
                Uri data = intent.getData();
                if (null != data) {
                    // Sign in using admin token.
                    signIn(null, null, null, data.getQueryParameter("otp"));
                }
            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only entry screen 106 builds the parent's menu. Every other screen returns true without
        // adding items.
        if (106 == mNavigationItemAsset.getExtraInt()) {
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the Up/home item as not consumed, even when the parent handled it. Every other
        // item returns whatever the parent returned.
        return super.onOptionsItemSelected(item) && item.getItemId() != android.R.id.home;
    }

    // New Methods
    ///////////////////////////////////////////////////////////////////////////

    public boolean isFacebookLoginEnabled() {
        // Set by setupFacebookLogin. It stays false on screens where that method did not run.
        return mFacebookLoginEnabled;
    }

    public void resetPassword(@NonNull String email) {

        // Asks the server to send a password reset email to the given address. On success, a
        // dialog's OK button moves to screen 100 with the email in the extra string. On failure, a
        // message is shown and the buttons are re-enabled.
        Debug.v("email: %s", email);

        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                // Network callbacks can arrive later, so every UI step in them is guarded by a
                // non-null mContext.
                if (null != mContext) {
                    showMessage(getString(R.string.ua_message_user_unable_to_reset_password));
                    enableAllButtons();
                }
            }

            @Override
            public void success(Response response) {

                Debug.v();

                if (null != mContext) {
                    CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext)
                            .setSubTitle(R.string.ua_message_email_has_been_sent)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                // Builds a new navigation item from the current one, switches it
                                // to screen 100 and carries the email along, then lets
                                // FragmentFactory show that screen.
                                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                                navigationItemAsset.setExtraInt(100);
                                navigationItemAsset.setExtraString(email);
                                FragmentFactory.setFragment(UserAccountActivity.this, navigationItemAsset);
                            });
                    builder.create().show();
                }
            }
        };

        UserUtils.sendResetEmail(this, email, callback);
    }

    public void signIn(@Nullable String email,
                       @Nullable String password,
                       @Nullable String facebookAuthToken,
                       @Nullable String adminLoginToken) {

        // Serves as the single sign-in path. Callers fill only the fields their method uses: email
        // and password for the form or Smart Lock, a Facebook token, or an admin token. Failure
        // increments the attempt counter and picks a dialog. Success reads the active user back
        // from storage to choose the result code.
        Debug.v();

        UserAsset userAsset = new UserAsset();
        userAsset.setEmail(email);
        userAsset.setPassword(password);
        userAsset.setFacebookAuthenticationToken(facebookAuthToken);
        userAsset.setAdminLoginToken(adminLoginToken);

        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {

                Debug.v("status: %d, reason: %s, failed attempts: %d",
                        response.status, response.message, mFailedLoginAttempts);

                if (null != mContext) {

                    // The failure is counted before the dialog is chosen, so the third failure
                    // already gets the reset offer. Counts 1 and 2 show the plain error, and count
                    // 3 is not below MAXIMUM_LOGIN_ATTEMPTS, so it shows the reset suggestion.
                    mFailedLoginAttempts++;

                    enableAllButtons();

                    // Track sign in failure.
                    HashMap<String, String> eventProperties = new HashMap<>();
                    // Records the server's failure message under the reason property of the
                    // analytics event.
                    eventProperties.put(mContext.getString(R.string.property_reason), response.message);
                    Analytics.getInstance().trackEvent(R.string.event_failed_to_login, eventProperties);

                    // Check if specific user does not exist 422
                    String title = null;
                    String message = null;
                    // For status 422 both dialog lines are product variables with a null default.
                    // If neither is configured, both stay null and the attempt-count dialogs below
                    // are used instead.
                    if (422 == response.status) {
                        title = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.sign_in_screen_login_error_popup_user_doesnt_exists_line_1), null);
                        message = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.sign_in_screen_login_error_popup_user_doesnt_exists_line_2), null);
                        if (null == title) {
                            title = null;
                        }
                        if (null == message) {
                            message = null;
                        }
                    }

                    CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);
                    // Either configured line is enough to show the 422 dialog with a single Got it
                    // button.
                    if (null != title || null != message) {
                        builder
                                .setTitle(title)
                                .setSubTitle(message)
                                .setPositiveButton(R.string.got_it, null);
                    } else {
                        // Suggest password reset if too many failed login attempts.
                        if (mFailedLoginAttempts < MAXIMUM_LOGIN_ATTEMPTS) {
                            builder
                                    .setTitle(R.string.ua_message_user_unable_to_signin)
                                    .setSubTitle(response.message)
                                    .setPositiveButton(android.R.string.ok, null);
                        } else {
                            builder
                                    .setTitle(R.string.ua_incorrect_password)
                                    .setSubTitle(R.string.ua_failed_login_reset_password)
                                    .setNeutralButton(R.string.not_now, null)
                                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                        // "Yes" opens screen 103 with the email that was tried.
                                        // That email is null for Facebook and admin-token
                                        // sign-ins.
                                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                                        navigationItemAsset.setExtraInt(103);
                                        navigationItemAsset.setExtraString(email);
                                        FragmentFactory.setFragment(UserAccountActivity.this, navigationItemAsset);
                                    });
                        }
                    }
                    builder.create().show();
                }
            }

            @Override
            public void success(Response response) {

                Debug.v();

                if (null != mContext) {

                    // The response body is not read. The user is loaded from local storage for the
                    // active user, which startSession is expected to have stored. If nothing
                    // loads, the callback ends with no result and no dialog.
                    UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                    Debug.v(userAsset);
                    if (null != userAsset) {
                        // Log sign in.
                        Debug.v("Successfully started session.");
                        // A non-empty Facebook token selects the Facebook result codes, and a
                        // sign-in count of 1 is reported as a sign-up. Example: count 1 gives 205,
                        // count 4 gives 204, and an email sign-in gives 201.
                        if (!TextUtils.isEmpty(facebookAuthToken)) {
                            mResultCode = RESULT_USER_LOGGED_IN_FACEBOOK;
                            if (1 == userAsset.getSignInCount()) {
                                // User logged in with Facebook for the first time, track as sign up event.
                                mResultCode = RESULT_USER_SIGNED_UP_FACEBOOK;
                            }
                        } else {
                            mResultCode = RESULT_USER_LOGGED_IN;
                        }
                        // Puts the attempted password on the loaded user so completeOnUserSuccess
                        // can offer it to Smart Lock. For Facebook and admin-token sign-ins it is
                        // null, so nothing is saved.
                        userAsset.setPassword(password);
                        completeOnUserSuccess(userAsset);
                    }
                }
            }
        };

        UserUtils.startSession(this, userAsset, callback);
    }

    public void signUp(@NonNull String firstName,
                       @NonNull String email,
                       @NonNull String password) {

        // Registers a new account from first name, email and password. On success, mResultCode
        // becomes RESULT_USER_SIGNED_UP and the same completion path as sign-in runs.
        Debug.v();

        UserAsset userAsset = new UserAsset();
        userAsset.setFirstName(firstName);
        userAsset.setEmail(email);
        userAsset.setPassword(password);

        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {

                Debug.v("status: %d, error: %s", response.status, response.message);

                if (null != mContext) {

                    // Track sign up failure.
                    HashMap<String, String> eventProperties = new HashMap<>();
                    eventProperties.put(getString(R.string.property_reason), response.message);
                    // Tags the failed sign-up with the native method, as opposed to the Facebook
                    // route.
                    eventProperties.put(getString(R.string.property_method), getString(R.string.value_native));
                    Analytics.getInstance().trackEvent(R.string.event_sign_up_fail, eventProperties);

                    enableAllButtons();

                    CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);
                    // Substring match of the server message against a resource string. A null
                    // message always falls to the generic error dialog, and a match offers to move
                    // to screen 100 with the email filled in.
                    if (null != response.message && response.message.contains(getString(R.string.api_user_account_email_has_already_been_taken))) {
                        builder
                                .setSubTitle(R.string.ua_account_already_exists)
                                .setNeutralButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                                    navigationItemAsset.setExtraInt(100);
                                    navigationItemAsset.setExtraString(email);
                                    FragmentFactory.setFragment(UserAccountActivity.this, navigationItemAsset);
                                });
                    } else {
                        builder
                                .setTitle(R.string.ua_message_user_unable_to_register)
                                .setSubTitle(response.message)
                                .setPositiveButton(android.R.string.ok, null);
                    }
                    builder.create().show();
                }
            }

            @Override
            public void success(Response response) {

                if (null != mContext) {

                    UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                    Debug.v(userAsset);
                    if (null != userAsset) {
                        mResultCode = RESULT_USER_SIGNED_UP;
                        // Same reason as in signIn: the password is kept on the loaded user so it
                        // can be offered to Smart Lock before closing.
                        userAsset.setPassword(password);
                        completeOnUserSuccess(userAsset);
                    }

                }
            }
        };

        UserUtils.registerUser(this, userAsset, callback);
    }

    public void startFacebookLogin() {
        // Buttons are disabled while Facebook handles login. onCancel and onError re-enable them;
        // onSuccess continues into signIn, whose failure callback re-enables them.
        enableAllButtons(false);
        // Begin the Facebook login process.
        mFacebookLoginManager.logInWithReadPermissions(this, mFacebookPermissions);
    }

    public void updatePassword(@NonNull String newPassword) {

        // Sends a new password for the user currently stored as active. If no user loads, nothing
        // is sent and no callback runs. Success shows a confirmation and then goes back.
        Debug.v();

        // Load user.
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (null != userAsset) {

            NetworkClient.Callback callback = new NetworkClient.Callback() {
                @Override
                public void failed(Response response) {

                    Debug.v(response.message);

                    if (null != mContext) {
                        // An empty failure message shows nothing, but the buttons are still
                        // re-enabled.
                        if (!TextUtils.isEmpty(response.message)) {
                            showMessage(response.message);
                        }
                        enableAllButtons();
                    }
                }

                @Override
                public void success(Response response) {

                    Debug.v();

                    if (null != mContext) {
                        showMessage(R.string.ua_message_password_updated);
                        // Reuses the back logic. With more than one screen on the back stack it
                        // pops; otherwise it goes through closeUserAccountActivity.
                        onBackPressed();
                    }
                }
            };

            UserUtils.updatePassword(this, userAsset, newPassword, callback);
        }
    }

    // Utility Methods
    ///////////////////////////////////////////////////////////////////////////

    private void checkForSavedCredentials() {
        Debug.v();

        // When the caller sets this extra, Smart Lock auto sign-in is disabled and no lookup is
        // made, so the stored credential is not used to sign in again straight away.
        boolean disableAutologin = getIntent().getBooleanExtra(KEY_SMARTLOCK_AUTOLOGIN_DISABLED, false);
        Debug.v("autologinDisabled: %b", disableAutologin);

        if (disableAutologin) {
            mCredentialsApiClient.disableAutoSignIn();
        } else {

            // Check credentials if autologin is enabled
            mCredentialsApiClient.request(mCredentialRequest).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    CredentialRequestResponse credentialRequestResponse = task.getResult();
                    if (credentialRequestResponse != null) {
                        Debug.v("Credentials found.");
                        Credential credential = credentialRequestResponse.getCredential();
                        String accountType = credential.getAccountType();
                        Debug.v("Account type: %s", accountType);
                        // Only a credential with a null account type is used to sign in
                        // automatically. One that carries an account type is found but ignored.
                        if (accountType == null) {
                            signInWithSmartLockCredentials(credential);
                        }
                    }
                } else {
                    Exception exception = task.getException();
                    // Status code 6: resolution required.
                    if (exception instanceof ResolvableApiException
                            && ((ResolvableApiException) exception).getStatusCode() == 6) {
                        Debug.v("Request has resolution");
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        try {
                            // Shows the account picker. The choice comes back to onActivityResult
                            // under REQUEST_GOOGLE_SMART_LOCK_CHOOSE_ACCOUNT. If the picker cannot
                            // be sent, the failure is only logged.
                            resolvable.startResolutionForResult(this, RequestCode.REQUEST_GOOGLE_SMART_LOCK_CHOOSE_ACCOUNT);
                        } catch (IntentSender.SendIntentException e) {
                            Debug.v("Failed to send resolution.", e);
                        }
                    } else {
                        Debug.v("No credentials found.");
                    }
                }
            });
        }
    }

    private void closeUserAccountActivity() {

        // Finishes only when a stored active user has an authentication token; otherwise it shows
        // the account-required dialog and stays open. The result pairs mResultCode with this
        // activity's own intent, which completeOnUserSuccess tagged with USER_ACTION. If no
        // sign-in happened here but a token already exists, mResultCode is still 0.
        Debug.v();

        // Verify that user has been logged in.
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (null == userAsset || null == userAsset.getAuthenticationToken()) {
            signUpRequiredDialog();
        } else {
            setResult(mResultCode, getIntent());
            finish();
        }
    }

    private void completeOnUserSuccess(@NonNull UserAsset userAsset) {
        // Tags the intent with a success message, then saves email and password to Smart Lock when
        // it is enabled, a client exists and a password is present. Every path ends in
        // closeUserAccountActivity: directly, after the save, or from onActivityResult after the
        // save prompt.
        Debug.v(userAsset);

        getIntent().putExtra(USER_ACTION, getString(R.string.ua_message_user_signin_successfully));

        // Saving credentials.
        if (mEnableSmartLock && mCredentialsApiClient != null && !TextUtils.isEmpty(userAsset.getPassword())) {
            Credential creds = new Credential.Builder(userAsset.getEmail())
                    .setPassword(userAsset.getPassword())
                    .build();

            // The save runs asynchronously, and closing waits for its outcome.
            mCredentialsApiClient.save(creds).addOnCompleteListener(
                    task -> {
                        if (task.isSuccessful()) {
                            Debug.v("Credentials saved.");
                            closeUserAccountActivity();
                        } else {

                            Exception exception = task.getException();
                            boolean saveHandled = false;

                            if (exception instanceof ResolvableApiException) {
                                Debug.v("Request has resolution");
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                try {
                                    resolvable.startResolutionForResult(this, RequestCode.REQUEST_GOOGLE_SMART_LOCK_SAVE_PASSWORD);
                                    // Set only once the save prompt has actually started. The
                                    // activity then stays open until onActivityResult closes it
                                    // under REQUEST_GOOGLE_SMART_LOCK_SAVE_PASSWORD.
                                    saveHandled = true;
                                } catch (IntentSender.SendIntentException e) {
                                    Debug.v("Failed to send resolution.", e);
                                }
                            } else {
                                Debug.v("Request has no resolution");
                            }

                            // Any failure that started no prompt closes right away, so a failed
                            // save does not hold back a completed sign-in.
                            if (!saveHandled) {
                                closeUserAccountActivity();
                            }
                        }
                    });
        } else {
            closeUserAccountActivity();
        }
    }

    private void enableAllButtons() {
        enableAllButtons(true);
    }

    private void setupFacebookLogin() {

        // Check value of facebook_login_disabled
        boolean facebookLoginDisabled = AssetHelper.loadProductVar(mContext, getString(R.string.facebook_login_disabled), false);
        // All three conditions must hold. Example: the SDK is initialized with an application id,
        // but facebook_login_disabled is true, so the result is false. The product variable
        // defaults to false when it is absent.
        mFacebookLoginEnabled = FacebookSdk.isInitialized() && !TextUtils.isEmpty(FacebookSdk.getApplicationId()) && !facebookLoginDisabled;
        Debug.v("facebookLoginEnabled: %b", mFacebookLoginEnabled);

        if (mFacebookLoginEnabled) {

            // Prepare to handle Facebook authentication token from Facebook login manager
            mFacebookCallbackManager = CallbackManager.Factory.create();
            mFacebookLoginManager = LoginManager.getInstance();
            // These callbacks run when mFacebookCallbackManager receives the result forwarded from
            // onActivityResult.
            mFacebookLoginManager.registerCallback(mFacebookCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onCancel() {
                            // Facebook authentication canceled, notify user and re-enable buttons
                            Debug.v("Facebook auth was canceled!");
                            if (null != mContext) {
                                showMessage(R.string.facebook_auth_canceled);
                            }
                            enableAllButtons();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Debug.v("Error authenticating with Facebook: %s", exception.getMessage());
                            if (null != mContext) {
                                // Connection failures are detected by a case-insensitive substring
                                // match. Locale.US keeps the lowercasing independent of the device
                                // locale.
                                if (exception.getMessage() != null && exception.getMessage().toLowerCase(Locale.US).contains("connection_failure")) {
                                    showMessage(getString(R.string.check_your_internet_connection));
                                } else {
                                    // Facebook auth error, notify user and re-enable buttons
                                    showMessage(getString(R.string.facebook_auth_error));
                                }
                            }
                            enableAllButtons();
                        }

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Got the Facebook auth token, now authenticate user with Facebook auth token
                            Debug.v("Facebook auth token received!");
                            if (null != mContext) {
                                // The token is passed as facebookAuthToken, which makes signIn
                                // choose the Facebook result codes.
                                signIn(null, null, loginResult.getAccessToken().getToken(), null);
                            }
                        }
                    });
        }
    }

    private void setupSmartLock() {
        // Builds a request for password logins plus one account type, gets the client and starts
        // the lookup immediately. Nothing happens when Smart Lock is disabled.
        if (mEnableSmartLock) {
            mCredentialRequest = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes(IDENTITY_ACCOUNT_TYPE_HLT)
                    .build();
            mCredentialsApiClient = Credentials.getClient(this);
            checkForSavedCredentials();
        }
    }

    private void signInWithSmartLockCredentials(@NonNull Credential credential) {

        Debug.v("id: %s", credential.getId());

        // Disable all buttons.
        enableAllButtons(false);

        // Sign in with smart lock credentials
        signIn(credential.getId().toLowerCase(),
                credential.getPassword(),
                null,
                null);
    }

    private void signUpRequiredDialog() {

        // OK only dismisses the dialog and keeps the activity open. Exit finishes with mResultCode
        // but no result intent, so no USER_ACTION extra reaches the caller.
        Debug.v();

        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext)
                .setTitle(R.string.account_required)
                .setSubTitle(R.string.create_account_to_use_app)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.exit_app, (dialog, which) -> {
                    setResult(mResultCode);
                    finish();
                });
        builder.create().show();
    }

    private void enableAllButtons(boolean enable) {

        Debug.v();

        // Get BaseUserAccountFragment fragment and ask to enable or disable all buttons.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof BaseUserAccountFragment) {
            BaseUserAccountFragment baseUserAccountFragment = (BaseUserAccountFragment) fragment;
            baseUserAccountFragment.enableAllButtons(enable);
        }
    }
}
