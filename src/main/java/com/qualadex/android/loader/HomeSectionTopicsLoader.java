/*
 * Builds the home-screen item list for one category type's topics. loadSectionData looks up the
 * category type from the section's navigation item and loads its topics with the current purchase
 * data. It maps each topic to either a topic item, carrying the topic itself and its category id,
 * or an upgrade item tagged with a source string. Unlike the mnemonics loader, every loaded topic
 * produces an item, and the counts then feed setupItemData to set the section subtext.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.List;

/**
 * Loads the topics for a category type. Returns items based on upgrade status.
 */

public class HomeSectionTopicsLoader extends HomeSectionBaseLoader {

    public HomeSectionTopicsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(final SectionLoaderData sectionLoaderData) {
        Debug.v();
        Context context = getContext();
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(), mNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryTypeAsset);
        if (categoryTypeAsset != null) {
            int purchasedCount = 0;
            int remainingCount = 0;
            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
            // Purchase data is passed to the topic query; the branch below relies only on each
            // topic's isPurchased flag.
            List<TopicAsset> topicAssets = AssetHelper.loadTopicsForCategoryTypeId(context, categoryTypeAsset.getId(), purchaseData);
            for (TopicAsset topicAsset : topicAssets) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                int categoryId = topicAsset.getCategoryId();
                if (topicAsset.isPurchased()) {
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.setResourceId(topicAsset.getId());
                    navigationItemAsset.setExtraParcelable(topicAsset);
                    navigationItemAsset.setPurchased(true);
                    // The topic's category id travels with the item as a one-element int array.
                    navigationItemAsset.setExtraInts(new int[]{categoryId});
                    purchasedCount++;
                } else {
                    navigationItemAsset.setNavigationDestination("upgrade");
                    Bundle extraBundle = navigationItemAsset.getExtraBundle();
                    String sourceType = context.getString(R.string.property_upgrade_screen_source_home_screen_topic_x, topicAsset.getId());
                    extraBundle.putString(context.getString(R.string.property_source_type), sourceType);
                    navigationItemAsset.setPurchased(false);
                    remainingCount++;
                }
                navigationItemAsset.setName(topicAsset.getTitle());
                sectionLoaderData.items.add(navigationItemAsset);
            }
            // Each topic lands in exactly one branch, so totalCount equals the number of topics
            // loaded; an empty list skips the summary.
            int totalCount = purchasedCount + remainingCount;
            if (totalCount > 0) {
                setupItemData(mNavigationItemAsset, categoryTypeAsset, totalCount, purchasedCount, remainingCount, true, false, false);
                sectionLoaderData.subtext = mNavigationItemAsset.getExtraString();
            }
        }
        return sectionLoaderData;
    }
}
