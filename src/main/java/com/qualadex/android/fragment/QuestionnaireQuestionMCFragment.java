package com.qualadex.android.fragment;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Displays a new quiz question. Groups all question views together.
 */
public class QuestionnaireQuestionMCFragment extends QuestionnaireQuestionBaseFragment {
    /**
     * Returns a new instance of this fragment using the provided parameters.
     *
     * @param navigationItemAsset Navigation item asset.
     * @return A new instance of fragment QuestionnaireQuestionMCFragment.
     */
    public static QuestionnaireQuestionMCFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        QuestionnaireQuestionMCFragment fragment = new QuestionnaireQuestionMCFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_mc;
    }

    @Override
    float getAnswerWidthFraction() {
        // This is called only from inside the null check in onCreateView, so mFlashcardAsset is
        // set. With more than two answers, each takes its own row (0.9). With two or fewer, they
        // share one row (0.45 each).
        int answersCount = mFlashcardAsset.getAnswers().size();
        return answersCount > 2 ? 0.9f : 0.45f;
    }

    @Override
    void additionalSetup() {
        // Setup answer buttons (send the answer as soon as it is selected)
        for (Button answerButton : mAnswerButtons) {
            // Single choice: a tap submits at once, using the tag text. The selection is toggled
            // as well, before the callback runs.
            answerButton.setOnClickListener(view -> {
                answerButton.setSelected(!answerButton.isSelected());
                if (mQuestionnaireCallbacks != null) {
                    mQuestionnaireCallbacks.onStartNextQuestion(answerButton.getTag().toString());
                }
            });
        }
    }
}
