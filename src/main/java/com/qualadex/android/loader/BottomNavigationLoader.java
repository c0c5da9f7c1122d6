/*
 * Loads, off the main thread, the bottom-navigation items for the active user as a map from item
 * id to item, kept in load order. The user's classification picks a navigation group named after
 * it, falling back to the plain dashboard group. Items hidden by experiment or by user tier are
 * excluded when the items are queried. Only items owned through a purchase order are kept, and
 * upgrade items are dropped once the user holds a paid, non-trial purchase. With no user or no
 * group, the map comes back empty.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class BottomNavigationLoader extends
        AsyncTaskLoader<LinkedHashMap<Integer, NavigationItemAsset>> {

    public BottomNavigationLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
    }

    @Override
    protected void onStartLoading() {
        // Only logs after the base call and issues no forceLoad here, so starting the loader alone
        // does not run loadInBackground.
        super.onStartLoading();
        Debug.v();
    }

    @Nullable
    @Override
    public LinkedHashMap<Integer, NavigationItemAsset> loadInBackground() {
        Debug.v();

        final Context context = getContext();
        // The LinkedHashMap keeps the order of the loaded item list; a repeated id would replace
        // the value but keep its first position.
        final LinkedHashMap<Integer, NavigationItemAsset> navigationItemAssets = new LinkedHashMap<>();

        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset != null) {
            final String classification = userAsset.getClassification();
            Debug.v("classification: %s", classification);

            BaseAsset navigationGroupAsset = null;

            // A null or empty classification skips the specific lookup; a classification "x" looks
            // up "dashboard_nav_x", and a missing group drops to the default below.
            if (!TextUtils.isEmpty(classification)) {
                navigationGroupAsset = AssetHelper.loadNavigationGroupByName(
                        context.getContentResolver(), "dashboard_nav_" + classification);
            }

            if (navigationGroupAsset == null) {
                // Fall back to the default dashboard_nav group
                navigationGroupAsset = AssetHelper.loadNavigationGroupByName(
                        context.getContentResolver(), "dashboard_nav");
            }

            Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
            if (navigationGroupAsset != null) {
                // The tiered-user hidden ids are appended onto this returned list, and the
                // combined list is what the item query uses to leave destinations out.
                List<Integer> notToLoadNavigationDestinations = ApptimizeHelper.getHiddenNavigationItemsIds(context);

                final List<Integer> hiddenItems = Utils.getHiddenNavItemIdsTieredUsers(context);
                notToLoadNavigationDestinations.addAll(hiddenItems);

                ArrayList<NavigationItemAsset> navigationItemAssetList = AssetHelper
                        .loadNavigationItemsByGroupId(
                                context.getContentResolver(),
                                navigationGroupAsset.getId(),
                                notToLoadNavigationDestinations);

                // Ids of navigation items owned through purchase orders
                final HashSet<Integer> ownedNavigationItemIds = AssetHelper
                        .loadPurchaseOrderNavigationItemsOwned(context.getContentResolver(),
                                null);
                // Owned purchase orders, used to hide upgrade items from paying users
                ArrayList<PurchaseOrderAsset> purchaseOrderAssets = AssetHelper
                        .loadPurchaseOrdersOwned(context.getContentResolver(), null,
                                false, true, false,
                                true, false);

                for (NavigationItemAsset navigationItemAsset : navigationItemAssetList) {
                    Debug.v("navigationItemAsset: %s", navigationItemAsset);

                    // Items not owned through a purchase order are skipped whatever their
                    // destination; owned non-upgrade items are always added.
                    if (ownedNavigationItemIds.contains(navigationItemAsset.getId())) {
                        if (NavigationDestination
                                .isUpgradeDestination(
                                        navigationItemAsset
                                                .getNavigationDestination())) {
                            // The scan covers all owned purchase orders, not only ones tied to
                            // this item, so a single order that is not free and has a receipt
                            // outside trial mode hides every upgrade item. A free order, or one
                            // with no receipt or a trial receipt, does not count.
                            boolean hasActiveSubscription = false;
                            // Skip upgrade items when a paid, non-trial purchase exists
                            for (PurchaseOrderAsset navigationPurchaseOrderAsset : purchaseOrderAssets) {
                                if (!navigationPurchaseOrderAsset.isFree() &&
                                        navigationPurchaseOrderAsset.getPurchaseReceipt() != null &&
                                        !navigationPurchaseOrderAsset.getPurchaseReceipt().isTrialMode()) {
                                    hasActiveSubscription = true;
                                    break;
                                }
                            }
                            if (hasActiveSubscription) {
                                continue;
                            }
                        }
                        navigationItemAssets.put(navigationItemAsset.getId(),
                                navigationItemAsset);
                    }
                }
            }
        }
        return navigationItemAssets;
    }
}
