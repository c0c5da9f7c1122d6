package com.qualadex.android;

import androidx.annotation.Nullable;

/**
 * Implemented by the questionnaire pages, to follow the loading of the next question.
 */
public interface QuestionnaireNavigation {

    /**
     * Called when the questionnaire starts or stops loading a question.
     *
     * @param isLoading true while a question is loading.
     * @param message   the server response or message to show, if any.
     */
    void updateLoadingUi(boolean isLoading, @Nullable String message);
}
