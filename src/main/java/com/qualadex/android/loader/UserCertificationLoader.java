package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.UserCertificationAsset;

/**
 * Loads one of the user's certifications, with its certification, state and available questions.
 */
public class UserCertificationLoader extends AsyncTaskLoader<UserCertificationAsset> {
    // ============================================================
    // Members
    // ============================================================
    private int mUserCertificationId;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context             the context
     * @param userCertificationId id of the user certification to load
     */
    public UserCertificationLoader(@NonNull Context context, int userCertificationId) {
        super(context);

        Debug.v("userCertificationId: %d", userCertificationId);

        mUserCertificationId = userCertificationId;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        Debug.v();

        forceLoad();
    }

    @Nullable
    @Override
    public UserCertificationAsset loadInBackground() {
        Debug.v();

        UserCertificationAsset result = null;
        for (UserCertificationAsset userCertificationAsset : AssetHelper.loadUserCertifications(getContext(), true, true)) {
            if (userCertificationAsset.getId() == mUserCertificationId) {
                result = userCertificationAsset;
                break;
            }
        }

        Debug.v("userCertification: %s", result);
        return result;
    }
}
