/*
 * Lists mnemonics for a navigation item, either from a list handed in through the arguments or by
 * loading them for each of the item's category ids, with an optional search box that filters the
 * adapter as the user types. The base class builds the adapter through the overridden
 * setupAdapter, and this class then fills it in onCreate and casts it wherever it needs
 * mnemonic-specific calls. The search query is saved with the instance state and put back into the
 * search view when the view is recreated.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CategoriesMnemonicItemAdapter;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class CategoriesMnemonicsFragment extends CategoriesFragment
        implements SearchView.OnQueryTextListener {

    /**
     * Public keys let callers supply a ready-made mnemonic list or hide the search bar through the
     * arguments bundle.
     */
    public static final String ARGS_MNEMONIC_LIST = "args_mnemonic_list";
    public static final String ARGS_SHOW_SEARCH_BAR = "args_show_search_bar";
    private static final String ARGS_SEARCH_QUERY = "args_search_query";
    private static final String ARGS_SHOW_AS_LIST = "args_show_as_list";

    /**
     * Default matches the fallback used when reading the argument, so a missing key also shows the
     * search bar.
     */
    private boolean mShowSearchBar = true;

    @Override
    protected CategoriesMnemonicItemAdapter setupAdapter() {
        // Unlike the base adapter, this one is built without a filter state.
        return new CategoriesMnemonicItemAdapter(mContext, mFragmentManager, mNavigationItemAsset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already called setupAdapter, so mAdapter exists here and the casts
        // below hold as long as setupAdapter returns this adapter type.
        super.onCreate(savedInstanceState);

        Debug.v();

        // Load arguments passed in to fragment
        Bundle args = getArguments();
        if (args != null) {
            mShowSearchBar = args.getBoolean(ARGS_SHOW_SEARCH_BAR, true);
            boolean showAsList = args.getBoolean(ARGS_SHOW_AS_LIST);
            ((CategoriesMnemonicItemAdapter) mAdapter).setShowAsList(showAsList);

            // Determine how we want to handle the mnemonics
            // Either we have been passed through a list of mnemonics or we load them directly ourselves
            ArrayList mnemonics = args.getParcelableArrayList(ARGS_MNEMONIC_LIST);
            // With no list in the arguments, mnemonics are loaded for each category id in the
            // item's extra ints and appended in that order.
            if (mnemonics == null) {
                mnemonics = new ArrayList<>();
                for (int categoryId : mNavigationItemAsset.getExtraInts()) {
                    mnemonics.addAll(AssetHelper.loadMnemonics(mContext.getContentResolver(), String.valueOf(categoryId)));
                }
            }

            // Load into adapter
            if (mnemonics.size() > 0) {
                ((CategoriesMnemonicItemAdapter) mAdapter).setMnemonicsList(mnemonics);
            } else {
                ((CategoriesMnemonicItemAdapter) mAdapter).setSearchQuery(null);
            }

        }

    }

    /**
     * Relies on the base class to inflate mView and attach the adapter before the search view is
     * looked up inside mView.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Setup search functionality
        if (mShowSearchBar) {
            final SearchView searchView = mView.findViewById(R.id.search);
            searchView.setOnQueryTextListener(this);
            searchView.setVisibility(View.VISIBLE);

            // Restore search query
            if (savedInstanceState != null) {
                String query = savedInstanceState.getString(ARGS_SEARCH_QUERY);
                if (!TextUtils.isEmpty(query)) {
                    // Passing false only fills in the text without submitting it.
                    searchView.setQuery(query, false);
                }
            }
        }

        return mView;

    }

    // --------------------
    // Fragment Factories
    // --------------------

    public static CategoriesMnemonicsFragment newInstance(@NonNull NavigationItemAsset item, boolean showAsList) {

        // Infer title from item
        String title = item.getName();

        // Return new instance
        return CategoriesMnemonicsFragment.newInstance(item, title, showAsList, true);

    }

    public static CategoriesMnemonicsFragment newInstance(@NonNull NavigationItemAsset item, @NonNull String title, boolean showAsList, boolean showSearchBar) {

        Debug.v();

        CategoriesMnemonicsFragment fragment = new CategoriesMnemonicsFragment();
        // The parent category is never displayed here, and a null filter state is stored.
        CategoriesFragment.setupInstance(item, fragment, null, title, false /*displayParentCategory*/);

        // The bundle is the one setupInstance just attached, so the extra keys join the shared
        // ones.
        Bundle args = fragment.getArguments();
        args.putBoolean(ARGS_SHOW_AS_LIST, showAsList);
        args.putBoolean(ARGS_SHOW_SEARCH_BAR, showSearchBar);

        return fragment;

    }

    // --------------------
    // Lifecycle
    // --------------------

    @Override
    public void onResume() {

        super.onResume();

        Debug.v();

        // Store the title in the navigation item's extra string
        mNavigationItemAsset.setExtraString(mTitle);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Save search query
        outState.putString(ARGS_SEARCH_QUERY, ((CategoriesMnemonicItemAdapter) mAdapter).getSearchQuery());

        super.onSaveInstanceState(outState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Dismiss keyboard
                Utils.hideKeyboard(mContext, null);
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    // --------------------
    // Search Implementation
    // --------------------

    @Override
    public boolean onQueryTextSubmit(String query) {

        Debug.v("Submitted query: %s", query);

        // Returning false leaves the default submit behavior to the SearchView; filtering already
        // happens as the text changes.
        return false;

    }

    @Override
    public boolean onQueryTextChange(String query) {

        Debug.v("Changed query: %s", query);

        // Null is ignored, but an empty string is passed on and reaches the adapter's search
        // query.
        if (query != null) {
            ((CategoriesMnemonicItemAdapter) mAdapter).setSearchQuery(query);
        }

        return false;

    }

}
