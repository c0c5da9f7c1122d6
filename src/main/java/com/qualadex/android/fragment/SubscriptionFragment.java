/*
 * Shows the subscription offers in a horizontal, snapping list, loaded by a
 * PurchaseOrderUpgradeLoader for "Subscription" orders. When loading finishes, the orders are kept
 * in mPurchaseOrderAssets. If the billing client is ready, getProductInfos first asks Google Play
 * for existing purchases and gives each matching order an empty receipt, then continues with the
 * base lookup. updateView fills the adapter, the header image and the description. Choosing an
 * order in the adapter starts the buy flow against the currently subscribed order and records the
 * choice.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.SubscriptionAdapter;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SubscriptionFragment extends BaseUpgradeFragment
        implements SubscriptionAdapter.Actions {

    /**
     * Purchase order image.
     */
    private ImageView mPurchaseOrderImage;

    /**
     * Description.
     */
    private ContentWebView mDescriptionView;

    /**
     * Subscription adapter.
     */
    private SubscriptionAdapter mAdapter;

    /**
     * Creates as new SubscriptionFragment instance.
     *
     * @return a new SubscriptionFragment instance
     */
    public static SubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    void getProductInfos() {
        // A null params object skips the Play query, and the base lookup runs directly.
        QueryPurchasesParams queryPurchasesParams = PurchaseHelper.buildQueryPurchasesParamsWithPurchaseType(getPurchaseOrderTypeName());
        if (queryPurchasesParams != null) {
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
                // On a non-OK response nothing is marked, but the base lookup below still runs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Mark purchase orders that already have a matching purchase.
                    for (Purchase purchase : purchases) {
                        // The break stops after the first matching order, so each purchase marks
                        // at most one order.
                        for (PurchaseOrderAsset po : mPurchaseOrderAssets) {
                            if (po.getGoogleProductId().equals(PurchaseHelper.getProductIdFromPurchase(purchase))) {
                                // The attached receipt is a new, empty PurchaseReceiptAsset whose
                                // fields are not filled here.
                                PurchaseReceiptAsset purchaseReceiptAsset = new PurchaseReceiptAsset();
                                po.setPurchaseReceipt(purchaseReceiptAsset);
                                break;
                            }
                        }
                    }
                }
                // Runs inside the asynchronous callback after the marking, so the base lookup sees
                // the marked orders.
                SubscriptionFragment.super.getProductInfos();
            });
        } else {
            super.getProductInfos();
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() { return "Subscription"; }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0, with this fragment as the callbacks. onCreateLoader ignores the id and the
        // args.
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance in onCreate, so onCreateView can
        // attach the same adapter whenever the view is rebuilt.
        mAdapter = new SubscriptionAdapter(mContext, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new PurchaseOrderUpgradeLoader(mContext, "Subscription");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_subscription, container, false);
        mView.setContentDescription(mContext.getString(R.string.subscription));

        // Setup views.
        mView.findViewById(R.id.btn_close).setOnClickListener(this);
        mPurchaseOrderImage = mView.findViewById(R.id.purchase_order_image);
        mDescriptionView = mView.findViewById(R.id.description_html);

        RecyclerView purchaseOrdersHolder = mView.findViewById(R.id.purchase_orders_holder);
        // The list scrolls horizontally and is not reversed. LinearSnapHelper settles scrolling on
        // a single item.
        purchaseOrdersHolder.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        purchaseOrdersHolder.setAdapter(mAdapter);
        new LinearSnapHelper().attachToRecyclerView(purchaseOrdersHolder);

        setupLegalViews();

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v("purchaseOrderAssets: %s", data);
        // Unchecked cast: the loader's result is assumed to be an ArrayList of PurchaseOrderAsset.
        mPurchaseOrderAssets = (ArrayList<PurchaseOrderAsset>) data;
        // If billing is not ready, no product query starts here, but the view is still filled from
        // the loaded orders.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }
        // updateView does not use the index argument.
        updateView(0);
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // Purchase info can arrive after the fragment is detached, so the adapter is refreshed
        // only while it is added.
        if (isAdded()) {
            mAdapter.notifyDataSetUpdated();
        }
    }

    @Override
    public void onPurchaseOrderSelected(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        onBuyButtonClick(purchaseOrderAsset,
                SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));

        trackSelectedPurchaseOrder(purchaseOrderAsset);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        ((BaseActivity)mContext).hideToolbar(true);
    }

    @Override
    public void updateView(int oldIndex) {
        Debug.v();
        // An empty list leaves the adapter, image and description unchanged.
        if (mPurchaseOrderAssets.size() != 0) {
            mAdapter.setPurchaseOrderAssets(mPurchaseOrderAssets);
            // Despite the name, this takes the last element. For example, with three orders it
            // uses index 2.
            PurchaseOrderAsset firstPurchaseOrder = mPurchaseOrderAssets.get(mPurchaseOrderAssets.size() - 1);
            // Check purchase order validity.
            if (firstPurchaseOrder != null) {
                // Load image.
                String imageUrl = firstPurchaseOrder.getUpgradeImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, imageUrl);
                    // Picasso loads the image asynchronously. The content description is set only
                    // after a successful load, and errors are only logged.
                    Picasso.get().load(imagePath).into(mPurchaseOrderImage, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            Debug.v(e);
                        }

                        @Override
                        public void onSuccess() {
                            Debug.v();
                            mPurchaseOrderImage.setContentDescription(mContext.getString(R.string.image));
                        }
                    });
                }

                String description;
                int subscriptionTrialPeriod = App.getInstance(mContext).getSubscriptionTrialPeriod();

                // A trial period of 0 shows the order's own HTML description. Any other value, say
                // 7, shows the free-trial string formatted with 7.
                if (subscriptionTrialPeriod == 0) {
                    description = firstPurchaseOrder.getDescriptionHtml();
                }
                else {
                    description = getString(R.string.start_your_free_x_day_trial_html,
                            subscriptionTrialPeriod);
                }

                // Show description.
                mDescriptionView.setContent(null, description);

            }
        }
    }

}
