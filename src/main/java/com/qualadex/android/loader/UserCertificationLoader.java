package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.UserCertificationAsset;

import java.util.ArrayList;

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
                setupProgress(result);
                break;
            }
        }

        Debug.v("userCertification: %s", result);
        return result;
    }

    // ============================================================
    // Package helpers
    // ============================================================

    /**
     * Works out the progress of a user certification from the questions delivered to the user and
     * the user's answers: the answered and the still available (unanswered) questions, the credits
     * earned and the state (1 not started, 2 in progress, 3 earned).
     *
     * @param userCertificationAsset a user certification loaded with its certification and questions
     */
    static void setupProgress(@NonNull UserCertificationAsset userCertificationAsset) {
        ArrayList<CertificationFlashcardAsset> availableQuestions = new ArrayList<>();
        int answeredQuestions = 0;
        int correctAnswers = 0;

        ArrayList<CertificationFlashcardAsset> questionsDelivered = userCertificationAsset.getQuestionsDelivered();
        if (questionsDelivered != null) {
            for (CertificationFlashcardAsset question : questionsDelivered) {
                Boolean correct = question.getCorrect();
                if (correct == null) {
                    availableQuestions.add(question);
                } else {
                    answeredQuestions++;
                    if (correct) {
                        correctAnswers++;
                    }
                }
            }
        }

        // Answers not yet synced may not be counted by the server yet.
        int earnedCredits = Math.max(userCertificationAsset.getCreditsEarned(), correctAnswers);

        int state;
        if (userCertificationAsset.getStartsAt() == 0) {
            state = 1;
        } else if (userCertificationAsset.getCertificationEarnedAt() != 0) {
            state = 3;
        } else {
            state = 2;
        }

        userCertificationAsset.setAvailableQuestions(availableQuestions);
        userCertificationAsset.setNumberOfAnsweredQuestions(answeredQuestions);
        userCertificationAsset.setNumberOfEarnedCredits(earnedCredits);
        userCertificationAsset.setUserCertificationState(state);

        Debug.v("userCertification: %d, state: %d, answered: %d, available: %d, credits: %d", userCertificationAsset.getId(),
                state, answeredQuestions, availableQuestions.size(), earnedCredits);
    }
}
