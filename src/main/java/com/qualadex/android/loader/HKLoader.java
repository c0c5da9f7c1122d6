/*
 * Resolves an attachment's SDK metadata on a background thread. loadInBackground returns null when
 * there is no attachment or its id is 0. It then starts HKHelper setup and polls until the SDK
 * reports that it is initialized. It also returns null when the SDK is unavailable, the stored
 * attachment cannot be read, or the metadata has an empty content id. Only a non-null result is
 * kept in mHKData, so a later start loads again after any null outcome.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;

public class HKLoader extends AsyncTaskLoader<HKData> {
    // ============================================================
    // Members
    // ============================================================
    private AttachmentAsset mAttachmentAsset;
    /**
     * Set only after a non-empty content id is found. While it is null, onStartLoading forces a
     * load.
     */
    private HKData mHKData;

    // ============================================================
    // Constructors
    // ============================================================

    public HKLoader(@NonNull Context context, @Nullable AttachmentAsset attachmentAsset) {
        super(context);

        mAttachmentAsset = attachmentAsset;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        Debug.v();

        if (mHKData == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public HKData loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Early exit if we don't have an attachment asset
        if (mAttachmentAsset == null || mAttachmentAsset.getId() == 0) {
            return null;
        }

        // Setup is started on the shared HKHelper instance before the loop below polls that same
        // instance.
        HKHelper.getInstance().setup(context);

        // Wait for HumanKit to initialize
        while (!HKHelper.getInstance().isHKInitialized()) {
            Debug.v("Waiting for SDK to initialize");

            try {
                // Polls every 100 ms with no upper bound on the wait. An interrupt is swallowed
                // and polling continues.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Ignore
            }
        }

        // Being initialized does not imply being available, so availability is checked separately.
        if (!HKHelper.getInstance().isHKAvailable()) {
            Debug.v("Humankit is not available");
            return null;
        }

        // Load the attachment
        AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(context.getContentResolver(), mAttachmentAsset.getId());
        Debug.v("attachmentAsset: %s", attachmentAsset);
        if (attachmentAsset == null) {
            return null;
        }

        // Extract the HumanKit meta data
        HKData hKData = attachmentAsset.getContentMetaAsHumankit();
        Debug.v("hKData: %s", hKData);
        // A null or empty content id is treated as having no data to show.
        if (TextUtils.isEmpty(hKData.getContentId())) {
            return null;
        }

        // Cached only on success, so any earlier null return leaves the field null.
        mHKData = hKData;

        return mHKData;
    }
}
