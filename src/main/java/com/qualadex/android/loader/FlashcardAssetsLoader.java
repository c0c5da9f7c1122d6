package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;

/**
 * Loads the flashcards of a category, each with its answers, images and rationale's assets, joined with the user's
 * flashcard states.
 */
public class FlashcardAssetsLoader extends AsyncTaskLoader<ArrayList<FlashcardAsset>> {
    // ============================================================
    // Members
    // ============================================================
    private int mCategoryId;
    private ArrayList<FlashcardAsset> mFlashcardAssets;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context    the context
     * @param categoryId id of the category whose flashcards are loaded
     */
    public FlashcardAssetsLoader(@NonNull Context context, int categoryId) {
        super(context);

        Debug.v("categoryId: %d", categoryId);

        mCategoryId = categoryId;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mFlashcardAssets == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public ArrayList<FlashcardAsset> loadInBackground() {
        Debug.v();

        // the review shows each card's back: each card is loaded whole, with its answers, as the quiz shows it
        mFlashcardAssets = new ArrayList<>();
        for (FlashcardAsset flashcardAsset : AssetHelper.loadFlashcards(getContext(), mCategoryId, false)) {
            FlashcardAsset reviewed = AssetHelper.loadFlashcard(getContext(), flashcardAsset.getId(), mCategoryId, true, false, false);
            // its back marks the answers chosen, as kept in its state
            Utils.restoreAnswerSelectionFromState(reviewed);
            mFlashcardAssets.add(reviewed);
        }
        Debug.v("flashcards: %d", mFlashcardAssets.size());

        return mFlashcardAssets;
    }
}
