package com.qualadex.android;

/**
 * Implemented by the screens holding a submit button whose state depends on the user's selections
 * in a list (answers of a question, categories of a custom quiz).
 */
public interface SubmitButtonStateCallback {

    /**
     * Submits the current selections.
     */
    void submitAnswers();

    /**
     * Enables or disables the submit button after the selections changed.
     */
    void updateSubmitButtonState();
}
