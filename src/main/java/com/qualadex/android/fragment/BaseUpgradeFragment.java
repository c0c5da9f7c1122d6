/*
 * Base for upgrade screens that sell purchase orders through Google Play Billing. onCreate builds
 * a BillingClient with this fragment as both its purchase listener and its connection listener.
 * Once setup returns OK, getProductInfos queries product details for mPurchaseOrderAssets,
 * attaches each match to its asset, and posts onPurchaseInfoReady. A buy click runs purchaseItem,
 * which launches the billing flow. The outcome comes back to onPurchasesUpdated, which passes each
 * purchase to PurchaseHelper.processPurchase and, when any succeeds, tracks analytics, shows a
 * toast, and reloads or finishes the activity. Reconnects after a service disconnect and after a
 * failed launch share one counter capped at two.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseUpgradeFragment extends BaseFragment implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Must already hold the orders when setup finishes, or getProductInfos returns without
     * querying; product details are attached to these same objects.
     */
    ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();
    BillingClient mBillingClient;

    static final String ARGS_PURCHASE_ORDER = "args_purchase_order";
    /**
     * Counts every reconnect attempt for the fragment's lifetime and is never reset, so later
     * disconnects are no longer recovered.
     */
    private int mReconnectCount = 0;

    /************
     * Lifecycle
     *************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Passing this to both setListener and startConnection routes purchase results to
        // onPurchasesUpdated and connection events to onBillingSetupFinished and
        // onBillingServiceDisconnected.
        mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(this);

        // mNavigationItemAsset is dereferenced here and in the purchase paths without a null
        // check.
        mTitle = mNavigationItemAsset.getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the connection opened in onCreate.
        mBillingClient.endConnection();
    }

    /*****************
     * Event Handlers
     ******************/
    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
        if (v.getId() == R.id.btn_close) {
            ((BaseActivity) mContext).onBackPressed();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        final int responseCode = billingResult.getResponseCode();
        // A non-OK setup leaves every asset without product details and is not retried here.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            getProductInfos();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Uses the same capped counter as the retry in purchaseItem.
        reconnectClient(this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        Debug.v("responseCode: %d", responseCode);
        boolean purchased = false;

        // The raw event is tracked for every response code; a null purchase list is recorded as an
        // empty string.
        final HashMap<String, String> rawPurchaseData = new HashMap<>();
        rawPurchaseData.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));
        rawPurchaseData.put(mContext.getString(R.string.property_billing_raw_data), purchases != null ? purchases.toString() : "");
        Analytics.getInstance().trackEvent(R.string.event_billing_service_raw_purchase_response, rawPurchaseData);

        final HashMap<String, String> purchaseData = new HashMap<>();
        // The valid-purchase flag starts false and turns true once any purchase is processed
        // successfully.
        purchaseData.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(false));
        purchaseData.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // These keys are overwritten on each pass, so with several purchases the
                        // event carries the last one's product and order ids. The valid flag stays
                        // true once any purchase succeeded.
                        purchaseData.put(mContext.getString(R.string.property_billing_raw_data), purchase.toString());
                        purchaseData.put(mContext.getString(R.string.property_product_id), PurchaseHelper.getProductIdFromPurchase(purchase));
                        purchaseData.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());

                        if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                            purchaseData.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                            purchased = true;
                        }
                    }
                }
                // Response codes other than OK and USER_CANCELED get only the raw analytics event.
                if (purchased) {
                    onPurchaseCompleted(purchaseData);
                }
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                Debug.v("Purchase Canceled");

                // Try to check for bad responses, but only if purchase is within the last 5 minutes
                final QueryPurchasesParams params = PurchaseHelper.buildQueryPurchasesParamsWithPurchaseType(getPurchaseOrderTypeName());
                // With no query parameters for this purchase type, a cancel is accepted without
                // checking.
                if (params != null) {
                    mBillingClient.queryPurchasesAsync(params, (purchaseResponse, boughtList) -> {
                        final int queryResponseCode = purchaseResponse.getResponseCode();
                        boolean purchaseFound = false;
                        if (queryResponseCode == BillingClient.BillingResponseCode.OK) {
                            for (Purchase p : boughtList) {
                                // Elapsed time since the purchase, in ms. A purchase made 120000
                                // ms ago passes the 300_000 check, while one made 400000 ms ago is
                                // ignored.
                                final long purchaseTime = System.currentTimeMillis() - p.getPurchaseTime();
                                if (purchaseTime < 300_000 && PurchaseHelper.processPurchase(mContext, mBillingClient, p, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                                    purchaseData.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));

                                    // Update analytics tracking data
                                    purchaseData.put(mContext.getString(R.string.property_product_id), PurchaseHelper.getProductIdFromPurchase(p));
                                    purchaseData.put(mContext.getString(R.string.property_order_id), p.getOrderId());

                                    // Marks that a completed purchase was found even though the
                                    // flow reported a cancel.
                                    purchaseData.put(getString(R.string.property_caught_google_play_response_bug), String.valueOf(true));
                                    purchaseFound = true;
                                }
                            }
                        }

                        // Check for async purchase flag
                        if (purchaseFound) {
                            // purchaseData here is the map built in the outer method, now carrying
                            // the recovered purchase's ids.
                            onPurchaseCompleted(purchaseData);
                        }
                    });
                }
                break;
        }
    }

    /*********
     * Helpers
     **********/
    private void onPurchaseCompleted(@NonNull HashMap<String, String> params) {
        // The event is always tracked; the toast and the reload or finish only happen while
        // mContext is non-null.
        Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_response, params);
        // Show toast dialog
        if (mContext != null) {
            // A TiersUpgradeActivity reloads in place, while any other host is cast to
            // BaseActivity and finished.
            Toast.makeText(mContext, R.string.purchase_completed, Toast.LENGTH_LONG).show();

            // Re-load content
            if (mContext instanceof TiersUpgradeActivity) {
                ((TiersUpgradeActivity) mContext).startLoader();

            } else {
                ((BaseActivity) mContext).finish();
            }
        }
    }

    /**
     * Buys with no old subscription to replace.
     */
    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        onBuyButtonClick(purchaseOrderAsset, null);
    }

    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset, @Nullable PurchaseOrderAsset oldPurchase) {
        Debug.v(purchaseOrderAsset);
        // The transaction events below are tracked even when purchaseItem returns early without
        // launching a flow.
        purchaseItem(getActivity(), purchaseOrderAsset, oldPurchase, true);

        final HashMap<String, String> params = new HashMap<>();
        params.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        Analytics.getInstance().trackEvent(R.string.event_started_purchase_transaction, params);
        Analytics.getInstance().trackEvent(R.string.event_upgrade_button_pressed, params);
    }

    /**
     * Sends a purchase request to Google
     *
     * @param purchaseOrderAsset Asset data for the purchase
     * @param oldPurchase        Asset data for the old subscription, if there is one
     * @param retry              If true, the call will reconnect and retry once if the billing service is disconnected
     */
    private void purchaseItem(@NonNull Activity activity, @NonNull PurchaseOrderAsset purchaseOrderAsset, @Nullable PurchaseOrderAsset oldPurchase, boolean retry) {
        final ProductDetails productDetails = purchaseOrderAsset.getProductDetails();
        Debug.v("productDetails: %s, purchaseOrderAsset: %s", productDetails, purchaseOrderAsset);
        // Without loaded product details (no query result yet, or no matching product), nothing is
        // launched and no launch event is tracked.
        if (productDetails != null &&
                !TextUtils.isEmpty(productDetails.getProductId()) &&
                !TextUtils.isEmpty(productDetails.getProductType())) {

            // Check if attempting to modify subscription with missing data
            final BillingFlowParams.ProductDetailsParams productParams = PurchaseHelper.buildProductDetailsParams(productDetails);
            final BillingFlowParams.SubscriptionUpdateParams subscriptionParams = PurchaseHelper.buildSubscriptionUpdateParams(oldPurchase);
            // When an old purchase is given but update parameters cannot be built from it, the
            // user is told and the flow is not launched; a null oldPurchase goes ahead with
            // whatever subscriptionParams the helper returned.
            if (oldPurchase != null && (subscriptionParams == null)) {
                Debug.v("Unable to change subscription. Missing old subscription data");
                Toast.makeText(mContext, R.string.cannot_modify_subscription, Toast.LENGTH_LONG).show();
                return;
            }

            final BillingFlowParams billingFlowParams = PurchaseHelper.buildBillingFlowParams(productParams, subscriptionParams);
            if (billingFlowParams != null) {
                // This result covers only launching the flow; the purchase outcome arrives later
                // in onPurchasesUpdated.
                final BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                final int responseCode = billingResult.getResponseCode();
                Debug.v("Launch billing response: %d", responseCode);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        // The relaunch passes retry=false, so one click causes at most one retry,
                        // and only if the shared reconnect counter still allows it.
                        if (retry) {
                            reconnectClient(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        purchaseItem(activity, purchaseOrderAsset, oldPurchase, false);
                                    }
                                }

                                @Override
                                public void onBillingServiceDisconnected() {
                                    // No logging or tracking of this failure
                                }
                            });
                        }
                        break;

                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        Debug.v("Attempted to purchase owned item. Resetting activity...");
                        // A purchase of an item the account already owns resets the activity
                        // instead of showing an error.
                        UserUtils.resetActivity(activity, false);
                        break;
                }

                // Tracked for every launch response code, so a disconnect followed by a retry
                // produces two launch events.
                HashMap<String, String> purchaseOrderData = new HashMap<>();
                purchaseOrderData.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));
                purchaseOrderData.put(mContext.getString(R.string.property_product_id), productDetails.getProductId());
                Analytics.getInstance().trackEvent(R.string.event_billing_service_launch_purchase_flow_response, purchaseOrderData);
            }
        }
    }

    private void reconnectClient(@NonNull BillingClientStateListener stateListener) {
        // Allow at most two reconnection attempts
        if (mReconnectCount < 2) {
            // Starting from 0, the first two calls connect and bring the count to 1 and then 2;
            // every later call does nothing.
            mBillingClient.startConnection(stateListener);
            mReconnectCount++;
        }
    }

    void getProductInfos() {
        Debug.v("purchaseOrders: %s", mPurchaseOrderAssets);
        // With an empty list or null query parameters, onPurchaseInfoReady is never posted.
        if (mPurchaseOrderAssets.size() == 0) {
            return;
        }

        final QueryProductDetailsParams params = PurchaseHelper.buildQueryProductDetailsParams(mPurchaseOrderAssets, getPurchaseOrderTypeName());
        if (params == null) {
            return;
        }

        // The callback argument named responseCode is a BillingResult, and its code is read on the
        // next line.
        mBillingClient.queryProductDetailsAsync(params, (responseCode, productDetailsList) -> {
            final int detailsResponseCode = responseCode.getResponseCode();
            Debug.v("Response code: %d", detailsResponseCode);
            final StringBuilder rawData = new StringBuilder();
            if (detailsResponseCode == BillingClient.BillingResponseCode.OK) {
                for (ProductDetails productDetails : productDetailsList) {
                    rawData.append(productDetails.toString()).append("; ");

                    for (PurchaseOrderAsset asset : mPurchaseOrderAssets) {
                        // Assets are matched by Google product id, and the loop stops at the first
                        // match, so of two assets sharing an id only the first gets details.
                        if (productDetails.getProductId().equals(asset.getGoogleProductId())) {
                            asset.setProductDetails(productDetails);
                            break;
                        }
                    }
                }
            }
            // The code is appended in every case, so a failed query still logs a record such as
            // "Response code: 6".
            rawData.append("Response code: ").append(detailsResponseCode);
            final HashMap<String, String> params1 = new HashMap<>();
            params1.put(mContext.getString(R.string.property_billing_raw_data), rawData.toString());
            Analytics.getInstance().trackEvent(R.string.event_billing_service_info_response, params1);

            // Posted whatever the response code, so onPurchaseInfoReady can run while assets still
            // lack product details; posting through mHandler runs it on the handler's thread
            // rather than inside the billing callback.
            mHandler.post(this::onPurchaseInfoReady);
        });
    }

    /**
     * Upgrade screens ignore updateView requests.
     */
    @Override
    public void updateView(int what) {
    }

    /**
     * Called once per product details query result, after any matching details are attached.
     */
    protected abstract void onPurchaseInfoReady();

    /**
     * This type name is used to build both the product details query and the purchase query done
     * after a cancel.
     */
    protected abstract String getPurchaseOrderTypeName();

    void trackSelectedPurchaseOrder(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        final HashMap<String, String> params = new HashMap<>();
        params.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        params.put(getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());
        // Extras are added after the order id and name, so a colliding extra key replaces them,
        // and null values are skipped.
        final Bundle extras = mNavigationItemAsset.getExtraBundle();
        if (extras != null) {
            for (String k : extras.keySet()) {
                final Object data = extras.get(k);
                if (data != null) {
                    params.put(k, data.toString());
                }
            }
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_subscription_type, params);
    }

    void setupLegalViews() {
        Debug.v();

        // Privacy policy
        final View privacyPolicyView = mView.findViewById(R.id.privacy_policy);
        // Each legal link is shown only when the layout contains its view and the product variable
        // is non-empty; otherwise it keeps its layout visibility.
        if (privacyPolicyView != null) {
            final String privacyPolicy = AssetHelper.loadProductVar(mContext, getString(R.string.privacy_policy), null);
            if (!TextUtils.isEmpty(privacyPolicy)) {
                privacyPolicyView.setVisibility(View.VISIBLE);
                // The loaded text is shown as the dialog's subtitle.
                privacyPolicyView.setOnClickListener(v -> new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.privacy_policy_title)
                        .setSubTitle(privacyPolicy)
                        .create()
                        .show());
            }
        }

        // Terms & conditions
        final View termsConditionsView = mView.findViewById(R.id.terms_conditions);
        if (termsConditionsView != null) {
            final String termsConditions = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);
            if (!TextUtils.isEmpty(termsConditions)) {
                termsConditionsView.setVisibility(View.VISIBLE);
                termsConditionsView.setOnClickListener(v -> new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.terms_conditions)
                        .setSubTitle(termsConditions)
                        .create()
                        .show());
            }
        }
    }
}
