/*
 * Reads owned purchase orders, product variables and Play Billing product details to decide which
 * subscription to offer and how to describe it. Purchase-order lookups feed the choice of upgrade
 * fragment. A Details object built from ProductDetails picks the base, trial and intro pricing
 * phases, which the text methods format into localized strings. The helper keeps no state of its
 * own, so every result is worked out afresh from the Context and arguments on each call.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.UserHelper.UpgradeStatus;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.fragment.PreferredSubscriptionFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.SubscriptionFragment;
import com.qualadex.android.fragment.SubscriptionMasteryFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.List;
import java.util.Map;

public class SubscriptionHelper {

    // Constants.
    private static final String GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU = "https://play.google.com/store/account/subscriptions?package=com.example.app&sku=%1$s";

    /**
     * Returns the paid subscription purchase order whose receipt expires last, or null when none
     * qualifies, including when the loaded list is empty. Free orders and orders without a receipt
     * are skipped, so a kept candidate always has a receipt to compare against.
     */
    @Nullable
    public static PurchaseOrderAsset getCurrentlySubscribedPurchaseOrder(@NonNull Context context) {
        List<PurchaseOrderAsset> assets = AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(),
                "Subscription",
                false,
                true,
                false,
                false,
                false
        );

        PurchaseOrderAsset purchaseOrderAsset = null;
        for (PurchaseOrderAsset asset : assets) {
            if (asset.isFree()) {
                continue;
            }

            PurchaseReceiptAsset purchaseReceiptAsset = asset.getPurchaseReceipt();
            if (purchaseReceiptAsset == null) {
                continue;
            }

            // Strict less-than keeps the earlier order when two expiries are equal. For example,
            // receipts expiring at 100 and 200 yield the order whose receipt expires at 200.
            if (purchaseOrderAsset == null || purchaseOrderAsset.getPurchaseReceipt().getExpiresAt() < purchaseReceiptAsset.getExpiresAt()) {
                purchaseOrderAsset = asset;
            }
        }

        return purchaseOrderAsset;
    }

    /**
     * Shorthand for the three-argument overload, using a two-digit month/day/year pattern.
     */
    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset) {
        return getExpiresAtString(context, purchaseReceiptAsset, "MM/dd/yy");
    }

    /**
     * Picks the purchase order to promote on the preferred-subscription screen. Returns null when
     * the screen is switched off by product variable or when no ID resolves.
     */
    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(@NonNull Context context) {
        // Disable future preferred subscriptions screen.
        Boolean disablePreferredSubscriptionScreen = AssetHelper.loadProductVar(context, context.getString(R.string.disable_preferred_subs_screen), false);
        if (disablePreferredSubscriptionScreen) {
            return null;
        }

        // Starts at 0 and stays 0 in the Mastery branch when no user or classification loads; in
        // that case 0 is still passed to loadPurchaseOrder below.
        Integer purchaseOrderId = 0;
        if (App.getInstance(context).isMasteryApp()) {
            // Mastery. Get preferred purchase order ID from classification asset, with optional abtesting override.
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                ClassificationAsset classificationAsset = AssetHelper.loadClassification(context, userAsset);
                if (classificationAsset != null) {
                    Integer value = classificationAsset.getPreferredPurchaseOrderId();
                    // The override map is queried with the classification ID as its key. If that
                    // key is missing, get returns null, which leads to a null result below.
                    Map<String, Integer> overrides = ApptimizeHelper.getPreferredPOIds(context, String.valueOf(classificationAsset.getId()), value);
                    purchaseOrderId = overrides.get(String.valueOf(classificationAsset.getId()));
                }
            }
        } else {
            // Not Mastery. Get preferred purchase order ID from Setting asset.
            purchaseOrderId = AssetHelper.loadProductVar(
                    context,
                    context.getString(R.string.preferred_subs_purchase_order_id),
                    0
            );
        }

        if (purchaseOrderId != null) {
            return AssetHelper.loadPurchaseOrder(context.getContentResolver(), purchaseOrderId);
        } else {
            return null;
        }
    }

    /**
     * Builds the intro-offer sentence only when Details found an intro phase. The format arguments
     * go in this order: intro price, base price, base period, then intro period. Details looks for
     * an intro phase only after it finds a base phase, so basePlanPricingPhase is set here
     * whenever Details came from its constructor.
     */
    public static String getSubscriptionIntroPricePeriodText(@NonNull Context context, @NonNull Details details) {
        Debug.v();
        if (details.introPricingPhase != null) {
            return context.getString(R.string.pay_x_today_then_y_per_z_after_first_a_period,
                    details.introPricingPhase.getFormattedPrice(),
                    details.basePlanPricingPhase.getFormattedPrice(),
                    getSubscriptionPeriod(context, details.basePlanPricingPhase),
                    getSubscriptionPeriod(context, details.introPricingPhase)
            );
        }
        return null;
    }

    /**
     * Maps an ISO 8601 billing period to a per-period price suffix. Only one week, one, three and
     * six months, and one year are known. Any other period, or an empty or null one, yields null,
     * which in turn makes getSubscriptionTrialPeriodText return null.
     */
    @Nullable
    public static String getSubscriptionPeriod(@NonNull Context context, @NonNull ProductDetails.PricingPhase pricingPhase) {
        if (!TextUtils.isEmpty(pricingPhase.getBillingPeriod())) {
            switch (pricingPhase.getBillingPeriod()) {
                case "P1W":
                    return context.getString(R.string.price_per_week);
                case "P1M":
                    return context.getString(R.string.price_per_month);
                case "P3M":
                    return context.getString(R.string.price_per_x_months, 3);
                case "P6M":
                    return context.getString(R.string.price_per_x_months, 6);
                case "P1Y":
                    return context.getString(R.string.price_per_year);
            }
        }
        return null;
    }

    /**
     * Formats the base plan price together with its billing cadence. Unlike getSubscriptionPeriod,
     * an unknown period falls back to an empty cadence string rather than null, so the price is
     * still shown.
     */
    @Nullable
    public static String getSubscriptionPeriodText(@NonNull Context context, @NonNull Details details) {
        Debug.v();
        if (details.basePlanPricingPhase != null) {
            String period;
            switch (details.basePlanPricingPhase.getBillingPeriod()) {
                case "P1W":
                    period = context.getString(R.string.weekly);
                    break;
                case "P1M":
                    period = context.getString(R.string.monthly);
                    break;
                case "P3M":
                    period = context.getString(R.string.every_x_months, 3);
                    break;
                case "P6M":
                    period = context.getString(R.string.every_x_months, 6);
                    break;
                case "P1Y":
                    period = context.getString(R.string.yearly);
                    break;
                default:
                    period = "";
            }
            return context.getString(R.string.x_billed_y, details.basePlanPricingPhase.getFormattedPrice(), period);
        }
        return null;
    }

    /**
     * Returns the free-trial sentence only when the base period is one of the known values and the
     * trial phase gives a non-zero day count. A missing trial phase counts as 0 days, so the
     * result is null.
     */
    @Nullable
    public static String getSubscriptionTrialPeriodText(@NonNull Context context, @NonNull Details details) {
        Debug.v();
        if (details.basePlanPricingPhase != null) {
            String basePlanPricePeriod = getSubscriptionPeriod(context, details.basePlanPricingPhase);
            int trialDays = getTrialDays(details.trialPricingPhase);
            if (basePlanPricePeriod != null && trialDays != 0) {
                return context.getString(R.string.x_days_free_then_x_x,
                        trialDays,
                        details.basePlanPricingPhase.getFormattedPrice(),
                        basePlanPricePeriod
                );
            }
        }
        return null;
    }

    /**
     * Mastery apps get SubscriptionMasteryFragment, which is handed the preferred order even when
     * that is null; other apps get SubscriptionFragment.
     */
    public static BaseUpgradeFragment getSubscriptionUpgradeFragment(@NonNull Context context,
                                                                     @NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        BaseUpgradeFragment fragment;

        boolean isMastery = App.getInstance(context).isMasteryApp();
        UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
        PurchaseOrderAsset preferredPurchaseOrderAsset = getPreferredPurchaseOrderAsset(context);

        if (isMastery) {
            fragment = SubscriptionMasteryFragment.newInstance(navigationItem, preferredPurchaseOrderAsset);
        } else {
            fragment = SubscriptionFragment.newInstance(navigationItem);
        }
        // The default fragment is replaced by the preferred variant only when an upgrade is still
        // possible and a preferred order loaded. In that case the instance created above is
        // discarded.
        if (!UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) &&
                null != preferredPurchaseOrderAsset) {
            // If a preferred purchase order is available, show the Form Screen with the Buy button
            // instead of just the Buy button.
            if (isMastery) {
                fragment = PreferredSubscriptionMasteryFragment.newInstance(
                        navigationItem, preferredPurchaseOrderAsset);
            } else {
                fragment = PreferredSubscriptionFragment.newInstance(
                        navigationItem, preferredPurchaseOrderAsset);
            }
        }

        return fragment;
    }

    /**
     * Delegates the day count to TimePeriod.parse on the trial phase's billing period. A null
     * phase counts as 0 days, which the trial text treats as no trial.
     */
    public static int getTrialDays(ProductDetails.PricingPhase trialPricingPhase) {
        return (trialPricingPhase != null) ?
                TimePeriod.parse(trialPricingPhase.getBillingPeriod()).getDays() : 0;
    }

    /**
     * Opens the store's subscription-management page, with the SKU substituted into the %1$s slot
     * of the deep-link template.
     */
    public static void openManageSubscriptionScreen(@NonNull Context context, @NonNull String sku) {
        Debug.v();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(String.format(GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU, sku)));
        // resolveActivity keeps startActivity from throwing ActivityNotFoundException when no app
        // can handle the link. The analytics event below is tracked whether or not the page
        // opened.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_manage_subscriptions);
    }

    /**
     * Returns a renews or expires label with the receipt's expiry formatted by the given pattern;
     * auto-renew picks the renews string. A null receipt, or an expiry of 0, means there is no
     * date, so null is returned.
     */
    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset, @NonNull String expiresAtFormat) {
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
        if (purchaseReceiptAsset != null && purchaseReceiptAsset.getExpiresAt() != 0L) {
            // DateFormatUtils reads the value as epoch milliseconds and formats it in the default
            // time zone.
            String dateTime = DateFormatUtils.format(purchaseReceiptAsset.getExpiresAt(), expiresAtFormat);
            if (purchaseReceiptAsset.isAutoRenew()) {
                return context.getString(R.string.renews_x, dateTime);
            } else {
                return context.getString(R.string.expires_x, dateTime);
            }
        }
        return null;
    }

    /**
     * Splits a subscription product's offers into the three pricing phases that the text methods
     * use. Any phase that is not found stays null.
     */
    public static class Details {
        public ProductDetails.PricingPhase trialPricingPhase;
        public ProductDetails.PricingPhase introPricingPhase;
        public ProductDetails.PricingPhase basePlanPricingPhase;

        /**
         * A null skuDetails, or one with no single-phase offer, leaves all three fields null,
         * because trial and intro are searched only after a base plan phase is found. The three
         * phases may come from different offers.
         */
        public Details(ProductDetails skuDetails) {
            basePlanPricingPhase = getBasePlanPricingPhase(skuDetails);
            if (basePlanPricingPhase != null) {
                trialPricingPhase = getTrialPricingPhase(skuDetails);
                introPricingPhase = getIntroPricingPhase(skuDetails);
            }
        }

        /**
         * Takes the base plan from the first offer that has exactly one pricing phase.
         */
        @Nullable
        private ProductDetails.PricingPhase getBasePlanPricingPhase(ProductDetails skuDetails) {
            if (skuDetails != null && skuDetails.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails offerDetails: skuDetails.getSubscriptionOfferDetails()) {
                    if (offerDetails.getPricingPhases().getPricingPhaseList().size() == 1) {
                        return offerDetails.getPricingPhases().getPricingPhaseList().get(0);
                    }
                }
            }
            return null;
        }

        /**
         * Scans only multi-phase offers and returns the first phase that has a price above zero
         * and repeats a finite number of times. Free phases are left to getTrialPricingPhase.
         */
        @Nullable
        private ProductDetails.PricingPhase getIntroPricingPhase(ProductDetails skuDetails) {
            if (skuDetails != null && skuDetails.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails offerDetails : skuDetails.getSubscriptionOfferDetails()) {
                    if (offerDetails.getPricingPhases().getPricingPhaseList().size() > 1) {
                        for (ProductDetails.PricingPhase phase : offerDetails.getPricingPhases().getPricingPhaseList()) {
                            if (phase.getPriceAmountMicros() > 0L
                                    && phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING) {
                                return phase;
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns the first zero-priced phase found in any multi-phase offer. Single-phase offers
         * are never looked at, so a free base plan is not taken for a trial.
         */
        @Nullable
        private ProductDetails.PricingPhase getTrialPricingPhase(ProductDetails skuDetails) {
            if (skuDetails != null && skuDetails.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails offerDetails : skuDetails.getSubscriptionOfferDetails()) {
                    if (offerDetails.getPricingPhases().getPricingPhaseList().size() > 1) {
                        for (ProductDetails.PricingPhase phase : offerDetails.getPricingPhases().getPricingPhaseList()) {
                            if (phase.getPriceAmountMicros() == 0L) {
                                return phase;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
}
