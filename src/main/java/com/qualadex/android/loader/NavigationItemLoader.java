package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the navigation items of a navigation group, with their ownership and the number of
 * purchased and total assets behind each item, for the navigation group screen.
 */
public class NavigationItemLoader extends AsyncTaskLoader<NavigationItemLoader.Data> {
    // ============================================================
    // Classes
    // ============================================================
    /**
     * Result of the loader.
     */
    public static class Data {
        /** True when the navigation items differ from the ones of the previous load. */
        public boolean refreshViews = false;
        /** The loaded navigation items. */
        public ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
    }

    // ============================================================
    // Members
    // ============================================================
    private Data mData = new Data();
    private int mNavigationGroupId;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context           the context
     * @param navigationGroupId id of the navigation group whose items are loaded
     */
    public NavigationItemLoader(@NonNull Context context, int navigationGroupId) {
        super(context);

        Debug.v("navigationGroupId: %d", navigationGroupId);

        mNavigationGroupId = navigationGroupId;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        Debug.v();

        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Navigation items hidden by A/B tests and by the user's tier.
        List<Integer> hiddenNavigationItemsIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
        hiddenNavigationItemsIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));

        ArrayList<NavigationItemAsset> newNavigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(
                context,
                mNavigationGroupId,
                hiddenNavigationItemsIds);

        // Count the purchased and total assets of each item.
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
        for (NavigationItemAsset navigationItemAsset : newNavigationItemAssets) {
            WidgetLoader.loadAssetCounts(context, navigationItemAsset, purchaseData);
        }

        mData.refreshViews = WidgetLoader.hasChanged(mData.navigationItemAssets, newNavigationItemAssets);
        mData.navigationItemAssets = newNavigationItemAssets;

        Debug.v("refreshViews: %b", mData.refreshViews);
        return mData;
    }
}
