/*
 * Shows the cards of a deck as a vertical list with dividers. The adapter is created empty in
 * onCreate and attached to the RecyclerView in onCreateView. onActivityCreated then starts a
 * CardsLoader with the fragment arguments, and when the loader delivers a DeckAsset the adapter is
 * given that data. Loader ids other than LOADER_CARDS are passed to the base class in both loader
 * callbacks.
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
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.loader.CardsLoader;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

public class CardsListFragment extends BaseFragment {

    private static final int LOADER_CARDS = 100;

    private CardsAdapter mCardsAdapter;

    public static CardsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        CardsListFragment fragment = new CardsListFragment();
        // This argument bundle is the one later handed to CardsLoader in onActivityCreated.
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();
        Bundle arguments = getArguments();
        // initLoader reuses an existing loader with this id, so a recreated view is given the
        // earlier result instead of starting a new load.
        mLoaderManager.initLoader(LOADER_CARDS, arguments, this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Created before any view with no data, so the same adapter survives view recreation; it
        // is filled in onLoadFinished.
        mCardsAdapter = new CardsAdapter(mContext, null, null, null);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Debug.v();
        if (id == LOADER_CARDS) {
            return new CardsLoader(mContext, bundle);
        } else {
            return super.onCreateLoader(id, bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mCardsAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();
        int id = loader.getId();
        if (id == LOADER_CARDS) {
            // A result that is not a DeckAsset, null included, is ignored and the list keeps its
            // current contents.
            if (data instanceof DeckAsset) {
                mCardsAdapter.updateData((DeckAsset) data);
            }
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
        // The title is set on every resume, so it is restored after returning from another screen.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int arg) {
    }
}
