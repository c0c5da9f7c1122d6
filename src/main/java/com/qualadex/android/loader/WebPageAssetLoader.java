package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Loads a single {@link WebPageAsset} by id.
 */
public class WebPageAssetLoader extends AsyncTaskLoader<WebPageAsset> {
    // ============================================================
    // Members
    // ============================================================
    private String mWebPageId;
    private WebPageAsset mWebPageAsset;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context   the context
     * @param webPageId id of the web page to load
     */
    public WebPageAssetLoader(@NonNull Context context, @NonNull String webPageId) {
        super(context);

        Debug.v("webPageId: %s", webPageId);

        mWebPageId = webPageId;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mWebPageAsset == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public WebPageAsset loadInBackground() {
        Debug.v();

        Cursor cursor = getContext().getContentResolver().query(DatabaseContract.WebPages.buildWebPageUri(mWebPageId),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mWebPageAsset = new WebPageAsset(cursor);
            }
            cursor.close();
        }

        Debug.v("webPageAsset: %s", mWebPageAsset);
        return mWebPageAsset;
    }
}
