/*
 * Lists the navigation items of one group. The group id comes from the arguments, a
 * NavigationItemLoader fetches the items through the fragment's loader manager, and the results
 * refresh a NavigationItemAdapter shown in a vertical RecyclerView. Subclasses can change the
 * layout through getLayoutViewId and reuse setupBundle in their own factories.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationItemAdapter;
import com.qualadex.android.loader.NavigationItemLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class NavigationFragment extends BaseFragment {
    /**
     * This id only needs to be unique among this fragment's loaders. onCreateLoader and
     * onLoadFinished switch on it and pass every other id to the base class.
     */
    private static final int LOADER_NAVIGATION_ITEMS = 345;
    private static final String ARGS_NAVIGATION_GROUP_ID = "args_navigation_group_id";
    protected NavigationItemAdapter mAdapter;

    /**
     * Stays 0 when no arguments were set. onCreateLoader passes it to the loader, so it has to be
     * read in onCreate before initLoader runs.
     */
    private int mNavigationGroupId;

    /**
     * Whatever layout is returned must contain a view with id recycler_view, because onCreateView
     * looks it up.
     */
    @LayoutRes
    protected int getLayoutViewId() {
        return R.layout.fragment_recycler_view;
    }

    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        Debug.v();

        NavigationFragment fragment = new NavigationFragment();
        setupBundle(fragment, navigationItemAsset, navigationGroupId);
        return fragment;
    }

    protected static void setupBundle(Fragment fragment, NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(ARGS_NAVIGATION_GROUP_ID, navigationGroupId);
        fragment.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mNavigationGroupId = args.getInt(ARGS_NAVIGATION_GROUP_ID);
        }

        Debug.v("Navigation Group Id: %s", mNavigationGroupId);

        // The adapter is created in onCreate rather than onCreateView, so one adapter and its
        // items outlive a destroyed and recreated view.
        mAdapter = new NavigationItemAdapter(mContext, mFragmentManager);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(getLayoutViewId(), container, false);

        RecyclerView mRecyclerView = mView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id and redelivers its last result, so a
        // recreated view is refilled without a new load.
        mLoaderManager.initLoader(LOADER_NAVIGATION_ITEMS, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_NAVIGATION_ITEMS:
                return new NavigationItemLoader(mContext, mNavigationGroupId);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        setToolbarTitle(getToolbarTitle());
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_NAVIGATION_ITEMS:
                if (data != null) {
                    NavigationItemLoader.Data result = (NavigationItemLoader.Data) data;
                    // The adapter changes only when the loader sets refreshViews. A null result or
                    // a false flag leaves the current items in place.
                    if (result.refreshViews) {
                        mAdapter.refreshAdapter(result.navigationItemAssets);
                    }
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Nullable
    @Override
    public String getToolbarTitle() {
        Debug.v();
        return mNavigationItemAsset.getName();
    }

    @Override
    public void onClick(View view) {
        // OVERRIDE THIS METHOD
    }

    @Override
    public void updateView(int event) {
        // OVERRIDE THIS METHOD
    }
}
