/*
 * Builds one navigation item per user quiz returned by AssetHelper.loadUserQuizzesWithStates, each
 * with a status line, on a background thread. The constructor stores a parent navigation item. Its
 * purchased flag decides, for every quiz, whether the item opens a quiz screen or leads to
 * "upgrade". For each quiz, two content provider queries over FlashcardStates count the correct
 * answers and sum the time for the quiz's category. QuizUtils.getQuizStatusText turns those
 * numbers and the category state into the status text. No result is kept in a field, so each start
 * runs a full load.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

public class CustomQuizLoader extends AsyncTaskLoader<ArrayList<NavigationItemAsset>> {
    // ============================================================
    // Members
    // ============================================================
    private NavigationItemAsset mNavigationItemAsset;

    // ============================================================
    // Constructors
    // ============================================================
    public CustomQuizLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        Debug.v();

        mNavigationItemAsset = navigationItemAsset;
    }

    // ============================================================
    // Helpers
    // ============================================================
    private int getCorrectAnswerCount(int categoryId) {
        // Returns 0 when the query gives a null cursor or no row. The count(*) projection yields a
        // single aggregate row, which is read from column 0. Only rows of this category whose
        // correct column equals "1" are counted.
        int correctAnswerCount = 0;

        Cursor correctAnswersCursor = getContext().getContentResolver().query(DatabaseContract.FlashcardStates.CONTENT_URI,
                new String[]{"count(*)"},
                "category_id=? AND correct=?",
                new String[]{String.valueOf(categoryId), "1"},
                null);
        if (correctAnswersCursor != null) {
            if (correctAnswersCursor.moveToFirst()) {
                correctAnswerCount = correctAnswersCursor.getInt(0);
            }
            // Closed inside the null check, so the cursor is released whether or not a row was
            // read.
            correctAnswersCursor.close();
        }

        return correctAnswerCount;
    }

    /**
     * Sums time_in_seconds over every state row of the category, correct or not. Returns 0 for a
     * null cursor or an empty result.
     */
    private int getTotalTime(int categoryId) {
        int totalTime = 0;

        Cursor timeCursor = getContext().getContentResolver().query(DatabaseContract.FlashcardStates.CONTENT_URI,
                new String[]{"sum(time_in_seconds)"},
                "category_id=?",
                new String[]{String.valueOf(categoryId)},
                null);
        if (timeCursor != null) {
            if (timeCursor.moveToFirst()) {
                totalTime = timeCursor.getInt(0);
            }
            timeCursor.close();
        }

        return totalTime;
    }


    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        // Forced on every start, because nothing is cached and the counts may have changed since
        // the last load.
        forceLoad();
    }

    @Override
    public ArrayList<NavigationItemAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        // Read once before the loop, so the same flag applies to every quiz in the list.
        boolean isPurchased = mNavigationItemAsset.isPurchased();

        // Iterate over the user quiz assets, creating nav assets for each
        for (UserQuizAsset userQuizAsset : AssetHelper.loadUserQuizzesWithStates(context, true)) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setId(userQuizAsset.getId());
            navigationItemAsset.setName(userQuizAsset.getQuizName());

            // Only purchased items carry the category id and flashcard ids the quiz screen needs.
            // Unpurchased items get just the "upgrade" destination. The status text below is built
            // in both cases.
            if (isPurchased) {
                navigationItemAsset.setPurchased(true);
                // A quiz flagged to review after finishing uses the quiz-style destination;
                // otherwise it uses the questions-style destination.
                navigationItemAsset.setNavigationDestination(userQuizAsset.isReviewAfterFinish() ? "internal_user_quiz_item_quiz_style" : "internal_user_quiz_item_questions_style");
                navigationItemAsset.setResourceId(userQuizAsset.getCategoryId());
                navigationItemAsset.setExtraInts(userQuizAsset.getFlashcardIds());
            } else {
                navigationItemAsset.setPurchased(false);
                navigationItemAsset.setNavigationDestination("upgrade");
            }

            // Two queries run per quiz, keyed by the quiz's category id rather than its own id, so
            // the cost grows with the number of quizzes.
            int correctAnswerCount = getCorrectAnswerCount(userQuizAsset.getCategoryId());
            int totalTime = getTotalTime(userQuizAsset.getCategoryId());
            // The question total is the length of the flashcard id array. For example, 20
            // flashcards, 15 correct answers and 600 seconds are passed as 20, 15 and 600.
            String extraString = QuizUtils.getQuizStatusText(
                    context,
                    userQuizAsset.getCategoryStateStatusId(),
                    userQuizAsset.getCategoryStateNumber(),
                    userQuizAsset.getFlashcardIds().length,
                    correctAnswerCount,
                    totalTime
            );
            navigationItemAsset.setExtraString(extraString);

            navigationItemAssets.add(navigationItemAsset);
        }

        return navigationItemAssets;
    }
}
