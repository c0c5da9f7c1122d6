package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the navigation items of the navigation group a home screen section points to. The subtext
 * counts the items the user owns.
 */
public class HomeSectionNavigationGroupLoader extends HomeSectionBaseLoader {

    public HomeSectionNavigationGroupLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(final SectionLoaderData sectionLoaderData) {
        Debug.v();

        Context context = getContext();

        // Navigation items hidden by A/B tests and by the user's tier.
        List<Integer> hiddenNavigationItemsIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
        hiddenNavigationItemsIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));

        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(
                context,
                mNavigationItemAsset.getResourceId(),
                hiddenNavigationItemsIds);

        int purchasedCount = 0;
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            if (navigationItemAsset.isPurchased()) {
                purchasedCount++;
            }
            sectionLoaderData.items.add(navigationItemAsset);
        }

        int totalCount = navigationItemAssets.size();
        if (totalCount > 0) {
            sectionLoaderData.subtext = Utils.getStatusText(context,
                    context.getString(R.string.item),
                    context.getString(R.string.items),
                    purchasedCount,
                    totalCount).toString();
        }

        Debug.v("items: %d, purchased: %d", totalCount, purchasedCount);
        return sectionLoaderData;
    }
}
