package com.qualadex.android;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Implemented by a screen listing navigation items, to be told which item the user picked.
 */
public interface NavigationItemsCallback {

    /**
     * Called when the user selects a navigation item of the list.
     *
     * @param navigationItemAsset the selected item.
     */
    void onNavigationItemSelected(@NonNull NavigationItemAsset navigationItemAsset);
}
