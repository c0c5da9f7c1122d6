package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Loads a single exam or study strategy by id, depending on the navigation destination.
 */
public class StrategyAssetLoader extends AsyncTaskLoader<BaseAsset> {
    // ============================================================
    // Members
    // ============================================================
    private NavigationItemAsset mNavigationItemAsset;
    private String mStrategyId;
    private BaseAsset mStrategyAsset;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context             the context
     * @param navigationItemAsset item telling whether exam or study strategies are shown
     * @param strategyId          id of the strategy to load
     */
    public StrategyAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull String strategyId) {
        super(context);

        Debug.v("strategyId: %s", strategyId);

        mNavigationItemAsset = navigationItemAsset;
        mStrategyId = strategyId;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mStrategyAsset == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public BaseAsset loadInBackground() {
        Debug.v();

        ArrayList<? extends BaseAsset> strategyAssets = null;
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isExamStrategy(navigationDestination)) {
            strategyAssets = AssetHelper.loadExamStrategies(getContext().getContentResolver());
        } else if (NavigationDestination.isStudyStrategy(navigationDestination)) {
            strategyAssets = AssetHelper.loadStudyStrategies(getContext().getContentResolver());
        }

        if (strategyAssets != null) {
            for (BaseAsset strategyAsset : strategyAssets) {
                if (String.valueOf(strategyAsset.getId()).equals(mStrategyId)) {
                    mStrategyAsset = strategyAsset;
                    break;
                }
            }
        }

        Debug.v("strategyAsset: %s", mStrategyAsset);
        return mStrategyAsset;
    }
}
