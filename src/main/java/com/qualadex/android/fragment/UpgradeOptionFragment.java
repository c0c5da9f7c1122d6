/*
 * Shows one tier of a tiered-pricing upgrade offer: an image, description and tagline HTML, and a
 * buy button priced from Play Billing product details. The order and its position come from the
 * arguments. onCreate adds the order to the base class's mPurchaseOrderAssets. onCreateView builds
 * the view and requests product info if billing is ready, and onPurchaseInfoReady then refreshes
 * the button. Position 0 marks an owned tier: the buy button is hidden and a current-version
 * tagline replaces the order's tagline.
 */
package com.qualadex.android.fragment;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class UpgradeOptionFragment extends BaseUpgradeFragment {
    private static final String KEY_POSITION = "key_position";

    public static final int PURCHASE_ORDER_POSITION_OWNED = 0;
    public static final int PURCHASE_ORDER_POSITION_STANDALONE = -1;

    private Button mBuyButton;
    /**
     * Compared with PURCHASE_ORDER_POSITION_OWNED, and kept across recreation through
     * onSaveInstanceState.
     */
    private int mPosition;
    private ContentWebView mDescriptionHtml;
    private ContentWebView mTaglineHtml;
    private ImageView mUpgradeImageView;
    private PurchaseOrderAsset mPurchaseOrderAsset;

    public static UpgradeOptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrderAsset, int position) {
        Debug.v(purchaseOrderAsset);
        UpgradeOptionFragment fragment = new UpgradeOptionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_id", purchaseOrderAsset);
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putInt(KEY_POSITION, position);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * isAdded guards getString. The button is enabled only when a one-time offer has a non-empty
     * formatted price, so before details arrive, or for a product without one, it shows "not
     * available" and stays disabled.
     */
    private void updateButtonState() {
        if (isAdded()) {
            ProductDetails productDetails = mPurchaseOrderAsset.getProductDetails();
            if (productDetails != null
                    && productDetails.getOneTimePurchaseOfferDetails() != null
                    && !TextUtils.isEmpty(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice())) {
                mBuyButton.setText(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                mBuyButton.setEnabled(true);
            } else {
                mBuyButton.setText(getString(R.string.not_available));
                mBuyButton.setEnabled(false);
            }
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Tiered Pricing";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Debug.v("id: %d", id);
        if (id == R.id.buy_button) {
            onBuyButtonClick(mPurchaseOrderAsset);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mPosition = arguments.getInt(KEY_POSITION);
            // Each fragment adds its own single order to the base class list.
            mPurchaseOrderAsset = arguments.getParcelable("key_id");
            mPurchaseOrderAssets.add(mPurchaseOrderAsset);
        }

        // The saved position overrides the argument value after a recreation.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(KEY_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Debug.v();
        View view = layoutInflater.inflate(R.layout.fragment_upgrade_option, viewGroup, false);
        mView = view;
        mUpgradeImageView = view.findViewById(R.id.upgrade_image);
        // Stays hidden unless updateView finds a non-empty image URL.
        mUpgradeImageView.setVisibility(View.GONE);
        mDescriptionHtml = view.findViewById(R.id.description_html);
        mTaglineHtml = view.findViewById(R.id.tagline_html);

        mBuyButton = view.findViewById(R.id.buy_button);
        mBuyButton.setOnClickListener(this);

        // The index is ignored; the view is filled from mPurchaseOrderAsset.
        updateView(0);

        // When billing is not ready yet, no product request is made here, and the button keeps its
        // "not available" state.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }

        return view;
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        updateButtonState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No event is logged if the arguments held no order.
        if (mPurchaseOrderAsset != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put(getString(R.string.property_purchase_order_id),
                    String.valueOf(mPurchaseOrderAsset.getId()));
            map.put(getString(R.string.property_purchase_order_name),
                    mPurchaseOrderAsset.getName());

            // Add any extras to the tracking event
            BaseBundle bundle = mNavigationItemAsset.getExtraBundle();
            if (bundle != null) {
                // Each non-null extra is logged as its toString(). An extra whose key matches a
                // property name overwrites that entry.
                for (String key : bundle.keySet()) {
                    Object extra = bundle.get(key);
                    if (extra != null) {
                        map.put(key, extra.toString());
                    }
                }
            }

            Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen,
                    map);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Debug.v();
        // The position is stored before super so it is part of the state handed back in onCreate.
        outState.putInt(KEY_POSITION, mPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateView(int index) {
        Debug.v(index);
        // The view is filled only once it exists, the fragment is attached and an order is
        // present. Calls made before that do nothing.
        if (isAdded() && mPurchaseOrderAsset != null && mView != null) {
            mView.setContentDescription(mPurchaseOrderAsset.getName());
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            String upgradeImageUrl = mPurchaseOrderAsset.getUpgradeImageUrl();
            if (!TextUtils.isEmpty(upgradeImageUrl)) {
                String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, upgradeImageUrl);
                Debug.v("Loading image: %s", imagePath);
                mUpgradeImageView.setVisibility(View.VISIBLE);
                mUpgradeImageView.setContentDescription(upgradeImageUrl);
                // A target height of 0 makes Picasso scale the image to screen width while keeping
                // its aspect ratio.
                Picasso.get()
                        .load(imagePath)
                        .resize(displayMetrics.widthPixels, 0)
                        .into(mUpgradeImageView);
            }
            mDescriptionHtml.setContent(mPurchaseOrderAsset, mPurchaseOrderAsset.getDescriptionHtml());
            String taglineHtml = mPurchaseOrderAsset.getTaglineHtml();
            // An owned tier hides the buy button and uses the current-version tagline at copy text
            // size.
            if (mPosition == PURCHASE_ORDER_POSITION_OWNED) {
                mBuyButton.setVisibility(View.GONE);

                // Convert a dimensionPixelSize to sp for use with WebView
                float sp = mContext.getResources().getDimensionPixelSize(R.dimen.text_copy) /
                        displayMetrics.scaledDensity;
                mTaglineHtml.setTextSize((int) sp);
                taglineHtml = getString(R.string.current_version_html);
            }

            // Must strip out alpha from color
            int color = ContextCompat.getColor(mContext, R.color.text_primary) & 0xFFFFFF;

            mTaglineHtml.setTextColor(String.format("#%06X", color));
            mTaglineHtml.setContent(mPurchaseOrderAsset, taglineHtml);
            // Refreshes the price from any product details already loaded, because
            // onPurchaseInfoReady may have run before the view existed.
            updateButtonState();
        }
    }
}
