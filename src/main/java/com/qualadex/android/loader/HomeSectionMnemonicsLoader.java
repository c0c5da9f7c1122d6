/*
 * Builds the home-screen item list for one category type's mnemonics, splitting them by purchase
 * state. loadSectionData looks up the category type from the section's navigation item and reads
 * purchase data once. It then queries the category-mnemonic content URI and turns each row into a
 * navigation item: a viewer item when the mnemonic's category is purchased, an upgrade item when
 * it is only available, and nothing otherwise. When at least one item was produced, setupItemData
 * fills the section summary from the counts, and every item receives the same array of purchased
 * mnemonic ids.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.common.primitives.Ints;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the mnemonics for a category type. Returns items based on upgrade status.
 */

public class HomeSectionMnemonicsLoader extends HomeSectionBaseLoader {

    public HomeSectionMnemonicsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(final SectionLoaderData sectionLoaderData) {
        Debug.v();
        Context context = getContext();
        // Load the category type.
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(), mNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryTypeAsset);
        // If we have a valid category type perform additional loading.
        if (categoryTypeAsset != null) {
            int purchasedCount = 0;
            int remainingCount = 0;
            // Get the Purchase Data
            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
            // Create an Array to Store Purchased Mnemonic Ids
            List<Integer> purchasedMnemonicIds = new ArrayList<>();
            // Load the mnemonics for the category type.
            String selection = "category_type_id=?";
            String[] selectionArgs = new String[] {
                    String.valueOf(categoryTypeAsset.getId())
            };
            // Rows come ordered by mnemonic number, with ties broken by title ignoring case, so
            // both the items and the purchased id array follow that order.
            String sortOrder = "mnemonics.number, mnemonics.title COLLATE NOCASE";
            Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoriesMnemonics.CONTENT_URI, MnemonicAsset.PROJECTION_FTS, selection, selectionArgs, sortOrder);
            // A null cursor leaves both counts at zero, so no summary and no id array are set.
            if (cursor != null) {
                NavigationItemAsset navigationItemAsset;
                while (cursor.moveToNext()) {
                    MnemonicAsset mnemonicAsset = new MnemonicAsset(cursor);
                    // Reset on every row so a mnemonic whose category is neither purchased nor
                    // available adds no item and counts in neither total.
                    navigationItemAsset = null;
                    // If purchased add a resource Id navigation item, otherwise if available add an upgrade navigation item.
                    if (purchaseData.purchasedCategoryIds.contains(mnemonicAsset.getCategoryId())) {
                        navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setNavigationDestination("internal_mnemonic_viewpager");
                        navigationItemAsset.setResourceId(mnemonicAsset.getId());
                        navigationItemAsset.setPurchased(true);
                        // Add the Purchased Mnemonic Id
                        purchasedMnemonicIds.add(mnemonicAsset.getId());
                        purchasedCount++;
                    } else if (purchaseData.availableCategoryIds.contains(mnemonicAsset.getCategoryId())) {
                        navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setNavigationDestination("upgrade");
                        Bundle extraBundle = navigationItemAsset.getExtraBundle();
                        // The upgrade source string embeds this mnemonic's id through the format
                        // resource.
                        String sourceType = context.getString(R.string.property_upgrade_screen_source_home_screen_mnemonic_x, mnemonicAsset.getId());
                        extraBundle.putString(context.getString(R.string.property_source_type), sourceType);
                        navigationItemAsset.setPurchased(false);
                        remainingCount++;
                    }
                    if (navigationItemAsset != null) {
                        navigationItemAsset.setName(mnemonicAsset.getTitle());
                        sectionLoaderData.items.add(navigationItemAsset);
                    }
                }
                cursor.close();
            }
            // Example: 3 purchased rows and 2 available rows give totalCount 5, split 3 and 2;
            // rows in neither list are not counted.
            int totalCount = purchasedCount + remainingCount;
            // If valid counts set the extra string.
            if (totalCount > 0) {
                setupItemData(mNavigationItemAsset, categoryTypeAsset, totalCount, purchasedCount, remainingCount, true, false, false);
                sectionLoaderData.subtext = mNavigationItemAsset.getExtraString();
                // Set the Extra Data with the Purchased Mnemonic Ids
                for (Asset asset : sectionLoaderData.items) {
                    ((NavigationItemAsset)asset).setExtraInts(Ints.toArray(purchasedMnemonicIds));
                }
            }
        }
        return sectionLoaderData;
    }
}
