/*
 * Shows a vertical, divided list of interactive case studies for a navigation item, with the data
 * coming from a loader. The adapter is built in onCreate so onCreateView can attach it to the list
 * before any data arrives. onActivityCreated then starts the loader with this fragment as
 * callbacks, and onLoadFinished hands the loaded list to the adapter. The toolbar shows the item's
 * name on each resume.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.InteractiveCaseStudyListAdapter;
import com.qualadex.android.loader.InteractiveCaseStudyListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class InteractiveCaseStudyListFragment extends BaseFragment {

    /**
     * Loader id that routes both onCreateLoader and onLoadFinished; other ids fall through to the
     * base class.
     */
    private static final int LOADER_CASE_STUDIES = 100;

    private InteractiveCaseStudyListAdapter mInteractiveCaseStudyListAdapter;

    /**
     * Stores the navigation item under key_navigation_item_asset; the loader later receives
     * mNavigationItemAsset.
     */
    public static InteractiveCaseStudyListFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        InteractiveCaseStudyListFragment fragment = new InteractiveCaseStudyListFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItem);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Debug.v();

        // initLoader reuses an existing loader with this id, so a recreated view gets the last
        // result instead of starting a new load.
        mLoaderManager.initLoader(LOADER_CASE_STUDIES, null, this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        mInteractiveCaseStudyListAdapter = new InteractiveCaseStudyListAdapter(mContext);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Debug.v();

        if (id == LOADER_CASE_STUDIES) {
            // The loader is given the whole navigation item to load from.
            return new InteractiveCaseStudyListLoader(mContext, mNavigationItemAsset);
        }

        return super.onCreateLoader(id, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = layoutInflater.inflate(R.layout.fragment_recycler_view, container, false);

        // Setup recycler view
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // The adapter lives as long as the fragment, so data already delivered stays in the list
        // when the view is recreated.
        recyclerView.setAdapter(mInteractiveCaseStudyListAdapter);

        return mView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        int id = loader.getId();

        if (id == LOADER_CASE_STUDIES) {
            // The raw cast assumes this loader delivers an ArrayList; the unchecked warning is
            // suppressed for it.
            mInteractiveCaseStudyListAdapter.updateData((ArrayList) data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();

        // The title comes from the navigation item's name on each resume.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int selectedFont) {
    }

}
