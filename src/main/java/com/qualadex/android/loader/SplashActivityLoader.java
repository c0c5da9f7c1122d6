/*
 * Prepares app state in the background while the splash screen shows, then returns flags and
 * values for that screen. It resets the shared singletons and sets up sync. For an active user it
 * downloads states, cleans cached images and identifies the user for analytics. It then connects a
 * billing client on the main thread and blocks this worker on a three-count latch until two
 * purchase queries and a product-details query finish or 20 seconds pass. Afterwards it
 * initialises further data helpers, works out whether an online connection is required, pads the
 * run to at least two seconds and fills the upgrade and message fields. A completed result is
 * cached so a later start does not repeat the work.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.apptimize.Apptimize;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TopicsMigrationHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.model.App;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivityLoader extends AsyncTaskLoader<SplashLoaderResults> {

    /**
     * Minimum total run time in milliseconds for loadInBackground; a shorter run sleeps for the
     * remainder near the end of the load.
     */
    private static final long START_DELAY = 2000l;

    /**
     * Arguments from the caller; may be null, and every read in loadInBackground is guarded by a
     * null check.
     */
    private Bundle mArgs;

    /**
     * Set only at the end of a load that was not canceled, and checked by onStartLoading to decide
     * whether work is still needed.
     */
    private SplashLoaderResults mSplashLoaderResults;

    public SplashActivityLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        mArgs = args;
    }

    /**
     * Returns true when the active user has gone longer without a state update than the longest
     * days-in-period of any loaded certification. Example: certifications with 30 and 90 days give
     * a limit of 90, so a last update 100 days ago returns true. With no user, no certifications,
     * or every period at zero, it returns false.
     */
    private boolean requiresOnlineConnection(@NonNull Context context) {
        Debug.v();
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        boolean requiresOnlineConnection = false;

        if (user != null) {
            /**
             * Find the certification with the most days in the period
             */
            int maxNonSyncDays = 0;
            for (UserCertificationAsset userCertificationAsset : AssetHelper.loadUserCertifications(context, false, false)) {
                int days = userCertificationAsset.getCertificationAsset().getDaysInPeriod();
                if (days > maxNonSyncDays) {
                    maxNonSyncDays = days;
                }
            }
            Debug.v("maxNonSyncDays: %d", maxNonSyncDays);

            if (maxNonSyncDays > 0) {
                // The stored last-update value is multiplied by 1000 so it can be compared against
                // currentTimeMillis in milliseconds.
                long lastUpdateAt = SyncUtils.getLastUpdateAtForUserStates(context, user, UserAsset.class) * 1000L;

                if (System.currentTimeMillis() - lastUpdateAt > TimeUnit.DAYS.toMillis(maxNonSyncDays)) {
                    requiresOnlineConnection = true;
                }
            }
        }

        Debug.v("requiresOnlineConnection: %b", requiresOnlineConnection);
        return requiresOnlineConnection;
    }

    @Override
    protected void onStartLoading() {
        // Only the first start, or a start after a canceled load, runs the work; once results are
        // cached, starting again does not call forceLoad.
        if (mSplashLoaderResults == null) {
            forceLoad();
        }
    }

    @Override
    public SplashLoaderResults loadInBackground() {
        Debug.v();

        long startTime = System.currentTimeMillis();
        SplashLoaderResults results = new SplashLoaderResults();

        final Context context = getContext();

        // Before we do anything, destroy all singletons;
        App.destroy();
        // Each destroy is followed at once by getInstance, so every later step sees instances
        // built for this context.
        App.getInstance(context);

        // Before we do anything, destroy all singletons;
        FlashcardStatus.destroy();
        FlashcardStatus.getInstance(context);

        // Before we do anything, destroy all singletons;
        TopicsMigrationHelper.destroy();
        TopicsMigrationHelper.getInstance().init(context);

        // Setup sync account
        SyncUtils.setupSyncAccount(context);

        // Restore the user after an app reset
        UserUtils.restoreUserForAppReset(context);

        // Everything from here to the questionnaire lookup runs only when an active user loads;
        // with no user the loader goes straight to the data helpers below.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (user != null) {
            user.getLastForcedMobileDataResetAt();

            boolean pushNotificationTrigger = false;
            boolean forceSync = false;
            if (mArgs != null) {
                pushNotificationTrigger = mArgs.getBoolean("args_carnival_notification");
                forceSync = mArgs.getBoolean("args_force_sync");
            }
            Debug.v("pushNotificationTrigger: %b; forceSync: %b", pushNotificationTrigger, forceSync);
            // State download and cleanup are skipped when the launch came from a push
            // notification, unless force sync is also set. Example: trigger true and forceSync
            // false skips them; trigger true and forceSync true runs them.
            if (!pushNotificationTrigger || forceSync) {

                boolean shouldSyncOnStartup = false;

                // Tester
                if (user.isTester() || user.isPreviewer()) {
                    shouldSyncOnStartup = true;
                }

                Debug.v("shouldSyncOnStartup: %b", shouldSyncOnStartup);
                if (shouldSyncOnStartup) {
                     Debug.v("Starting sync");
                     SyncUtils.syncContent();
                }

                // Download the states synchronously before continuing
                Debug.v("Starting state download");
                // Runs synchronously on this worker thread, so the cleanup and the sync-logic
                // update below work with the downloaded states.
                SyncUtils.downloadStates(context, user);

                // Delete cached images of deleted flashcard states
                Debug.v("Cleaning up states");

                List<FlashcardState> deletedFlashcardStates = AssetHelper.loadFlashcardStates(context.getContentResolver(), user, false, true);
                for (FlashcardState deletedFlashcardState : deletedFlashcardStates) {
                    String cachedLocalImageUrl = Utils.getImagePathIfExists(context, deletedFlashcardState.getImageUrl(), false);
                    if (cachedLocalImageUrl != null) {
                        Utils.deleteFile(Utils.getImagePathIfExists(context, deletedFlashcardState.getLocalImageUrl(), false));
                    }
                }

                // Update the sync logic
                SyncUtils.updateSyncLogic(context, user);
            }

            // Failover check
            user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            // The user is read again after the sync steps, so analytics and the later
            // questionnaire lookup use the stored record as it is now, and both are skipped if it
            // no longer loads.
            if (user != null) {
                HashMap<String, String> data = new HashMap<String, String>();

                // Result code
                if (mArgs != null) {
                    // One string resource serves as both the argument key and the analytics
                    // property name; a missing int argument reads as 0, so "0" is sent.
                    String key = context.getString(R.string.property_result_code);
                    data.put(key, String.valueOf(mArgs.getInt(key)));
                }

                // First name
                data.put(context.getString(R.string.first_name), user.getFirstName());

                // Set the user for analytics
                Analytics.getInstance().identify(data);

                // Users who opted out of A/B testing have the experiment library disabled here.
                if (user.isABTestOptOut()) {
                    Apptimize.disable();
                }
            }

            // Connect to billing client to query status and other info. This waits on a timeout

            try {
                // The count of 3 stands for the subscription purchase query, the in-app purchase
                // query and the product-details query. Each completion or skip counts down once,
                // and a failed setup counts down all three at once.
                final CountDownLatch latch = new CountDownLatch(3);

                // Billing setup and its callbacks run on the main looper while this background
                // thread blocks on the latch below.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable runnableCode = () -> {

                    Debug.v("Starting billing client");


                    BillingClient billingClient = BillingClient.newBuilder(context)
                        .enablePendingPurchases()
                        .setListener((billingResult, list) -> {
                        })
                        .build();

                    billingClient.startConnection(new BillingClientStateListener() {

                        // A disconnect counts down only once, so the loader still waits for the
                        // remaining counts or for the timeout.
                        @Override
                        public void onBillingServiceDisconnected() {
                            // Release the latch so the loader does not keep waiting
                            this.releaseLatch(1);
                        }

                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            // Purchase orders are read once here and captured by the callbacks, so
                            // each query's purchases are matched against orders of the same kind.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // The BillingClient is ready. You can query purchases here.

                                final ArrayList<PurchaseOrderAsset> subscriptionPurchaseOrders = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
                                final ArrayList<PurchaseOrderAsset> oneTimePurchaseOrders = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Tiered Pricing");

                                QueryPurchasesParams queryPurchasesSubscriptionParams = PurchaseHelper.buildQueryPurchasesParamsWithProductType("subs");
                                billingClient.queryPurchasesAsync(queryPurchasesSubscriptionParams, new PurchasesResponseListener() {
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                        // Purchases are processed only on an OK result, but the
                                        // latch is released either way so a failed query does not
                                        // hold the loader until the timeout.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                            for (final Purchase purchase : purchases) {
                                                PurchaseHelper.processPurchase(context, billingClient, purchase, subscriptionPurchaseOrders, null, true);
                                            }
                                        }
                                        this.releaseLatch(1);
                                    }

                                    // Each anonymous listener has its own copy of this helper.
                                    // Whichever callback takes the count from 1 to 0 ends the
                                    // billing connection, so the connection closes after the last
                                    // of the three tasks in whatever order they finish.
                                    private void releaseLatch(int times) {
                                        for (int i = 0; i < times; i++) {
                                            if (latch.getCount() == 1) {
                                                billingClient.endConnection();
                                            }
                                            latch.countDown();
                                        }
                                    }
                                });

                                QueryPurchasesParams queryPurchasesInAppParams = PurchaseHelper.buildQueryPurchasesParamsWithProductType("inapp");
                                billingClient.queryPurchasesAsync(queryPurchasesInAppParams, new PurchasesResponseListener() {
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                            for (final Purchase purchase : purchases) {
                                                PurchaseHelper.processPurchase(context, billingClient, purchase, oneTimePurchaseOrders, null, true);
                                            }
                                        }
                                        this.releaseLatch(1);
                                    }

                                    private void releaseLatch(int times) {
                                        for (int i = 0; i < times; i++) {
                                            if (latch.getCount() == 1) {
                                                billingClient.endConnection();
                                            }
                                            latch.countDown();
                                        }
                                    }
                                });

                                // Get the longest subscription trial period
                                QueryProductDetailsParams queryProductDetailsParams = PurchaseHelper.buildQueryProductDetailsParams(subscriptionPurchaseOrders, "Subscription");
                                // When the params builder returns null, no details query is made
                                // and that step is counted down at once.
                                if (queryProductDetailsParams != null) {
                                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, (queryProductDetailsResult, productMap) -> {
                                        if (queryProductDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                            // Keeps the longest trial in days across products,
                                            // skipping products without a trial phase. Example:
                                            // trials of 7 and 14 days give 14; with no trials, 0
                                            // is still stored on App.
                                            Integer trialPeriod = 0;
                                            for (ProductDetails productDetails : productMap) {
                                                SubscriptionHelper.Details details = new SubscriptionHelper.Details(productDetails);
                                                Integer currentTrial = null;
                                                if (details.trialPricingPhase != null) {
                                                    currentTrial = SubscriptionHelper.getTrialDays(details.trialPricingPhase);
                                                }
                                                if (currentTrial != null && trialPeriod < currentTrial) {
                                                    trialPeriod = currentTrial;
                                                }
                                            }
                                            Debug.v("Trial Period %s", trialPeriod);

                                            App.getInstance(context).setSubscriptionTrialPeriod(trialPeriod);
                                        }
                                        this.releaseLatch(1);
                                    });
                                } else {
                                    this.releaseLatch(1);
                                }
                            } else {
                                // A failed setup releases all three counts at once, so the await
                                // returns immediately instead of after the timeout.
                                this.releaseLatch(3);
                            }
                        }

                        private void releaseLatch(int times) {
                            for (int i = 0; i < times; i++) {
                                // The count is checked before countDown, so endConnection runs
                                // just as the final count is removed; further calls at zero leave
                                // the count at zero.
                                if (latch.getCount() == 1) {
                                    billingClient.endConnection();
                                }
                                latch.countDown();
                            }
                        }
                    });
                };
                mainHandler.post(runnableCode);

                Debug.v("Waiting for billing client. Timeout 20 seconds");
                // The boolean result of await is not checked: after 20 seconds the loader
                // continues even if billing callbacks are still pending, and those callbacks can
                // still run later.
                latch.await(20, TimeUnit.SECONDS);

            } catch (Exception e) {
                // Any exception from posting or waiting, including interruption, is printed and
                // the load carries on without waiting further for billing.
                e.printStackTrace();
            }

            // Load the questionnaire navigation item for mastery apps
            if (user != null) {
                // This uses the reloaded user; if it failed to load, the questionnaire navigation
                // item is not set.
                boolean isMasteryApp = App.getInstance(context).isMasteryApp();
                Debug.v("isMasteryApp: %b", isMasteryApp);

                if (isMasteryApp) {
                    results.questionnaireNavigationItem = QuestionnaireHelper.getQuestionnaireNavigationItem(context, user);
                }
            }
        }

        // setup the various data objects
        FdbData.getInstance().initialize(context);
        HKHelper.getInstance().setup(context);

        // Runs on every load, including when there is no active user, in which case it returns
        // false.
        results.requiresOnlineConnection = requiresOnlineConnection(context);

        long runTime = System.currentTimeMillis() - startTime;
        // Pads the load to START_DELAY: a 700 ms run sleeps 1300 ms, while a 2500 ms run gives a
        // negative delay and no sleep. An interrupt during the sleep is logged and the load
        // continues.
        long delayTime = START_DELAY - runTime;
        if (delayTime > 0) {
            try {
                Thread.sleep(delayTime);
            } catch (InterruptedException e) {
                Debug.v(e);
            }
        }

        // A canceled load returns null without caching, so mSplashLoaderResults stays null and the
        // next onStartLoading loads again.
        if (isLoadInBackgroundCanceled()) {
            Debug.v("loading canceled");
            return null;
        }

        long time = System.currentTimeMillis() - startTime;
        Debug.v("time: %dms", time);

        // The upgrade check runs only if the upgrade popup has not been viewed and analytics
        // dimension 9 reads above 1; showUpgrade then needs a highest non-trial active purchase
        // order that exists and is free.
        if (!UserHelper.hasViewedUpgradeScreenPopup(context) && Analytics.getInstance().getLocalyticsDimensionAsInt(9) > 1) {
            // Check if upgrade is eligible
            PurchaseOrderAsset highestNonTrialActivePurchaseOrder = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
            results.showUpgrade = highestNonTrialActivePurchaseOrder != null && highestNonTrialActivePurchaseOrder.isFree();
        }

        // message is null when the argument is absent.
        if (mArgs != null) {
            results.message = mArgs.getString("user_action");
        }
        // Cached only after all steps have run, so later starts skip reloading.
        mSplashLoaderResults = results;

        return results;
    }
}
