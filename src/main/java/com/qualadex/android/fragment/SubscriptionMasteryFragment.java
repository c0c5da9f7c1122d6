/*
 * Shows a screen of subscription options to buy. The arguments can carry a purchase order to
 * preselect; a loader fetches the "Subscription" purchase orders, and updateView turns each one
 * into an inflated option row tagged with its asset. Product details are requested when billing is
 * ready, and the rows are rebuilt again in onPurchaseInfoReady so they can show period and trial
 * texts. Tapping a row makes it the only selected row and tracks it. The start button, enabled
 * once at least one row exists, buys whichever row's status view is selected.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SubscriptionMasteryFragment extends BaseUpgradeFragment {

    // Member Variables: Views
    private ViewGroup mOptionsHolder;
    /**
     * Kept disabled from onCreateView until updateView has built at least one option row, so a
     * purchase cannot start on an empty list.
     */
    private Button mStartButton;

    // Member Variables: Other
    @Nullable
    private PurchaseOrderAsset mPurchaseOrderAsset;

    /**
     * The navigation item goes under key_navigation_item_asset, which this class never reads back;
     * the optional purchase order goes under args_purchase_order and is read in onCreate.
     */
    public static SubscriptionMasteryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                          @Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        SubscriptionMasteryFragment fragment = new SubscriptionMasteryFragment();
        Bundle args  = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("args_purchase_order", purchaseOrderAsset);
        fragment.setArguments(args);
        return fragment;
    }

    // -------------------
    // Lifecycle Events
    // -------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Read in the args.
        Bundle args = getArguments();
        if (args != null) {
            // If newInstance was given a null purchase order, this stays null, so indexOf in
            // updateView finds no match and the first option is preselected.
            mPurchaseOrderAsset = args.getParcelable("args_purchase_order");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_subscription_mastery, container, false);
        // Close button.
        View closeButton = mView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        // Options.
        mOptionsHolder = mView.findViewById(R.id.options_holder);
        // Start button.
        mStartButton = mView.findViewById(R.id.start_btn);
        mStartButton.setText(R.string.become_a_member);
        // Unselected and disabled until options are shown; updateView is the only place here that
        // turns the button on.
        mStartButton.setSelected(false);
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);
        setupLegalViews();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Load the data.
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Update UI.
        ((BaseActivity) mContext).hideToolbar(true);
    }

    // -------------------
    // OnClick Helpers
    // -------------------

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
        switch(v.getId()) {
            // Only the start button is handled here; the close button and any other view fall
            // through to the base class.
            case R.id.start_btn: {
                startPurchase();
                break;
            }
            default: {
                super.onClick(v);
            }
        }
    }

    private void startPurchase() {
        Debug.v();
        // Scans the rows in order and buys the first one whose status view is selected; if none is
        // selected nothing happens. Each row's tag is the PurchaseOrderAsset set in updateView,
        // and the current subscription from SubscriptionHelper is passed along with it.
        int numOfOptionViews = mOptionsHolder.getChildCount();
        for (int i = 0; i < numOfOptionViews; i++) {
            View optionView = mOptionsHolder.getChildAt(i);
            ImageView statusView = optionView.findViewById(R.id.status_view);
            if (statusView.isSelected()) {
                // Purchase selected option.
                onBuyButtonClick((PurchaseOrderAsset) optionView.getTag(),
                        SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));
                break;
            }
        }
    }

    // -------------------
    // Loader Callbacks
    // -------------------

    @NonNull
    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        PurchaseOrderUpgradeLoader loader = new PurchaseOrderUpgradeLoader(mContext,
                "Subscription");
        return loader;
    }

    @Override
    public void onLoadFinished(@NotNull Loader loader, Object o) {
        Debug.v("purchaseOrderAssets: %s", o);
        // The loader result is cast unchecked, so it must be an ArrayList of PurchaseOrderAsset.
        mPurchaseOrderAssets = (ArrayList<PurchaseOrderAsset>) o;

        // Load product details from Google if billing is ready.
        if (mBillingClient.isReady()) {
            // When billing is not ready, product details are not requested here, and the rows
            // drawn below show no period or trial text.
            getProductInfos();
        }

        // Update UI.
        updateView(0);
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();

        // Inventory loaded from Google.
        // Updated UI again.
        updateView(0);
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Subscription";
    }

    // -------------------
    // Fragment API
    // -------------------

    @Override
    public void updateView(int code) {
        Debug.v();

        // With an empty list nothing is changed: old rows stay and the start button keeps its
        // previous state.
        int numOfOptions = mPurchaseOrderAssets.size();
        if (numOfOptions > 0) {
            // Remove any old options views.
            mOptionsHolder.removeAllViews();

            // Create the options now.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // One listener is shared by every row. It first clears every row without tracking,
            // then selects the tapped row with tracking, so exactly one row is selected and only
            // user taps are recorded.
            View.OnClickListener onClickListener = (v) -> {
                Debug.v();

                // Reset all UI.
                for (int i = 0; i < mOptionsHolder.getChildCount(); i++) {
                    View optionView = mOptionsHolder.getChildAt(i);
                    updateSelectedView(optionView, (PurchaseOrderAsset) optionView.getTag(),
                            false, false);
                }

                // Show selected option.
                updateSelectedView(v, (PurchaseOrderAsset) v.getTag(), true, true);
            };

            // indexOf compares with equals. For example, with three options and the passed asset
            // in second place the index is 1; a null or unlisted asset gives -1, which falls back
            // to 0.
            int selectedIndex = mPurchaseOrderAssets.indexOf(mPurchaseOrderAsset);
            if (selectedIndex == -1) {
                selectedIndex = 0;
            }
            for (int i = 0; i < numOfOptions; i++) {
                PurchaseOrderAsset option = mPurchaseOrderAssets.get(i);
                // Create the view.
                View optionView = inflater.inflate(R.layout.view_subscription_option, null, false);
                optionView.setTag(option);
                optionView.setContentDescription(option.getName());
                optionView.setOnClickListener(onClickListener);
                // Show the bottom divider only on the last option.
                View dividerBottomView = optionView.findViewById(R.id.divider_bottom);
                // With three options, i = 2 shows the divider while rows 0 and 1 hide it.
                dividerBottomView.setVisibility((i == (numOfOptions - 1)) ? View.VISIBLE : View.GONE);
                // Update UI.
                updateSelectedView(optionView, option, (i == selectedIndex), false);
                // Add it to the list.
                mOptionsHolder.addView(optionView);
            }

            // Enable start button now.
            mStartButton.setSelected(true);
            mStartButton.setEnabled(true);
        }
    }

    /**
     * The selected state of the status view is what startPurchase reads to decide what to buy. The
     * title and description are only filled when the asset already has ProductDetails; otherwise
     * the row keeps its inflated texts.
     */
    private void updateSelectedView(@NonNull View optionView,
                                    @NonNull PurchaseOrderAsset purchaseOrderAsset,
                                    boolean isOptionSelected,
                                    boolean trackSelection) {
        Debug.v();
        ImageView statusView = optionView.findViewById(R.id.status_view);
        statusView.setSelected(isOptionSelected);

        ProductDetails productDetails = purchaseOrderAsset.getProductDetails();
        if (productDetails != null) {
            SubscriptionHelper.Details details = new SubscriptionHelper.Details(productDetails);
            // Update Title.
            TextView titleView = optionView.findViewById(R.id.title);
            TextView descriptionView = optionView.findViewById(R.id.description);
            String period = SubscriptionHelper.getSubscriptionPeriodText(mContext, details);
            Debug.v("subscriptionPeriodText: %s", period);
            titleView.setText(period);
            // The selected row's title is bold and the others are normal, so reselecting must go
            // through here to keep fonts consistent.
            titleView.setTypeface(null, (isOptionSelected) ? Typeface.BOLD : Typeface.NORMAL);
            // Update Description.
            String descriptionText = SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, details);
            Debug.v("subscriptionTrialPeriodText: %s", descriptionText);
            // A null trial text, such as for a plan with no trial, hides the description line
            // entirely.
            if (descriptionText == null) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(descriptionText);
                descriptionView.setVisibility(View.VISIBLE);
            }
        }

        // Track the purchase order they are viewing.
        if (trackSelection) {
            trackSelectedPurchaseOrder(purchaseOrderAsset);
        }
    }
}
