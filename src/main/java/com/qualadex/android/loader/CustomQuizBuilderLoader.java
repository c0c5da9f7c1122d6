/*
 * Loads, off the main thread, the top-level categories of a category type together with their
 * direct children, for use in building a custom quiz. The type comes from the navigation item's
 * resource id or, when that is 0, from the flashcard navigation items. Children are loaded for
 * each parent into subcategoryInfos, then the list is sorted with purchase data. The result is
 * stored, so onStartLoading starts no second load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;

public class CustomQuizBuilderLoader extends AsyncTaskLoader<ArrayList<CategoryInfo>> {
    private NavigationItemAsset mNavigationItemAsset;
    private ArrayList<CategoryInfo> mCategoryInfos;

    public CustomQuizBuilderLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }


    @Override
    protected void onStartLoading() {
        // Loads only while loadInBackground has not yet stored a list.
        if (mCategoryInfos == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<CategoryInfo> loadInBackground() {
        Debug.v();

        Context context = getContext();

        PurchaseOrderHelper.Data purchaseOrderLinkData = PurchaseOrderHelper.getPurchaseCategoryData(context);

        HashSet<Integer> categoryTypeIds = new HashSet<>();
        // Add the primary category type that the categories belong to.
        if (mNavigationItemAsset.getResourceId() != 0) {
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
        } else {
            // Without a resource id, the types of the flashcard_categories and flashcards
            // navigation items are used.
            for (NavigationItemAsset navigationItemAsset : AssetHelper.loadNavigationItems(context.getContentResolver(),
                    new String[]{"flashcard_categories", "flashcards"})) {
                categoryTypeIds.add(navigationItemAsset.getResourceId());
            }
        }

        Debug.v("categoryTypeIds: %s", categoryTypeIds);

        // Load the top-level (parent) categories.
        ArrayList<CategoryInfo> parentCategoryInfos = new ArrayList<>(
                AssetHelper.loadCategories(context.getContentResolver(),
                        categoryTypeIds, "0", null, null, false, false, false));

        Debug.v("parentCategoryAssets: %s", parentCategoryInfos.size());

        // Add the child categories by loading from the database.
        for (CategoryInfo parentCategoryInfo : parentCategoryInfos) {
            // The top-level entries are those loaded with parent id "0"; each now gets its direct
            // children by id, with no search text, purchase filter or stats, so only one level is
            // loaded.
            parentCategoryInfo.subcategoryInfos.addAll(AssetHelper.loadCategories(context.getContentResolver(),
                    categoryTypeIds, String.valueOf(parentCategoryInfo.getId()),
                    null, null, false, false, false));
            Debug.v("childCategoryAssets: %s", parentCategoryInfo.subcategoryInfos.size());
        }

        // The purchase data fetched at the start is used only here, to order the parents.
        PurchaseOrderHelper.sortCategoryInfosAddSections(parentCategoryInfos, purchaseOrderLinkData, null, false, true);

        mCategoryInfos = parentCategoryInfos;

        return parentCategoryInfos;
    }
}
