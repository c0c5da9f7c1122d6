/*
 * Supplies one search results page per entry in the inherited getAssets list. Each entry is
 * treated as a NavigationItemAsset, which both builds the page's SearchResultsFragment and gives
 * the tab its name.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.SearchResultsFragment;
import com.qualadex.android.model.NavigationItemAsset;

public class SearchPagerAdapter extends BasePagerAdapter {

    public SearchPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
    }

    @Override
    public Fragment getItem(int position) {
        Debug.v(position);
        // A new fragment is created on every call, and an entry of any other type makes this cast
        // throw.
        NavigationItemAsset searchItem = (NavigationItemAsset) getAssets().get(position);
        SearchResultsFragment fragment = SearchResultsFragment.newInstance(searchItem);
        Debug.v("fragment: %s", fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position, boolean highlight) {
        // The same cast applies here, so the title is the entry's name.
        return ((NavigationItemAsset) getAssets().get(position)).getName();
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view;
    }
}
