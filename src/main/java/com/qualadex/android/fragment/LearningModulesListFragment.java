/*
 * Shows a vertical list of learning modules for one navigation item. newInstance packs the
 * navigation item into the arguments, onCreate builds the adapter, onCreateView attaches that
 * adapter to a RecyclerView, and onActivityCreated starts the module loader. The loader's result
 * is pushed straight into the same adapter instance, so the list fills in when loading ends with
 * no separate view update. The toolbar title falls back to a generic label when the item has no
 * name.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.LearningModulesAdapter;
import com.qualadex.android.loader.LearningModuleListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class LearningModulesListFragment extends BaseFragment {

    /* Loaders */
    private static final int LOADER_MODULES = 185;

    /* Adapter */
    private LearningModulesAdapter mLearningModulesAdapter;

    public static LearningModulesListFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset) {
        final LearningModulesListFragment learningModulesListFragment = new LearningModulesListFragment();
        final Bundle args = new Bundle();
        // Stored in the arguments bundle so the navigation item survives fragment recreation by
        // the framework.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        learningModulesListFragment.setArguments(args);

        return learningModulesListFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView and before any load result, so both the RecyclerView
        // setup and onLoadFinished refer to the same non-null adapter.
        mLearningModulesAdapter = new LearningModulesAdapter(mContext);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with this id after a configuration change and
        // redelivers its last result instead of loading again.
        mLoaderManager.initLoader(LOADER_MODULES, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        if (id == LOADER_MODULES) {
            return new LearningModuleListLoader(mContext, mNavigationItemAsset);
        } else {
            return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        if (loader.getId() == LOADER_MODULES) {
            // Unchecked cast: the result is assumed to be the ArrayList produced by
            // LearningModuleListLoader; the adapter replaces its contents with it.
            mLearningModulesAdapter.updateData((ArrayList) data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Inflate layout
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // Setup Recycler view
        final RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        // Vertical and not reversed, so the first module is at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mLearningModulesAdapter);

        return mView;
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public void updateView(final int loaderId) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the Toolbar title
        setToolbarTitle(TextUtils.isEmpty(mNavigationItemAsset.getName()) ? getString(R.string.learning_modules) : mNavigationItemAsset.getName());
    }
    
}
