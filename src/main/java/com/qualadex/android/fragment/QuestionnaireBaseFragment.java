package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.model.questionnaire.Questionnaire;

/**
 * Base of the questionnaire pages: holds the questionnaire (the navigation item's extra parcelable)
 * and the activity's {@link QuestionnaireCallbacks} used to answer and move between questions.
 */
public abstract class QuestionnaireBaseFragment extends BaseFragment implements QuestionnaireNavigation {

    protected Questionnaire mQuestionnaire;
    protected QuestionnaireCallbacks mQuestionnaireCallbacks;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Debug.v();

        if (context instanceof QuestionnaireCallbacks) {
            mQuestionnaireCallbacks = (QuestionnaireCallbacks) context;
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        if (mNavigationItemAsset != null) {
            mQuestionnaire = (Questionnaire) mNavigationItemAsset.getExtraParcelable();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Debug.v();

        mQuestionnaireCallbacks = null;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        Debug.v("isLoading: %b, message: %s", isLoading, message);
    }

    @Override
    public void updateView(int id) {
        Debug.v(id);
    }
}
