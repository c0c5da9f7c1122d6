/*
 * Fills the subscription offer screen from the pricing details. setupUIWithSubscriptionDetails
 * inflates one of two header layouts into the header frame, then sets the start button and detail
 * text from whichever pricing applies. A free trial takes precedence over introductory pricing for
 * the button, but the header depends only on whether introductory pricing exists, so an offer with
 * both shows the asset header with trial wording.
 */
package com.qualadex.android.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

public class PreferredSubscriptionFragment extends BasePreferredSubscriptionFragment {
    private FrameLayout mHeader;

    private void inflateHeaderAssetLayout() {
        // Passing mHeader as the root attaches the layout to it, so its image and description
        // views can then be found through mView and mHeader.
        LayoutInflater.from(mContext).inflate(R.layout.preferred_subscription_header_asset, mHeader);
        setHeaderDescription();

        ImageView image = mView.findViewById(R.id.purchase_order_image);
        String upgradeImageUrl = mPurchaseOrder.getUpgradeImageUrl();
        if (!TextUtils.isEmpty(upgradeImageUrl)) {
            String path = Utils.getImagePathWithUrlAsDefault(mContext, upgradeImageUrl);
            // A target height of 0 lets Picasso keep the aspect ratio while scaling to the screen
            // width. With no upgrade image URL, the view keeps whatever the layout gives it.
            Picasso.get().load(path).resize(getResources().getDisplayMetrics().widthPixels, 0).into(image);
        }
    }

    private void inflateHeaderUnlockLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.preferred_subscription_header_unlock, mHeader);
        setHeaderDescription();
    }

    public static PreferredSubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrder) {
        Debug.v();

        PreferredSubscriptionFragment preferredSubscriptionFragment = new PreferredSubscriptionFragment();
        setArguments(preferredSubscriptionFragment, navigationItemAsset, purchaseOrder);

        return preferredSubscriptionFragment;
    }

    /**
     * Looks the description up inside mHeader, so this must run after a header layout has been
     * inflated. When the product variable is missing, the description keeps its inflated content.
     */
    private void setHeaderDescription() {
        String trialSubscriptionHtml = AssetHelper.loadProductVar(mContext, getString(R.string.trial_subscription_html), null);
        if (trialSubscriptionHtml != null) {
            ContentWebView description = mHeader.findViewById(R.id.description);
            description.setContent(null, trialSubscriptionHtml);
        }
    }

    @LayoutRes
    @Override
    int getLayoutResouceId() {
        return R.layout.fragment_preferred_subscription;
    }

    @Override
    void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details) {
        // Assigned before either inflate helper runs, because both of them inflate into it.
        mHeader = mView.findViewById(R.id.header);
        if (details.introPricingPhase != null) {
            inflateHeaderAssetLayout();
        } else {
            inflateHeaderUnlockLayout();
        }

        ProductDetails.PricingPhase trialPricingPhase = details.trialPricingPhase;
        if (trialPricingPhase != null) {
            int trialDays = SubscriptionHelper.getTrialDays(trialPricingPhase);
            mStartButton.setText(getString(R.string.start_x_day_free_trial, trialDays));
            mSubscriptionDetails.setText(SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, details));
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));
        } else if (details.introPricingPhase != null) {
            ProductDetails.PricingPhase basePlanPricingPhase = details.basePlanPricingPhase;
            long introPrice = details.introPricingPhase.getPriceAmountMicros();
            long basePlanPrice = basePlanPricingPhase.getPriceAmountMicros();
            // Prices are in micros and divided as doubles so the ratio is not truncated. For an
            // intro price of 2,990,000 and a base price of 9,990,000 micros, the ratio is 29.93,
            // which rounds to 30, so the button shows 70 percent off.
            int percent = 100 - (int) Math.round(introPrice * 100.0 / basePlanPrice);
            mStartButton.setAllCaps(false);
            mStartButton.setText(getString(R.string.x_off_first_y_period_only_z_per_period, percent, SubscriptionHelper.getSubscriptionPeriod(mContext, details.introPricingPhase), details.introPricingPhase.getFormattedPrice()));
            mSubscriptionDetails.setText(SubscriptionHelper.getSubscriptionIntroPricePeriodText(mContext, details));
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_intro_pricing));
        } else {
            ProductDetails.PricingPhase pricingPhase = details.basePlanPricingPhase;
            mStartButton.setText(getString(R.string.subscribe_x_per_y, pricingPhase.getFormattedPrice(), SubscriptionHelper.getSubscriptionPeriod(mContext, pricingPhase)));
            // With neither a trial nor an intro offer, the period text is hidden and no screen
            // type is added to the analytics properties.
            mSubscriptionDetails.setVisibility(View.GONE);
        }

        mStartButton.setEnabled(true);
    }
}
