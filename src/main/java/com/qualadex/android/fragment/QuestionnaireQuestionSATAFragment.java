package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Displays a new SATA quiz question. Groups all question views together.
 */
public class QuestionnaireQuestionSATAFragment extends QuestionnaireQuestionBaseFragment {
    /**
     * Returns a new instance of this fragment using the provided parameters.
     *
     * @param navigationItemAsset Navigation item asset.
     * @return A new instance of fragment QuestionnaireQuestionSATAFragment.
     */
    public static QuestionnaireQuestionSATAFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        QuestionnaireQuestionSATAFragment fragment = new QuestionnaireQuestionSATAFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_sata;
    }

    @Override
    float getAnswerWidthFraction() {
        // Two answers per row, whatever the answer count.
        return 0.45f;
    }

    /**
     * Assigned in additionalSetup.
     */
    private View nextButton;

    /**
     * Next button should be enabled if at least one answer is selected.
     */
    private boolean isNextButtonEnabled() {
        for (Button button : mAnswerButtons) {
            if (button.isSelected())
                return true;
        }
        return false;
    }

    @Override
    void additionalSetup() {
        // Setup listener notifying about answers when "next" pressed.
        nextButton = mView.findViewById(R.id.btn_next);
        // Sends the tag texts of the selected buttons, in button order.
        nextButton.setOnClickListener(view -> {
            if (mQuestionnaireCallbacks != null) {
                // Collect answers.
                ArrayList<String> mSelectedAnswers = new ArrayList<>();
                for (Button answerButton : mAnswerButtons) {
                    if (answerButton.isSelected()) {
                        mSelectedAnswers.add(answerButton.getTag().toString());
                    }
                }

                mQuestionnaireCallbacks.onStartNextQuestion(mSelectedAnswers);
            }
        });

        // Setup answer buttons to properly update "next" button state.
        for (Button answerButton : mAnswerButtons) {
            // Toggle the answer, then recompute "next". It is enabled and fully opaque only while
            // at least one answer is selected, and dimmed to 0.3 otherwise.
            answerButton.setOnClickListener(view -> {
                answerButton.setSelected(!answerButton.isSelected());
                boolean isNextButtonEnabled = isNextButtonEnabled();
                nextButton.setEnabled(isNextButtonEnabled);
                nextButton.setAlpha(isNextButtonEnabled ? 1.f : 0.3f);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        super.updateLoadingUi(isLoading, message);

        // After loading, "next" is enabled again only if an answer is still selected. Alpha is not
        // changed here.
        nextButton.setEnabled(!isLoading && isNextButtonEnabled());
    }
}
