package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.HashMap;

/**
 * An abstract parent {@link Fragment} to display a preferred subscription screen to the user.
 * <p>
 * This screen can be dismissed by the user.
 */
public abstract class BasePreferredSubscriptionFragment extends BaseUpgradeFragment {
    // Views
    TextView mSubscriptionDetails;
    Button mStartButton;

    // Components
    PurchaseOrderAsset mPurchaseOrder;

    // Analytics
    HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * Sets the arguments of a {@link Fragment} for a preferred subscription screen.
     *
     * @param fragment      {@link Fragment} with which to set the arguments.
     * @param asset         Asset for which to display the preferred subscription offering.
     * @param purchaseOrder Preferred subscription offering.
     */
    static void setArguments(@NonNull Fragment fragment, @NonNull NavigationItemAsset asset,
                             @NonNull PurchaseOrderAsset purchaseOrder) {
        // "args_purchase_order" is read back in onCreate, so both keys must stay in step.
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", asset);
        arguments.putParcelable("args_purchase_order", purchaseOrder);
        fragment.setArguments(arguments);
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Subscription";
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());
        switch (view.getId()) {
            // This uses break, not return, so super.onClick still runs after the dismissal is
            // tracked.
            case R.id.btn_close:
                Analytics.getInstance().trackEvent(R.string.event_dismissed_preferred_subscription_screen, mAnalyticsProperties);
                break;

            case R.id.more_options:
                // This records "more options" as the purchase screen in the navigation item's
                // extra bundle, which is handed to the next fragment.
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen),
                        getString(R.string.value_more_options));
                // Mastery apps also pass the preferred purchase order; other apps pass only the
                // navigation item.
                FragmentFactory.commitFragment(getParentFragmentManager(), App.getInstance(mContext).isMasteryApp() ? SubscriptionMasteryFragment.newInstance(mNavigationItemAsset, mPurchaseOrder) : SubscriptionFragment.newInstance(mNavigationItemAsset));
                Analytics.getInstance().trackEvent(R.string.event_viewed_membership_options, mAnalyticsProperties);
                // Returning here skips super.onClick.
                return;

            case R.id.start_btn:
                // This marks the purchase as coming from the preferred screen before the buy flow
                // starts.
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen),
                        getString(R.string.value_preferred));
                // Start subscription
                onBuyButtonClick(mPurchaseOrder, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));
                Analytics.getInstance().trackEvent(R.string.event_selected_start_subscription, mAnalyticsProperties);
                return;
        }
        // Let the parent handle the remaining clicks, including the close button
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing purchase order leaves the field null. Then no id or name properties are
            // added, and onPurchaseInfoReady shows nothing.
            mPurchaseOrder = arguments.getParcelable("args_purchase_order");
            if (mPurchaseOrder != null) {
                mPurchaseOrderAssets.add(mPurchaseOrder);
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrder.getId()));
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_name), mPurchaseOrder.getName());
            }
        }
        // Screen type is always set, even when there are no arguments.
        mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_purchase));
        // Extra bundle
        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        if (extraBundle != null) {
            // Extra bundle entries are copied after the fixed properties, so a key with the same
            // name overwrites them. Null values are skipped, and the others are stored via
            // toString().
            for (String key : extraBundle.keySet()) {
                Object value = extraBundle.get(key);
                if (value != null) {
                    mAnalyticsProperties.put(key, value.toString());
                }
            }
        }
        // Check user status
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        if (UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE.equals(upgradeStatus.status)) {
            // This is the time left in milliseconds, and it is negative once the trial has
            // expired. For example, expiry 1,000,000 and now 400,000 give 600000.
            long timeLeftInTriail = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis();
            mAnalyticsProperties.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeftInTriail));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutResouceId(), container, false);
        // Find children views
        mView.findViewById(R.id.btn_close).setOnClickListener(this);
        mView.findViewById(R.id.more_options).setOnClickListener(this);
        mSubscriptionDetails = mView.findViewById(R.id.subscription_details);
        mStartButton = mView.findViewById(R.id.start_btn);
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);
        // Set up additional and legal views
        setupAdditionalViews();
        setupLegalViews();
        // Billing ready?
        if (mBillingClient.isReady()) {
            // Product info is requested only if billing is already ready; this method makes no
            // other request.
            getProductInfos();
        }
        // Finished
        return mView;
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // Validate fragment
        if (!isAdded()) {
            // The callback can arrive after the fragment is detached. Returning avoids using views
            // and resources with no host.
            return;
        }
        // Loading offering detail after successful querying product infos
        if (mPurchaseOrder != null) {
            // The viewed event fires only when a purchase order exists and its product details
            // have arrived.
            setupUIWithSubscriptionDetails(new SubscriptionHelper.Details(mPurchaseOrder.getProductDetails()));
            Analytics.getInstance().trackEvent(R.string.event_viewed_preferred_subscription_screen, mAnalyticsProperties);
        }
    }

    @Override
    public void onResume() {
        // The cast requires a BaseActivity host; any other host throws ClassCastException.
        super.onResume();
        // Hide the toolbar.
        ((BaseActivity) mContext).hideToolbar(true);
    }

    /**
     * Override this method if a specific preferred subscription screen requires UI that is
     * unavailable within the standard empty view of the subscription layout resource.
     * <p>
     * The view returned by {@link BasePreferredSubscriptionFragment#getLayoutResouceId()} will
     * already find and set listeners on the following views:
     * <li> {@link R.id#subscription_details}: Cache a reference to the members details if necessary.
     * <li> {@link R.id#start_btn}: onClick() default implementation is provided below:
     * <br>{@link BasePreferredSubscriptionFragment#onClick(View)}
     * <li> {@link R.id#more_options}: onClick() default implementation is provided below:
     * <br>{@link BasePreferredSubscriptionFragment#onClick(View)}
     * <li> {@link R.id#btn_close}: onClick() default implementation is provided below:
     * <br>{@link BasePreferredSubscriptionFragment#onClick(View)}
     */
    void setupAdditionalViews() {
        // Intentionally blank
    }

    /**
     * Returns a layout resource id for the base {@link View} returned by
     * {@link BasePreferredSubscriptionFragment#onCreateView}.
     * <p>
     * {@link BasePreferredSubscriptionFragment} will use this layout resource to find the
     * following views:
     * <li> {@link R.id#subscription_details}
     * <li> {@link R.id#start_btn}
     * <li> {@link R.id#more_options}
     * <li> {@link R.id#btn_close}
     *
     * @return A layout resource id.
     */
    abstract @LayoutRes
    int getLayoutResouceId();

    /**
     * Updates the offer view with subscription details.
     *
     * @param details Specific details for the subscription.
     */
    abstract void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details);
}
