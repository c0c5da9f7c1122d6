package com.qualadex.android;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Implemented by the questionnaire screen; the questionnaire pages call it to move through the questions.
 */
public interface QuestionnaireCallbacks {

    /**
     * Closes the questionnaire.
     *
     * @param finish true when the user completed it.
     */
    void onFinishQuestionnaire(boolean finish);

    /**
     * Moves to the next question without an answer (e.g. from the welcome page).
     */
    void onStartNextQuestion();

    /**
     * Answers the current question with one response and moves to the next question.
     *
     * @param response the selected answer.
     */
    void onStartNextQuestion(@NonNull String response);

    /**
     * Answers the current question with several responses and moves to the next question.
     *
     * @param responses the selected answers.
     */
    void onStartNextQuestion(@NonNull ArrayList<String> responses);

    /**
     * Moves back to the previous question.
     *
     * @param fromSummary true when the user goes back from the summary page.
     */
    void onStartPreviousQuestion(boolean fromSummary);
}
