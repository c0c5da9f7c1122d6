package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseHelper.Tables;

import java.util.ArrayList;

/**
 * Loads the interactive case studies (groupings) of a category type, marking the ones the user owns.
 */
public class InteractiveCaseStudyListLoader extends AsyncTaskLoader<ArrayList<GroupingAsset>> {
    // ============================================================
    // Constants
    // ============================================================
    private static final String INTERACTIVE_CASE_STUDIES = "interactive_case_studies";

    // ============================================================
    // Members
    // ============================================================
    private NavigationItemAsset mNavigationItemAsset;
    private ArrayList<GroupingAsset> mGroupingAssets;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context             the context
     * @param navigationItemAsset item whose resource id is the category type of the case studies
     */
    public InteractiveCaseStudyListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        Debug.v("navigationItem: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mGroupingAssets == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public ArrayList<GroupingAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();
        ArrayList<GroupingAsset> groupingAssets = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(
                buildInteractiveCaseStudiesUri(String.valueOf(mNavigationItemAsset.getResourceId())),
                GroupingAsset.PROJECTION_CATEGORIES,
                null,
                null,
                "groupings.name COLLATE NOCASE");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                groupingAssets.add(new GroupingAsset(cursor));
            }
            cursor.close();
        }

        // A case study is owned through the category it belongs to.
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
        for (GroupingAsset groupingAsset : groupingAssets) {
            groupingAsset.setPurchased(purchaseData.purchasedCategoryIds.contains(groupingAsset.getCategoryId()));
        }

        Debug.v("caseStudies: %d", groupingAssets.size());
        mGroupingAssets = groupingAssets;
        return groupingAssets;
    }

    // ============================================================
    // Helpers
    // ============================================================

    /**
     * @param categoryTypeId id of a category type
     * @return product_associations/interactive_case_studies/category_types/{id}: the case study
     * groupings of the categories of that type
     */
    @NonNull
    private static Uri buildInteractiveCaseStudiesUri(@NonNull String categoryTypeId) {
        return DatabaseContract.ProductAssociations.CONTENT_URI.buildUpon()
                .appendPath(INTERACTIVE_CASE_STUDIES)
                .appendPath(Tables.CATEGORY_TYPES)
                .appendPath(categoryTypeId)
                .build();
    }
}
