package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.questionnaire.Questionnaire;

/**
 * Loads the questionnaire step to show: the welcome screen or the user's current question on the
 * first load, then the next or the previous question. Once no question is left the questionnaire
 * is finalized, which builds its summary.
 */
public class QuestionnaireLoader extends AsyncTaskLoader<Questionnaire> {
    // ============================================================
    // Constants
    // ============================================================
    private static final String ARGS_QUESTIONNAIRE = "args_questionnaire";
    private static final String ARGS_IS_WELCOME = "args_is_welcome";
    private static final String ARGS_GO_BACK = "args_questionnaire_go_back";

    // ============================================================
    // Members
    // ============================================================
    private NavigationItemAsset mNavigationItemAsset;
    private Questionnaire mQuestionnaire;
    private boolean mDisplayWelcome;
    private boolean mGoBack;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context             the context
     * @param navigationItemAsset questionnaire item; its resource id is the questionnaire id
     * @param args                holds the current questionnaire (absent on the first load),
     *                            whether the welcome screen may show and whether to go back
     */
    public QuestionnaireLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable Bundle args) {
        super(context);

        mNavigationItemAsset = navigationItemAsset;
        if (args != null) {
            mQuestionnaire = args.getParcelable(ARGS_QUESTIONNAIRE);
            mDisplayWelcome = args.getBoolean(ARGS_IS_WELCOME);
            mGoBack = args.getBoolean(ARGS_GO_BACK);
        }

        Debug.v("questionnaire: %s, displayWelcome: %b, goBack: %b", mQuestionnaire, mDisplayWelcome, mGoBack);
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Nullable
    @Override
    public Questionnaire loadInBackground() {
        Debug.v();

        Context context = getContext();
        Questionnaire questionnaire = mQuestionnaire;

        if (questionnaire == null) {
            // First load: set the questionnaire up for the active user.
            questionnaire = new Questionnaire();
            questionnaire.setId(mNavigationItemAsset.getResourceId());
            questionnaire.setName(mNavigationItemAsset.getName());

            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            QuestionnaireHelper.setupQuestionnaireWithUserData(context, questionnaire, userAsset);

            // Skip the welcome screen when it must not be shown.
            if (!mDisplayWelcome && questionnaire.getQuestion() != null
                    && QuestionnaireHelper.isWelcomeScreen(questionnaire)) {
                questionnaire = QuestionnaireHelper.getNextQuestion(context, questionnaire);
            }
        } else if (questionnaire.getQuestion() != null) {
            if (mGoBack) {
                questionnaire = QuestionnaireHelper.getPreviousQuestion(context, questionnaire);
            } else {
                questionnaire = QuestionnaireHelper.getNextQuestion(context, questionnaire);

                // No more questions: finalize, which builds the summary.
                if (!QuestionnaireHelper.isQuestionAvailable(questionnaire)) {
                    questionnaire = QuestionnaireHelper.finalizeQuestionnaire(context, questionnaire);
                }
            }
        }

        Debug.v("questionnaire: %s", questionnaire);
        return questionnaire;
    }
}
