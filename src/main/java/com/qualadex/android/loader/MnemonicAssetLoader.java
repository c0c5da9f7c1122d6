package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.MnemonicAsset;

/**
 * Loads a single {@link MnemonicAsset} by id.
 */
public class MnemonicAssetLoader extends AsyncTaskLoader<MnemonicAsset> {
    // ============================================================
    // Members
    // ============================================================
    private String mMnemonicId;
    private MnemonicAsset mMnemonicAsset;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context    the context
     * @param mnemonicId id of the mnemonic to load
     */
    public MnemonicAssetLoader(@NonNull Context context, @NonNull String mnemonicId) {
        super(context);

        Debug.v("mnemonicId: %s", mnemonicId);

        mMnemonicId = mnemonicId;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mMnemonicAsset == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public MnemonicAsset loadInBackground() {
        Debug.v();

        mMnemonicAsset = AssetHelper.loadMnemonic(getContext().getContentResolver(), mMnemonicId);
        Debug.v("mnemonicAsset: %s", mMnemonicAsset);

        return mMnemonicAsset;
    }
}
