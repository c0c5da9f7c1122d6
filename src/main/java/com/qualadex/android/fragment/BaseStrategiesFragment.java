package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.R;
import com.qualadex.android.loader.StrategyAssetLoader;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * A base class which is responsible for loading a strategy asset
 * and displaying its content inside the view created by
 * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
 */
@SuppressWarnings("unused")
public abstract class BaseStrategiesFragment extends BasePagerLoaderFragment {
    // Content
    protected ContentSmartView mContent;

    // Loader Id
    private static final int STRATEGY_LOADER = 150;

    /**
     * The loader is started once the activity exists. Ids other than STRATEGY_LOADER are passed to
     * the parent, so 150 must not clash with the parent's ids.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prepare the loader
        mLoaderManager.initLoader(STRATEGY_LOADER, null, this);
    }

    /**
     * The strategy loader takes the asset id, so mAsset must already be set from the arguments.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Other loaders are handled by the parent
        if (id != STRATEGY_LOADER) {
            return super.onCreateLoader(id, args);
        }

        // Return new loader for the strategy asset
        return new StrategyAssetLoader(mContext, mNavigationItemAsset, String.valueOf(mAsset.getId()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the root element
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_strategy, container, false);

        // Retrieve all the views
        mContent = mView.findViewById(R.id.content);

        Button lbl_flip = mView.findViewById(R.id.lbl_flip);
        lbl_flip.setOnClickListener(this);

        ImageButton btn_previous = mView.findViewById(R.id.btn_previous);
        btn_previous.setOnClickListener(this);

        View btn_next = mView.findViewById(R.id.btn_next);
        // The separate next arrow is always hidden; forward navigation goes through the flip
        // label.
        btn_next.setVisibility(View.INVISIBLE);

        // Check if should hide navigation
        if (!bHasPrevious) {
            btn_previous.setVisibility(View.INVISIBLE);
        }

        // Set button text
        lbl_flip.setText(bHasNext ? R.string.next : R.string.done);
        // updateView gets 0 before any data and STRATEGY_LOADER once the loader has delivered.
        updateView(0);
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Other loaders are handled by the parent
        if (loader.getId() != STRATEGY_LOADER) {
            super.onLoadFinished(loader, data);
            return;
        }
        // Extract asset details
        String destination = mNavigationItemAsset.getNavigationDestination();
        // The cast follows the destination and throws if the data type differs. Other destinations
        // keep the current mAsset, but the view is still updated.
        if (NavigationDestination.isExamStrategy(destination)) {
            mAsset = (ExamStrategyAsset) data;
        } else if (NavigationDestination.isStudyStrategy(destination)) {
            mAsset = (StudyStrategyAsset) data;
        }
        // Update the view with the new data
        updateView(STRATEGY_LOADER);
    }


}
