/*
 * Loads either exam or study strategy assets in the background, chosen by a navigation item's
 * destination, and keeps the list so later starts do not reload it.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class StrategyAssetsLoader extends AsyncTaskLoader<ArrayList<? extends BaseAsset>> {

    private NavigationItemAsset mNavigationItemAsset;

    /**
     * Cached result; it stays null when the destination matches neither case, so each start then
     * loads again.
     */
    private ArrayList<? extends BaseAsset> mStrategyAssets;

    public StrategyAssetsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mStrategyAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<? extends BaseAsset> loadInBackground() {
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // A destination other than the two cases leaves the previous value, which is null on the
        // first run, and a null destination throws NullPointerException from the String switch.
        switch (navigationDestination) {
            case "exam_strategies":
                mStrategyAssets = AssetHelper.loadExamStrategies(getContext().getContentResolver());
                break;
            case "study_strategies":
                mStrategyAssets = AssetHelper.loadStudyStrategies(getContext().getContentResolver());
                break;
        }

        return mStrategyAssets;
    }
}
