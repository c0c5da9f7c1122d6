package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static entry points for starting, resuming, restarting and reviewing a quiz. Every path that
 * opens a fragment casts the context to Activity, so callers must pass an Activity.
 */
public class QuizUtils {
    /**
     * Loads or creates the category state and gathers the flashcards once. It then picks a path
     * from the stored status: a dialog when in progress or completed, otherwise a new session
     * straight away.
     */
    public static void checkForQuizStart(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int categoryId) {
        Debug.v("categoryId: %d", categoryId);

        CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), categoryId);
        // With no stored state a fresh one is created, so the status checks below never see null.
        if (categoryState == null) {
            categoryState = AssetHelper.createCategoryState(context, categoryId, false);
        }

        // Get the list of Flashcards to be used for the Quiz
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        switch (navigationItemAsset.getNavigationDestination()) {
            // Both user quiz styles take their cards from the user quiz. If it cannot be loaded,
            // the list stays empty and the session starts with zero cards.
            case "internal_user_quiz_item_quiz_style":
            case "internal_user_quiz_item_questions_style":
                UserQuizAsset userQuizAsset = AssetHelper.loadUserQuizWithFlashcards(context, navigationItemAsset.getId(), false);
                if (userQuizAsset != null) {
                    flashcardAssets.addAll(userQuizAsset.getFlashcardAssets());
                }
                break;
            // Any other destination uses every flashcard of the category.
            default:
                flashcardAssets.addAll(AssetHelper.loadFlashcards(context, categoryId, false));
                break;
        }

        if (CategoryStatus.getInstance(context).inProgress == categoryState.getCategoryStatusId()) {
            // Quiz is in progress, prompt user to continue where they left off or start over
            Debug.v("IN_PROGRESS");
            // categoryState is reassigned above, so it is not effectively final and the lambdas
            // need this final copy.
            final CategoryState fCategoryState = categoryState;
            new AlertDialog.Builder(context)
                    .setMessage(R.string.continue_or_start_over)
                    .setPositiveButton(R.string.choice_continue, (dialog, id) -> {
                        continueQuizSession(context, navigationItemAsset, fCategoryState, flashcardAssets);
                        dialog.dismiss();
                    })
                    .setNeutralButton(R.string.choice_start_over, (dialog, id) -> {
                        restartedQuizSession(context, navigationItemAsset, fCategoryState, flashcardAssets);
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss())
                    .create().show();
        } else if (CategoryStatus.getInstance(context).completed == categoryState.getCategoryStatusId()) {
            Debug.v("COMPLETED");
            // Show dialog, use can choose to start over or review questions and answers
            final CategoryState fCategoryState = categoryState;
            new AlertDialog.Builder(context)
                    .setMessage(R.string.start_over)
                    .setPositiveButton(R.string.choice_start_over, (dialog, id) -> {
                        restartedQuizSession(context, navigationItemAsset, fCategoryState, flashcardAssets);
                        dialog.dismiss();
                    })
                    .setNeutralButton(R.string.review, (dialog, id) -> {
                        reviewQuizSession(context, navigationItemAsset, fCategoryState);
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss())
                    .create().show();
        } else {
            // Any status other than in progress or completed, including not started, skips the
            // dialog and resets the quiz.
            startNewQuizSession(context, navigationItemAsset, categoryState, flashcardAssets);
        }
    }


    /**
     * Restarts an in progress quiz session at the index where the user left off.
     *
     * @param context             The context.
     * @param navigationItemAsset The navigation item asset for the category.
     * @param categoryState       The category state.
     * @param flashcardAssets     The flashcard assets for the category.
     */
    private static void continueQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryState categoryState, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();

        // User quizzes report the quiz name; category quizzes report the category id.
        final HashMap<String, String> analyticsProperties = new HashMap<>();

        // Analytics tracking
        if (NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination())) {
            analyticsProperties.put(context.getString(R.string.property_name_of_quiz), navigationItemAsset.getName());
            Analytics.getInstance().trackEvent(R.string.event_continued_custom_quiz, analyticsProperties);
        } else {
            analyticsProperties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));
            Analytics.getInstance().trackEvent(R.string.event_continued_quiz, analyticsProperties);
        }

        // Get the index used for starting the Flashcard
        int index = categoryState.getNumber();

        // Prepare the progress meter
        final ProgressMeterData progressMeterData = new ProgressMeterData(context, flashcardAssets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(context).unanswered, null);
        // The stored number becomes the resume position. The list is then reordered so answered
        // cards come first. Reordering keeps the size, so the meter total set here stays right.
        progressMeterData.setIndex(index);

        // This will show the finished Questions at the beginning of the list
        flashcardAssets = orderFinishedFirst(flashcardAssets);

        // Start the quiz at the index where the user left off
        FragmentFactory.setFragment(((Activity) context), navigationItemAsset, flashcardAssets, progressMeterData);
    }


    /**
     * Gets the status of the quiz.
     * For example: "In Progress - 23 of 100 completed" or "Not started" or "SCORE - 88%   TIME - 1m 30s"
     *
     * @param context        The context.
     * @param categoryStatus The category status.
     * @param index          The index of the quiz.
     * @param numCompleted   The count of number completed for category.
     * @param numCorrect     The count of number correct for category.
     * @param timeSpent      The amount of time spent answering Questions for the category.
     *
     * @return A string to be used for the quiz status.
     */
    @NonNull
    public static String getQuizStatusText(@NonNull Context context, int categoryStatus, int index, int numCompleted, int numCorrect, long timeSpent) {
        // Stays empty when no branch matches, for example completed with nothing answered, or an
        // unknown status id.
        String quizStatus = "";
        // A status of 0 is treated as not started, as is the not started id.
        if (categoryStatus == 0 ||
                categoryStatus == CategoryStatus.getInstance(context).notStarted) {
            quizStatus = context.getString(R.string.not_started);
        } else if (categoryStatus == CategoryStatus.getInstance(context).completed && numCompleted > 0) {
            // The numCompleted > 0 test keeps the score from dividing by zero.
            Debug.v("time: %d", timeSpent);
            
            // Format time spent.
            final long seconds = timeSpent % 60;
            // timeSpent is split as seconds: 5430 gives 1h 30m 30s.
            final long minutes = (timeSpent % 3600) / 60;
            final long hours = timeSpent / 3600;
            // Hours are left out under one hour, e.g. "SCORE - 88%   TIME - 1m 30s". The score
            // rounds to the nearest percent, so 22 of 25 gives 88.
            if (hours == 0) {
                quizStatus = Utils.format("%s - %d%%   %s - %dm %ds", context.getString(R.string.score).toUpperCase(), Math.round((numCorrect * 100.0f) / numCompleted), context.getString(R.string.time).toUpperCase(), minutes, seconds);
            } else {
                quizStatus = Utils.format("%s - %d%%   %s - %dh %dm %ds", context.getString(R.string.score).toUpperCase(), Math.round((numCorrect * 100.0f) / numCompleted), context.getString(R.string.time).toUpperCase(), hours, minutes, seconds);
            }
        } else if (categoryStatus == CategoryStatus.getInstance(context).inProgress) {
            // Reads as "<in progress> - index <of> numCompleted <completed>", with the index
            // first.
            quizStatus = Utils.format("%s - %d %s %d %s", context.getString(R.string.in_progress), index, context.getString(R.string.of), numCompleted, context.getString(R.string.completed));
        }
        return quizStatus;
    }


    /**
     * Orders the finished Questions to the beginning of the list so that the user will see them first.
     * We use this to restart a Quiz at the index the user left off on.
     *
     * @param flashcardAssets The list of flashcard assets.
     *
     * @return The re-ordered list of flashcard assets.
     */
    private static ArrayList<FlashcardAsset> orderFinishedFirst(@NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        // Stable partition: answered cards (getCorrect() not null) move to the front in their
        // original order, and the rest follow in theirs. Each answered card is inserted at count.
        // Each unanswered one goes at i, which always equals the current size, so it appends.
        // Example: U1 A1 U2 A2 becomes A1 A2 U1 U2. A new list is returned and the input is left
        // as is; empty gives empty.
        Debug.v(flashcardAssets.size());

        // Order the finished Questions first so that the user will see them
        ArrayList<FlashcardAsset> orderedFlashcardAssets = new ArrayList<>();
        int count = 0;
        for (int i = 0, max = flashcardAssets.size(); i < max; i++) {
            FlashcardAsset flashcardAsset = flashcardAssets.get(i);
            if (flashcardAsset.getCorrect() != null) {
                orderedFlashcardAssets.add(count++, flashcardAsset);
            } else {
                orderedFlashcardAssets.add(i, flashcardAsset);
            }
        }

        return orderedFlashcardAssets;
    }


    /**
     * Resets the quiz for the category id.
     * This will reset any previous answers to allow the user to start the Quiz over.
     *
     * @param context         The context.
     * @param categoryState   The category state.
     * @param flashcardAssets The flashcard assets for the category.
     */
    private static void resetQuiz(@NonNull Context context, @NonNull CategoryState categoryState, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();

        // Reset category state
        final long startTime = System.currentTimeMillis();
        // The state is reset first and then marked in progress, so a later checkForQuizStart
        // offers continue instead of a fresh start.
        AssetHelper.resetCategoryState(context, categoryState, true);
        AssetHelper.updateCategoryState(context, categoryState, CategoryStatus.getInstance(context).inProgress, null, null);

        // Reset flashcards
        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            // Every card gets the same startTime, taken once before the loop.
            AssetHelper.resetFlashcardState(context, flashcardAsset, true, true, startTime);
        }
    }


    /**
     * Restarts the quiz from the beginning.
     *
     * @param context             The context.
     * @param navigationItemAsset The navigation item asset for the category.
     * @param categoryState       The category state.
     * @param flashcardAssets     The flashcard assets for the category.
     */
    private static void restartedQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryState categoryState, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();

        // Analytics tracking
        final HashMap<String, String> analyticsProperties = new HashMap<>();
        // Always records the category id, even for user quizzes. startNewQuizSession then records
        // its own started event, so one restart yields two events.
        analyticsProperties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));
        Analytics.getInstance().trackEvent(R.string.event_restarted_quiz, analyticsProperties);

        // Start a new quiz session
        startNewQuizSession(context, navigationItemAsset, categoryState, flashcardAssets);
    }


    /**
     * Starts the review of a quiz session.
     *
     * @param context       The context.
     * @param navigationItemAsset The navigationItemAsset.
     * @param categoryState The category state.
     */
    private static void reviewQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryState categoryState) {
        Debug.v("category: %d, navigationItemAsset: %s", categoryState.getCategoryId(), navigationItemAsset);

        // Build a review asset from the calling asset
        NavigationItemAsset callingAsset = new NavigationItemAsset();
        // A new asset is built so the caller's asset keeps its destination. Only id, name and
        // resource id are copied, and the destination switches to the matching review screen. No
        // flashcards are passed.
        callingAsset.setId(navigationItemAsset.getId());
        callingAsset.setName(navigationItemAsset.getName());
        callingAsset.setNavigationDestination(NavigationDestination.isUserQuiz(navigationItemAsset.getNavigationDestination()) ? "internal_custom_quiz_review" : "internal_quiz_review");
        callingAsset.setResourceId(navigationItemAsset.getResourceId());

        // Start the QuizReviewFragment
        FragmentFactory.setFragment(((Activity) context), callingAsset);
    }


    /**
     * Starts a new quiz session for the category id.
     * This will reset any previous answers and start the Quiz over from question 1.
     *
     * @param context             The context.
     * @param navigationItemAsset The navigation item asset for the category.
     * @param categoryState       The category state.
     * @param flashcardAssets     The flashcard assets for the category.
     */
    private static void startNewQuizSession(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryState categoryState, @NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();

        // Analytics tracking
        final HashMap<String, String> analyticsProperties = new HashMap<>();
        analyticsProperties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));
        Analytics.getInstance().trackEvent(R.string.event_started_quiz, analyticsProperties);

        // Start the quiz at first question
        flashcardAssets = Utils.randomizeFlashcards(context, flashcardAssets);
        // Reset runs on the randomized list, the same cards that are handed to the fragment.
        resetQuiz(context, categoryState, flashcardAssets);

        // Prepare the progress meter
        final ProgressMeterData progressMeterData = new ProgressMeterData(context, flashcardAssets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(context).unanswered, null);
        // No index is set here, unlike a continued session.
        FragmentFactory.setFragment(((Activity) context), navigationItemAsset, flashcardAssets, progressMeterData);
    }
}
