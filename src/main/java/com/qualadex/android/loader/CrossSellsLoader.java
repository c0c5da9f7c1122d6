package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads the cross sells (other apps promoted by this app) stored with the app record.
 */
public class CrossSellsLoader extends AsyncTaskLoader<ArrayList<CrossSellAsset>> {
    // ============================================================
    // Members
    // ============================================================
    private ArrayList<CrossSellAsset> mCrossSellAssets;

    // ============================================================
    // Constructors
    // ============================================================
    public CrossSellsLoader(@NonNull Context context) {
        super(context);

        Debug.v();
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mCrossSellAssets == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public ArrayList<CrossSellAsset> loadInBackground() {
        Debug.v();

        ArrayList<CrossSellAsset> crossSellAssets = new ArrayList<>();

        Cursor cursor = getContext().getContentResolver().query(DatabaseContract.CrossSells.CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                crossSellAssets.add(new CrossSellAsset(cursor));
            }
            cursor.close();
        }

        Debug.v("crossSells: %d", crossSellAssets.size());
        mCrossSellAssets = crossSellAssets;
        return crossSellAssets;
    }
}
