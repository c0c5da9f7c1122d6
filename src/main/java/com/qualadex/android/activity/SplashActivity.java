package com.qualadex.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.apptimize.Apptimize;
import com.facebook.FacebookSdk;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SplashActivityLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;

/**
 * <p>Screen shown upon application startup.</p>
 */
public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {

    /**
     * Tag value for storing a flag which indicates that user has opened the app before.
     * We can use this value to determine whether user is installing the app for
     * the first time or is upgrading the app. We can use shared preferences to store value
     * since it is only changed once per user.
     */
    public static final String KEY_HAS_OPENED_APP = "HasOpenedApp";

    /**
     * Assets loaded in the data returned by the loader.
     */
    private SplashLoaderResults mLoaderResults;

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.ViewActivity#getContentView()
     */
    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.BaseActivity#onActivityResult(int, int, android.content.Intent)
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);
        // Only login and sign-up results reload data; any other account result leaves the splash
        // as is, with nothing launched.
        switch (requestCode) {
            case RequestCode.REQUEST_USER_ACCOUNT:
                switch (resultCode) {
                    case UserAccountActivity.RESULT_USER_LOGGED_IN:
                    case UserAccountActivity.RESULT_USER_SIGNED_UP:
                    case UserAccountActivity.RESULT_USER_LOGGED_IN_FACEBOOK:
                    case UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK:
                        Bundle extras = new Bundle();
                        extras.putInt(getString(R.string.property_result_code), resultCode);
                        extras.putString("user_action", data.getStringExtra("user_action"));
                        // restartLoader, not initLoader, because loader 0 already exists from
                        // onCreate. Reusing it would hand back the results loaded before the user
                        // logged in.
                        mLoaderManager.restartLoader(0, extras, this);
                        break;
                    default:
                        break;
                }
                break;
            case RequestCode.REQUEST_QUESTIONNAIRE:
                if (RESULT_OK == resultCode) {
                    if (null != mLoaderResults) {
                        // Clearing the item makes launchHomeActivity go to the home screen instead
                        // of opening the questionnaire again.
                        mLoaderResults.questionnaireNavigationItem = null;
                    }
                    launchActivity();
                } else {
                    // Leaving the questionnaire without RESULT_OK closes the splash, so no further
                    // screen is opened.
                    finish();
                }
                break;
            case RequestCode.REQUEST_NEW_USER_ONBOARDING:
                // Any result code from onboarding continues the start-up flow.
                launchActivity();
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.ViewActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Check preferences to see if the user has opened this app before. If not then set value
        // to true.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The flag defaults to false, so a missing value counts as a first open. It is only ever
        // set to true here, never cleared.
        boolean hasOpenedAppBefore = preferences.getBoolean(KEY_HAS_OPENED_APP, false);
        Debug.v("hasOpenedAppBefore: %b", hasOpenedAppBefore);
        if (!hasOpenedAppBefore) {
            preferences.edit().putBoolean(KEY_HAS_OPENED_APP, true).apply();
        }

        // Retrieve loader results from loader.
        mLoaderManager.initLoader(0, getIntent().getExtras(), this);
    }

    /* (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @NonNull
    @Override
    public Loader<SplashLoaderResults> onCreateLoader(int id, Bundle extras) {
        Debug.v();
        return new SplashActivityLoader(mContext, extras);
    }

    /* (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx.loader.content.Loader)
     */
    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
        Debug.v();
    }

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.ViewActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();
        // Assume if the on pause event was invoked then the screen is leaving.
        // Stop loading.
        Loader<SplashLoaderResults> loader = mLoaderManager.getLoader(0);
        if (null != loader) {
            // The in-flight load is cancelled so that a result arriving while the screen is away
            // does not launch the next screen from here.
            loader.cancelLoad();
        }
    }

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.ViewActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();
        // Tag screen.
        Analytics.getInstance().tagScreen(this, getString(R.string.screen_tag_splash_screen));
    }

    /* (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(androidx.loader.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, SplashLoaderResults results) {
        Debug.v();
        // Save off reference to results.
        this.mLoaderResults = results;
        // Go to activity.
        launchActivity();
    }

    /**
     * <p>Launches either the home screen or the user account screen depending on
     * the result of {@link AssetHelper#loadUser}. A {@link UserAsset} with an authentication
     * token is required to determine that user is logged in.</p>
     */
    private void launchActivity() {
        Debug.v();
        // Check if user came from sync and app upgrade dialog.
        checkForSyncUpgradeDialogStatus();
        // Make sure update is not in progress.
        if (!isUpdateInProgress()) {
            // Load user.
            UserAsset user = AssetHelper.loadUser(SplashActivity.this,
                    UserHelper.getActiveUser(SplashActivity.this));
            Debug.v("user: %s", user);
            // Check if we have a user.
            if (null == user || null == user.getAuthenticationToken()) {
                // Looks like no user is logged in so go to the user account screen.
                PurchaseOrderAsset purchaseOrderFree = AssetHelper.loadPurchaseOrderFree(getContentResolver());
                // With no free purchase order the two tier attributes stay unset, but the trial
                // attribute is always reset to false.
                if (null != purchaseOrderFree) {
                    Apptimize.setUserAttribute(getString(R.string.property_highest_owned_product_tier),
                            purchaseOrderFree.getName());
                    Apptimize.setUserAttribute(getString(R.string.property_subscription_purchase_order),
                            purchaseOrderFree.getName());
                }
                Apptimize.setUserAttribute(getString(R.string.trial), false);
                // The admin deep link is checked first and takes precedence over the sign-up
                // check. A tokenless user who has an email, or an initialized Facebook session
                // with a Facebook token, keeps mode 100. Mode 105 needs sign-up not disabled for
                // the product.
                int mode = 100;
                if (Utils.isAdminLoginDeeplinkUri(getIntent().getData())) {
                    // User is trying to log in as an admin.
                    mode = 107;
                } else if (null == user || ((TextUtils.isEmpty(user.getFacebookAuthenticationToken())
                        || !FacebookSdk.isInitialized()) && user.getEmail() == null)) {
                    boolean signUpDisabled = AssetHelper.loadProductVar(mContext,
                            getString(R.string.signup_disabled), false);
                    Debug.v("signUpDisabled: %b", signUpDisabled);
                    if (!signUpDisabled) { // Signup is enabled for the product.
                        mode = 105;
                    }
                }
                // Start user account activity.
                FragmentFactory.startUserAccountActivityForResults(this, getIntent(), null, mode);
            } else {
                // We have a user so go to app.
                launchHomeActivity(user);
            }
        } else {
            // Nothing is started while an update runs, so the splash stays on screen.
            Debug.v("Update in progress. Ignoring start.");
        }
    }

    /**
     * Chooses the first screen for a logged-in user: onboarding, then the questionnaire, then
     * home. Deep links skip the date prompt. Grad onboarding wins over the disable-date-screen
     * flag. Each onboarding branch returns so that only one screen is started.
     */
    private void launchHomeActivity(@NonNull UserAsset user) {
        // Check if test date screen should be displayed.
        if (!Utils.isDeeplinkUri(getIntent().getData()) && UserHelper.shouldAskForImportantDates(mContext, user)) {
            boolean gradOnboardingEnabled = AssetHelper.loadProductVar(mContext, getString(R.string.gradOnboarding), false);
            boolean disableTestDateScreen = AssetHelper.loadProductVar(mContext, getString(R.string.disable_test_date_screen), false);
            if (gradOnboardingEnabled) {
                String variantGrad = "grad_status";
                FragmentFactory.startNewUserOnboardingForResults(this, variantGrad, variantGrad);
                return;
            } else if (!disableTestDateScreen) {
                FragmentFactory.startNewUserOnboardingForResults(this, "exam_date", null);
                return;
            }
        }

        // The questionnaire is shown first when one was loaded. After a RESULT_OK it is nulled, so
        // the next pass goes home. With no loader results, home starts with null results.
        if (null != mLoaderResults && null != mLoaderResults.questionnaireNavigationItem) {
            FragmentFactory.setFragment(this, mLoaderResults.questionnaireNavigationItem);
        } else {
            // Start home activity.
            FragmentFactory.startHomeActivity(this, getIntent(), mLoaderResults);
        }
    }
}
