package com.qualadex.android.loader;

import android.content.Context;
import android.database.MatrixCursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;

/**
 * Loads the review of a custom (user) quiz: its answered flashcards and the performance stats
 * shown above them.
 */
public class CustomQuizReviewLoader extends AsyncTaskLoader<CustomQuizReviewLoader.LoaderData> {
    // ============================================================
    // Classes
    // ============================================================
    /**
     * Result of the loader.
     */
    public static class LoaderData {
        /** Holds a single category info named after the quiz, and the quiz's totals. */
        public CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();
        /** The flashcards of the quiz, with their states. */
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
    }

    // ============================================================
    // Members
    // ============================================================
    private NavigationItemAsset mNavigationItemAsset;
    private LoaderData mLoaderData;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context             the context
     * @param navigationItemAsset review item; its id is the user quiz id
     */
    public CustomQuizReviewLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        Debug.v("navigationItem: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mLoaderData == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public LoaderData loadInBackground() {
        Debug.v();

        LoaderData loaderData = new LoaderData();

        UserQuizAsset userQuizAsset = AssetHelper.loadUserQuizWithFlashcards(getContext(), mNavigationItemAsset.getId(), false);
        Debug.v("userQuiz: %s", userQuizAsset);
        if (userQuizAsset != null) {
            CategoryInfoHolder categoryInfoHolder = loaderData.categoryInfoHolder;

            for (FlashcardAsset quizFlashcard : userQuizAsset.getFlashcardAssets()) {
                // the review shows the card's back: the card whole, with its answers, as the quiz shows it
                FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(getContext(), quizFlashcard.getId(),
                        quizFlashcard.getCategoryId(), true, true, false);
                if (flashcardAsset == null) {
                    continue;
                }
                Utils.restoreAnswerSelectionFromState(flashcardAsset);
                loaderData.flashcardAssets.add(flashcardAsset);

                FlashcardState flashcardState = flashcardAsset.getFlashcardState();
                Boolean correct = (flashcardState != null) ? flashcardState.getCorrect() : null;
                if (correct == null) {
                    continue;
                }
                categoryInfoHolder.allTime += flashcardState.getTimeInSeconds();
                if (correct) {
                    categoryInfoHolder.allCorrectTotal++;
                } else {
                    categoryInfoHolder.allIncorrectTotal++;
                }
            }

            // The quiz has no category of its own: describe it by its name.
            MatrixCursor cursor = new MatrixCursor(new String[]{"id", "name", "parent_category_id"});
            cursor.addRow(new Object[]{userQuizAsset.getCategoryId(), userQuizAsset.getQuizName(), 0});
            cursor.moveToFirst();
            CategoryInfo categoryInfo = new CategoryInfo(cursor);
            cursor.close();
            categoryInfo.correct = categoryInfoHolder.allCorrectTotal;
            categoryInfo.incorrect = categoryInfoHolder.allIncorrectTotal;
            categoryInfo.time = categoryInfoHolder.allTime;
            // the quiz keeps its streak in its own state, as it was answered
            CategoryState categoryState = AssetHelper.loadCategoryState(getContext().getContentResolver(),
                    userQuizAsset.getCategoryId());
            categoryInfo.longestStreak = (categoryState != null) ? categoryState.getLongestStreak() : 0;
            categoryInfoHolder.categoryInfoList.add(categoryInfo);
        }

        Debug.v("flashcards: %d", loaderData.flashcardAssets.size());
        mLoaderData = loaderData;
        return loaderData;
    }
}
