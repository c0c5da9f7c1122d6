/*
 * Loads the purchase orders to show on an upgrade screen for one type, choosing the query from the
 * type string, and caches the list so onStartLoading forces only the first load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * Loads a list of upgrade assets (tiered pricing or subscription) for a given type.
 */

public class PurchaseOrderUpgradeLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {

    private String mType;
    private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets;

    public PurchaseOrderUpgradeLoader(@NonNull Context context, @NonNull String type) {
        super(context);
        Debug.v("type: %s", type);
        mType = type;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();
        if (mPurchaseOrderAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<PurchaseOrderAsset> loadInBackground() {
        Debug.v();
        Context context = getContext();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        switch (mType) {
        case "Tiered Pricing":
            purchaseOrderAssets = AssetHelper.loadPurchaseOrdersUpgradeScreen(context.getContentResolver(), "Tiered Pricing");
            break;
        case "Subscription":
            // Subscription uses the general purchase-order query, while tiered pricing has its own
            // upgrade-screen query.
            purchaseOrderAssets = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription", false, false);
            break;
        }
        Debug.v("size: %d", purchaseOrderAssets.size());
        mPurchaseOrderAssets = purchaseOrderAssets;
        return purchaseOrderAssets;
    }
}
