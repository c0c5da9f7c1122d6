/*
 * Builds a question screen from the questionnaire's current flashcard: it inflates the layout
 * named by the subclass's getContentView, puts the question into the question view, and inflates
 * one button per answer into a flex layout, each sized by getAnswerWidthFraction. The buttons are
 * kept in mAnswerButtons so that subclasses can attach listeners in additionalSetup, which runs
 * only after every button exists, and so that updateLoadingUi can block taps while loading. If the
 * questionnaire had no question at creation, the bare layout is returned with no question text and
 * no buttons.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

public abstract class QuestionnaireQuestionBaseFragment extends QuestionnaireBaseFragment{
    /**
     * Stays null when the questionnaire has no question at creation; onCreateView then skips all
     * setup, including additionalSetup.
     */
    FlashcardAsset mFlashcardAsset;
    /**
     * Cleared before refilling in onCreateView, so a rebuilt view never keeps buttons left over
     * from the previous one.
     */
    ArrayList<Button> mAnswerButtons = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mQuestionnaire.getQuestion() != null) {
            mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        Debug.v();
        mView = layoutInflater.inflate(getContentView(), viewGroup, false);

        if (mFlashcardAsset != null) {
            // Setup question view.
            ContentSmartView questionView = mView.findViewById(R.id.question);
            questionView.setTextTypeFace(1);
            questionView.setContent(null, mFlashcardAsset.getQuestion());

            ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();

            FlexboxLayout answerLayout = mView.findViewById(R.id.answers);
            answerLayout.removeAllViews();
            mAnswerButtons.clear();

            for (AnswerAsset answerAsset : answers) {
                Button answerView = (Button) layoutInflater.inflate(R.layout.questionnaire_button, answerLayout, false);
                ((FlexboxLayout.LayoutParams)answerView.getLayoutParams()).setFlexBasisPercent(getAnswerWidthFraction());
                // The tag keeps the raw answer text, HTML included, and subclasses read it back as
                // the answer value, while the label shows the rendered form.
                answerView.setTag(answerAsset.getText());
                answerView.setText(Html.fromHtml(answerAsset.getText()));
                answerLayout.addView(answerView);
                mAnswerButtons.add(answerView);
            }

            // Runs only after every answer button has been added, so subclasses can attach
            // listeners to the complete list.
            additionalSetup();
        }

        return mView;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        super.updateLoadingUi(isLoading, message);

        // Disable all answers while loading.
        for (Button button : mAnswerButtons) {
            // Only click handling is switched off; the buttons stay visible and keep their
            // selected state.
            button.setClickable(!isLoading);
        }
    }

    /**
     * Perform additional setup after base one.
     */
    void additionalSetup() {}

    abstract int getContentView();

    abstract float getAnswerWidthFraction();
}
