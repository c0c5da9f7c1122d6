package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads the learning modules of a category type or of a set of categories, marking the ones the
 * user owns.
 */
public class LearningModuleListLoader extends AsyncTaskLoader<ArrayList<LearningModuleAsset>> {
    // ============================================================
    // Members
    // ============================================================
    private NavigationItemAsset mNavigationItemAsset;
    private ArrayList<LearningModuleAsset> mLearningModuleAssets;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context             the context
     * @param navigationItemAsset item whose resource id is a category type and whose extra ints
     *                            are category ids
     */
    public LearningModuleListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        Debug.v("navigationItem: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public ArrayList<LearningModuleAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();

        int[] categoryIds = mNavigationItemAsset.getExtraInts();
        ArrayList<LearningModuleAsset> learningModuleAssets = AssetHelper.loadLearningModuleAssets(
                context.getContentResolver(),
                mNavigationItemAsset.getResourceId(),
                (categoryIds != null) ? categoryIds : new int[0]);

        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseLearningModuleData(context);
        for (LearningModuleAsset learningModuleAsset : learningModuleAssets) {
            learningModuleAsset.setOwned(purchaseData.purchasedLearningModuleIds.contains(learningModuleAsset.getId()));
        }

        Debug.v("learningModules: %d", learningModuleAssets.size());
        mLearningModuleAssets = learningModuleAssets;
        return learningModuleAssets;
    }
}
