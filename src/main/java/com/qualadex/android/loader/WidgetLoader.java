package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the navigation items of a dashboard widget's navigation group, with their ownership and,
 * optionally, the number of purchased and total assets behind each item.
 * <p>
 * Subclasses that load their items differently override {@link #onLoadInBackground()}.
 */
public class WidgetLoader extends AsyncTaskLoader<WidgetLoader.Data> {
    // ============================================================
    // Classes
    // ============================================================
    /**
     * Result of a widget loader.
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
    /** Data kept between loads, used to find out whether the views need a refresh. */
    protected Data mData = new Data();

    private int mNavigationGroupId;
    private boolean mIncludeCounts;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context           the context
     * @param navigationGroupId id of the navigation group whose items are loaded
     * @param includeCounts     true to count the purchased and total assets of each item
     */
    public WidgetLoader(@NonNull Context context, int navigationGroupId, boolean includeCounts) {
        super(context);

        Debug.v("navigationGroupId: %d, includeCounts: %b", navigationGroupId, includeCounts);

        mNavigationGroupId = navigationGroupId;
        mIncludeCounts = includeCounts;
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

        return onLoadInBackground();
    }

    // ============================================================
    // Protected
    // ============================================================

    /**
     * Loads the data of the widget on the loader's background thread.
     *
     * @return the loaded {@link Data}
     */
    @Nullable
    protected Data onLoadInBackground() {
        Debug.v();

        Context context = getContext();

        // Navigation items hidden by A/B tests and by the user's tier.
        List<Integer> hiddenNavigationItemsIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
        hiddenNavigationItemsIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));

        ArrayList<NavigationItemAsset> newNavigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(
                context,
                mNavigationGroupId,
                hiddenNavigationItemsIds);

        if (mIncludeCounts) {
            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
            for (NavigationItemAsset navigationItemAsset : newNavigationItemAssets) {
                loadAssetCounts(context, navigationItemAsset, purchaseData);
            }
        }

        mData.refreshViews = hasChanged(mData.navigationItemAssets, newNavigationItemAssets);
        mData.navigationItemAssets = newNavigationItemAssets;

        Debug.v("refreshViews: %b", mData.refreshViews);
        return mData;
    }

    // ============================================================
    // Package helpers
    // ============================================================

    /**
     * Compares two lists of navigation items, including ownership and asset counts.
     *
     * @param oldNavigationItemAssets items of the previous load
     * @param newNavigationItemAssets items of this load
     * @return true if the views showing the items need to be refreshed
     */
    static boolean hasChanged(@Nullable ArrayList<NavigationItemAsset> oldNavigationItemAssets,
                              @NonNull ArrayList<NavigationItemAsset> newNavigationItemAssets) {
        if (oldNavigationItemAssets == null || oldNavigationItemAssets.size() != newNavigationItemAssets.size()) {
            return true;
        }
        for (int i = 0; i < newNavigationItemAssets.size(); i++) {
            NavigationItemAsset oldAsset = oldNavigationItemAssets.get(i);
            NavigationItemAsset newAsset = newNavigationItemAssets.get(i);
            if (!oldAsset.equals(newAsset)
                    || oldAsset.isPurchased() != newAsset.isPurchased()
                    || oldAsset.getPurchasedAssetsCount() != newAsset.getPurchasedAssetsCount()
                    || oldAsset.getTotalAssetsCount() != newAsset.getTotalAssetsCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the number of purchased and total assets behind a navigation item. Items pointing to a
     * category type count the content of that type's categories; any other item counts as one asset.
     *
     * @param context             the context
     * @param navigationItemAsset the item to update
     * @param purchaseData        purchase data of the active user
     */
    static void loadAssetCounts(@NonNull Context context,
                                @NonNull NavigationItemAsset navigationItemAsset,
                                @NonNull PurchaseOrderHelper.Data purchaseData) {
        Uri modelUri = getCountUri(navigationItemAsset.getNavigationDestination());
        if (modelUri == null) {
            navigationItemAsset.setAssetCounts(navigationItemAsset.isPurchased() ? 1 : 0, 1);
        } else {
            String selection = null;
            if (navigationItemAsset.getResourceId() != 0) {
                selection = "categories.category_type_id=" + navigationItemAsset.getResourceId();
            }
            int totalCount = CategoriesLoader.getCategoryInfo(context, modelUri, selection);

            int purchasedCount = 0;
            if (navigationItemAsset.isPurchased() && !purchaseData.purchasedCategoryIds.isEmpty()) {
                String purchasedSelection = "categories.id IN(" + TextUtils.join(",", purchaseData.purchasedCategoryIds) + ")";
                if (selection != null) {
                    purchasedSelection = selection + " AND " + purchasedSelection;
                }
                purchasedCount = CategoriesLoader.getCategoryInfo(context, modelUri, purchasedSelection);
            }
            navigationItemAsset.setAssetCounts(purchasedCount, totalCount);
        }
        Debug.v("navigationItem: %s, purchased: %d, total: %d", navigationItemAsset.getName(),
                navigationItemAsset.getPurchasedAssetsCount(), navigationItemAsset.getTotalAssetsCount());
    }

    /**
     * @param navigationDestination a navigation destination
     * @return the URI listing the content counted for that destination, or null when the
     * destination is not a collection of categorized content
     */
    @Nullable
    private static Uri getCountUri(@Nullable String navigationDestination) {
        if (navigationDestination == null) {
            return null;
        }
        switch (navigationDestination) {
            case "flashcard_categories":
            case "flashcards":
            case "terminology":
            case "term_categories":
            case "quiz_categories":
            case "quizzes":
                return DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
            case "attachment_categories":
            case "attachments":
                return DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
            case "topic_categories":
            case "topics":
                return DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
            case "learning_module_categories":
            case "learning_modules":
                return DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES;
            case "mnemonic_categories":
            case "mnemonics":
                return DatabaseContract.CategoriesMnemonics.CONTENT_URI;
            case "web_page_categories":
            case "web_pages":
                return DatabaseContract.CategoriesWebPages.CONTENT_URI;
            default:
                return null;
        }
    }
}
