/*
 * Pushes the signed-in user's identity and account state to the app's analytics, crash and support
 * services after an account event. executeIdentify reads a result code from mAnalyticsInfo's event
 * properties and loads the active user. When a user exists, it sets the Crashlytics, Apptimize and
 * Zendesk identity. It then builds a Localytics Customer keyed by email and clears the event
 * properties. For each service that reports itself initialized, it writes Localytics profile data
 * and dimensions or Sailthru attributes, and tags login, sign-up or logout. Last it asks the
 * shared Analytics object to refresh package and trial status, and records the installing store in
 * Crashlytics.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.apptimize.Apptimize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.localytics.androidx.Customer;
import com.localytics.androidx.Localytics;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.enums.EventSource;
import com.sailthru.mobile.sdk.model.AttributeMap;

import java.util.ArrayList;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

/**
 * Expects mAnalyticsInfo to carry the account result code and the first name in its event
 * properties; running the task empties those properties.
 */
class IdentifyTask extends BaseAnalyticsTask {

    IdentifyTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();

        // With no analytics info there is no result code or first name to read, so the whole
        // identify step is skipped.
        if (mAnalyticsInfo != null) {
            executeIdentify();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void executeIdentify() {
        Debug.v();

        String resultCodeText = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_result_code));
        // An absent property gives 0; text that is not an integer makes parseInt throw
        // NumberFormatException, which ends the task before any service is touched.
        int resultCode = resultCodeText == null ? 0 : Integer.parseInt(resultCodeText);

        // Load the active user
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        Debug.v("user: %s", userAsset);

        // Now, begin tracking that user's identity (if valid)
        // If no valid user ID exists, we should pass in null and not any other information about the user
        Customer customer;
        // These four stay null when no user is loaded, so the customer, the Localytics dimensions
        // and the Sailthru user ID all receive null for a signed-out state.
        String email = null;
        String classification = null;
        String accountType = null;
        String institution = null;

        // Without a user, the Crashlytics, Apptimize and Zendesk identities are not touched here
        // at all, so they keep whatever was set earlier.
        if (userAsset != null) {
            // Update customer ID
            email = userAsset.getEmail();

            // Update additional attributes
            accountType = userAsset.getAccountType();
            classification = userAsset.getClassification();
            institution = userAsset.getInstitution();

            // Identify the user in Crashlytics as well
            if (sAnalytics.isCrashlyticsInitialized()) {
                // Crashlytics and Apptimize are keyed by the numeric user ID in text form, while
                // Localytics and Sailthru below are keyed by email.
                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(userAsset.getId()));
                FirebaseCrashlytics.getInstance().setCustomKey(mContext.getString(R.string.property_user_tester), userAsset.isTester());
            }

            // Update Apptimize identity as well
            Apptimize.setCustomerUserId(String.valueOf(userAsset.getId()));
            Apptimize.setUserAttribute(mContext.getString(R.string.property_user_classification), classification);

            // Update Zendesk identity
            AnonymousIdentity.Builder identityBuilder = new AnonymousIdentity.Builder();
            identityBuilder.withNameIdentifier(userAsset.getFirstName());
            identityBuilder.withEmailIdentifier(email);
            Zendesk zendesk = Zendesk.INSTANCE;
            zendesk.setIdentity(identityBuilder.build());

            // Support is initialized only after the identity is set, so it starts with this user's
            // identity.
            Support.INSTANCE.init(zendesk);
        }

        // Initialize customer profile information
        Customer.Builder customerBuilder = new Customer.Builder();
        // The first name must be read from the event properties here, before they are cleared
        // below; reading it after the clear would yield null.
        customer = customerBuilder
                .setCustomerId(email)
                .setEmailAddress(email)
                .setFirstName(mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.first_name)))
                .build();

        // Clear the event properties
        mAnalyticsInfo.eventProperties.clear();

        if (Analytics.getInstance().isLocalyticsInitialized()) {
            if (Analytics.getInstance().mAdInfo != null) {
                // This block is skipped while Analytics has no mAdInfo; lat is sent as the text
                // form of its value.
                Localytics.setProfileAttribute(mContext.getString(R.string.property_google_advertising_id), Analytics.getInstance().mAdInfo.id);
                Localytics.setProfileAttribute(mContext.getString(R.string.property_google_advertising_lat), String.valueOf(Analytics.getInstance().mAdInfo.lat));
            }

            Localytics.setProfileAttribute(mContext.getString(R.string.property_android_user), String.valueOf(true));
            Localytics.setProfileAttribute(mContext.getString(R.string.property_app_name), App.getInstance(mContext).getProductName());
            Localytics.setProfileAttribute(mContext.getString(R.string.first_name), customer.getFirstName());

            // Custom dimensions
            Localytics.setCustomDimension(0, email);
            // Slots 0 and 12 to 14 receive email, account type, classification and institution;
            // slot 7 is written further down, and IncrementCustomDimensionTask counts into other
            // slots such as 9 and 10.
            Localytics.setCustomDimension(12, accountType);
            Localytics.setCustomDimension(13, classification);
            Localytics.setCustomDimension(14, institution);

            // Customer attributes
            Localytics.setCustomerId(customer.getCustomerId());
            Localytics.setCustomerEmail(customer.getEmailAddress());
            Localytics.setCustomerFirstName(customer.getFirstName());

            // Tag login, registration or logout depending on the result code
            switch(resultCode) {
                // A result code matching none of these cases tags no account event, but the
                // profile data and dimensions above are still written.
                case UserAccountActivity.RESULT_USER_LOGGED_IN:
                    Localytics.tagCustomerLoggedIn(customer, mContext.getString(R.string.value_native), null);
                    break;

                case UserAccountActivity.RESULT_USER_SIGNED_UP:
                    Localytics.tagCustomerRegistered(customer, mContext.getString(R.string.value_native), null);
                    break;

                case UserAccountActivity.RESULT_USER_LOGGED_IN_FACEBOOK:
                    Localytics.tagCustomerLoggedIn(customer, mContext.getString(R.string.value_facebook), null);
                    break;

                case UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK:
                    Localytics.tagCustomerRegistered(customer, mContext.getString(R.string.value_facebook), null);
                    break;

                // Logging out passes no attributes and does not use the customer built above.
                case UserAccountActivity.RESULT_USER_LOGGED_OUT:
                    Localytics.tagCustomerLoggedOut(null);
                    break;
            }

            // Track any other analytics here
            if (userAsset != null) {
                // Only the last element of the owned-order list is used; for a list of three
                // orders that is index 2. Its receipt's payment method goes to dimension 7, and an
                // empty list or an order without a receipt leaves that dimension unchanged.
                ArrayList<PurchaseOrderAsset> purchaseOrdersOwned = AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(), userAsset, App.getInstance(mContext).getPurchaseOrderTypeName(), false, true, false, false, false);
                if (!purchaseOrdersOwned.isEmpty()) {
                    PurchaseOrderAsset purchaseOrder = purchaseOrdersOwned.get(purchaseOrdersOwned.size() - 1);
                    PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();
                    if (purchaseReceipt != null) {
                        Localytics.setCustomDimension(7, purchaseReceipt.getPaymentMethod());
                    }
                }
            }
        }

        if (Analytics.getInstance().isCarnivalInitialized()) {
            AttributeMap attributeMap = new AttributeMap();
            // String.valueOf turns a null name, email, classification or institution into the text
            // "null" instead of leaving the attribute out.
            attributeMap.putString(mContext.getString(R.string.property_app_name), String.valueOf(App.getInstance(mContext).getProductName()));
            attributeMap.putString(mContext.getString(R.string.first_name), String.valueOf(customer.getFirstName()));
            attributeMap.putString(mContext.getString(R.string.property_email), String.valueOf(customer.getEmailAddress()));
            attributeMap.putString(mContext.getString(R.string.property_user_classification), String.valueOf(classification));
            attributeMap.putString(mContext.getString(R.string.property_user_institution), String.valueOf(institution));

            if (Analytics.getInstance().mAdInfo != null) {
                attributeMap.putString(mContext.getString(R.string.property_google_advertising_id), String.valueOf(Analytics.getInstance().mAdInfo.id));
                attributeMap.putString(mContext.getString(R.string.property_google_advertising_lat), String.valueOf(Analytics.getInstance().mAdInfo.lat));
            }

            SailthruMobile sailthruMobile = new SailthruMobile();
            // The Sailthru user ID is the email, matching the Localytics customer ID.
            sailthruMobile.setUserId(customer.getCustomerId(), null);
            sailthruMobile.setUserEmail(customer.getEmailAddress(), null);
            sailthruMobile.setAttributes(attributeMap, null);

            // Native and Facebook variants collapse into one logged-in or registered event, so
            // Sailthru receives no record of the sign-in method.
            switch(resultCode) {
                case UserAccountActivity.RESULT_USER_LOGGED_IN:
                case UserAccountActivity.RESULT_USER_LOGGED_IN_FACEBOOK:
                    sailthruMobile.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_logged_in));
                    break;

                case UserAccountActivity.RESULT_USER_SIGNED_UP:
                case UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK:
                    sailthruMobile.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_registered));
                    break;

                case UserAccountActivity.RESULT_USER_LOGGED_OUT:
                    sailthruMobile.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_logged_out));
                    break;
            }
        }

        // Update package and trial status as well
        sAnalytics.updatePurchasedPackageInfo();
        sAnalytics.updateTrialStatus();

        // Update Crashlytics info as well
        PackageManager packageManager = mContext.getPackageManager();
        String installerPackageName = packageManager.getInstallerPackageName(mContext.getPackageName());

        String appStore;
        // Only an installer package equal to com.android.vending yields the Google Play value; a
        // null installer, as for a sideloaded install, or any other store yields the unavailable
        // value.
        if (TextUtils.isEmpty(installerPackageName) || !installerPackageName.equals("com.android.vending")) {
            appStore = mContext.getString(R.string.property_unavailable);
        } else {
            appStore = mContext.getString(R.string.value_google_play);
        }

        // Record the app store in Crashlytics
        if (sAnalytics.isCrashlyticsInitialized()) {
            FirebaseCrashlytics.getInstance().setCustomKey(mContext.getString(R.string.property_app_store), appStore);
        }
    }
}
