package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CertificationAsset;

/**
 * Loads a single {@link CertificationAsset} by id.
 */
public class CertificationLoader extends AsyncTaskLoader<CertificationAsset> {
    // ============================================================
    // Members
    // ============================================================
    private int mCertificationId;
    private CertificationAsset mCertificationAsset;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context         the context
     * @param certificationId id of the certification to load
     */
    public CertificationLoader(@NonNull Context context, int certificationId) {
        super(context);

        Debug.v("certificationId: %d", certificationId);

        mCertificationId = certificationId;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mCertificationAsset == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public CertificationAsset loadInBackground() {
        Debug.v();

        mCertificationAsset = AssetHelper.loadCertification(getContext().getContentResolver(), mCertificationId);
        Debug.v("certificationAsset: %s", mCertificationAsset);

        return mCertificationAsset;
    }
}
