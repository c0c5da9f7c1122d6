/*
 * Loads one deck together with its cards for the navigation item passed in the loader arguments,
 * rerunning on every start.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class CardsLoader extends AsyncTaskLoader<DeckAsset> {

    /**
     * This stays null when no arguments were given or they hold no item under the key, and
     * loadInBackground then returns null without querying.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public CardsLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);

        Debug.v("args: %s", args);

        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    protected void onStartLoading() {
        Debug.v();
        forceLoad();
    }

    @Nullable
    @Override
    public DeckAsset loadInBackground() {
        Debug.v();

        DeckAsset deckAsset = null;

        if (mNavigationItemAsset != null) {
            deckAsset = AssetHelper.loadDeckAsset(getContext(), mNavigationItemAsset.getResourceId());
            Debug.v("deckAsset: %s", deckAsset);
            if (deckAsset != null) {
                // Cards are fetched by the deck's own id, not by the navigation item's resource
                // id, and only once the deck was found.
                deckAsset.setCards(AssetHelper.loadCardAssets(getContext(), deckAsset.getId()));
            }
        }
        return deckAsset;
    }
}
