package com.qualadex.android.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * Pager adapter of the pager activities: one page (fragment) per asset, with the tab title,
 * icon and layout of each page.
 */
public interface NavigationAdapter {

    /**
     * @return the assets shown, one per page.
     */
    @NonNull
    ArrayList<? extends Asset> getAssets();

    /**
     * @return the number of pages.
     */
    int getCount();

    /**
     * @param position the page.
     * @return the fragment of the page.
     */
    Fragment getItem(int position);

    /**
     * @param position the page.
     * @param selected whether the page's tab is selected.
     * @return the tab icon of the page, or null.
     */
    @Nullable
    Drawable getPageDrawable(int position, boolean selected);

    /**
     * @param position the page.
     * @param selected whether the page's tab is selected (some titles add a count or change).
     * @return the tab title of the page.
     */
    CharSequence getPageTitle(int position, boolean selected);

    /**
     * @return the layout of a tab, or 0 for the default tab view.
     */
    @LayoutRes
    int getTabCustomView();

    /**
     * @param totalAssets  the number of pages.
     * @param currentIndex the current page.
     * @return true when there is a page after the current one.
     */
    boolean hasNext(int totalAssets, int currentIndex);

    /**
     * @param currentIndex the current page.
     * @return true when there is a page before the current one.
     */
    boolean hasPrevious(int currentIndex);

    /**
     * Replaces the assets shown and refreshes the pages.
     *
     * @param assets the new assets, one per page.
     */
    void setAssets(@NonNull ArrayList<? extends Asset> assets);
}
