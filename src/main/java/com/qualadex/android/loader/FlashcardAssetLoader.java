/*
 * Loads one flashcard on a background thread for a given navigation item, flashcard id and
 * category id. When the item's destination is a user quiz, the category id passed in is first used
 * to look up the user quiz, and that quiz's own category id is used instead. The loaded flashcard
 * is kept in mFlashcardAsset, so a restart does not load it again.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

public class FlashcardAssetLoader extends AsyncTaskLoader<FlashcardAsset> {
    // ============================================================
    // Members
    // ============================================================
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Cached result. It stays null until the first load and is checked in onStartLoading.
     */
    private FlashcardAsset mFlashcardAsset;
    private int mFlashcardId;
    private int mCategoryId;
    /**
     * Passed through unchanged to AssetHelper.loadFlashcard.
     */
    private boolean mJoinState;

    // ============================================================
    // Constructor
    // ============================================================

    public FlashcardAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int flashcardId, int categoryId, boolean joinState) {
        super(context);

        Debug.v("flashcardId: %s, categoryId: %s, joinState: %b", flashcardId, categoryId, joinState);

        this.mNavigationItemAsset = navigationItemAsset;
        this.mFlashcardId = flashcardId;
        this.mCategoryId = categoryId;
        this.mJoinState = joinState;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mFlashcardAsset == null) {
            forceLoad();
        }
    }

    @Override
    public FlashcardAsset loadInBackground() {
        Debug.v();

        Context context = getContext();
        // A local copy, so mCategoryId keeps the value passed in and every load maps from that
        // same id.
        int categoryId = mCategoryId;

        // If the active user quiz is being accessed, we need to map its id to the categoryId.
        boolean userQuiz = NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination());
        Debug.v("isUserQuiz: %b", userQuiz);
        if (userQuiz) {
            UserQuizAsset userQuizAsset = AssetHelper.loadUserQuiz(context.getContentResolver(), mCategoryId);
            // If no user quiz matches that id, the original value is used as the category id.
            if (userQuizAsset != null) {
                categoryId = userQuizAsset.getCategoryId();
            }
        }

        // The user quiz flag is passed along. The last argument is true only when the destination
        // is exactly "internal_learning_module_asset".
        mFlashcardAsset = AssetHelper.loadFlashcard(context,
                mFlashcardId,
                categoryId,
                mJoinState,
                userQuiz,
                "internal_learning_module_asset".equals(mNavigationItemAsset.getNavigationDestination()));

        return mFlashcardAsset;
    }
}
