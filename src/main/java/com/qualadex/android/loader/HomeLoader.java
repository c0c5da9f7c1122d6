/*
 * Reloads the home screen's navigation items on every start and reports whether they differ from
 * the items already shown. The constructor seeds Data with the caller's current list.
 * loadInBackground loads the "home" navigation group and merges hidden item ids from two sources.
 * It then loads the group's items with ownership, compares them with the previous list and
 * replaces that list. The same Data instance is returned from every load, so refreshViews and the
 * list carry over between loads.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class HomeLoader extends AsyncTaskLoader<HomeLoader.Data> {
    // ============================================================
    // Classes
    // ============================================================
    public static class Data {
        /**
         * Recomputed on each load that finds the home group. It is true when the item count, any
         * item by position, or any purchased state changed.
         */
        public boolean refreshViews = false;
        public ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
    }

    // ============================================================
    // Members
    // ============================================================
    private Data mData = new Data();

    // ============================================================
    // Constructors
    // ============================================================
    public HomeLoader(@NonNull Context context, @NonNull ArrayList<NavigationItemAsset> oldNavigationItemAssets) {
        super(context);
        // The caller's list becomes the baseline for the first comparison.
        mData.navigationItemAssets = oldNavigationItemAssets;

        Debug.v();
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        Debug.v();

        // Forced on every start, so ownership changes show up whenever the screen starts loading.
        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Load in the navigation group asset for the home screen
        BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "home");
        // If the group is not found, Data is returned unchanged and refreshViews keeps its
        // previous value, which is false on the first load.
        Debug.v("navigationGroupAsset: %s", navigationGroupAsset);

        // Load the nav items
        if (navigationGroupAsset != null) {
            // Get the hidden nav items
            List<Integer> hiddenNavigationItemsIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
            // Ids from both sources go into one list, which is passed to the item query.
            hiddenNavigationItemsIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));

            // Get all of the nav items
            ArrayList<NavigationItemAsset> newNavigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(
                    context,
                    navigationGroupAsset.getId(),
                    hiddenNavigationItemsIds,
                    "progress"
            );

            // Set a flag to determine if the views need to be refreshed
            int oldAssetsSize = mData.navigationItemAssets.size();
            int newAssetsSize = newNavigationItemAssets.size();
            // A size difference alone sets the flag. For example, 5 old items and 6 new items give
            // true without comparing any items.
            mData.refreshViews = oldAssetsSize != newAssetsSize;
            if (!mData.refreshViews) {
                // With equal sizes, items are compared by position, so a reorder also counts as a
                // change. The purchased flag is compared as well as equals. For example, the same
                // items where item 3 became purchased give true.
                for (int i = 0; i < oldAssetsSize; i++) {
                    NavigationItemAsset oldAsset = mData.navigationItemAssets.get(i);
                    NavigationItemAsset newAsset = newNavigationItemAssets.get(i);
                    if (!oldAsset.equals(newAsset) || (oldAsset.isPurchased() != newAsset.isPurchased())) {
                        mData.refreshViews = true;
                        break;
                    }
                }
            }

            // Update the assets
            mData.navigationItemAssets = newNavigationItemAssets;
        }

        Debug.v("refreshViews: %b", mData.refreshViews);
        // The same object is returned on every load. The list is replaced only when the group was
        // found.
        return mData;
    }
}
