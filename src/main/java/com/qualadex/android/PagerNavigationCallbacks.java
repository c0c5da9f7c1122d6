package com.qualadex.android;

import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Implemented by the activities that page through models (flashcards, terms, strategies, ...), so
 * the pages can move the pager and report what the user did with a model.
 */
public interface PagerNavigationCallbacks {

    /**
     * Stops the user from swiping between pages.
     */
    void disableSwiping();

    /**
     * Lets the user swipe between pages again.
     */
    void enableSwiping();

    /**
     * Called when the user tagged a model with a status.
     *
     * @param position        the page of the model.
     * @param flashcardStatus the flashcard status id chosen (see {@link com.qualadex.android.model.FlashcardStatus}).
     */
    void flashcardColor(int position, int flashcardStatus);

    /**
     * Called when the user flipped (answered) a model.
     *
     * @param position       the page of the model.
     * @param flashcardAsset the model answered.
     * @param categoryAsset  the category the model belongs to.
     */
    void flashcardFlip(int position, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset);

    /**
     * Called when the user finished reviewing a model.
     *
     * @param categoryAsset the category the model belongs to.
     */
    void flashcardReviewed(CategoryAsset categoryAsset);

    /**
     * Moves to the next model.
     */
    void modelNext();

    /**
     * Moves to the previous model.
     */
    void modelPrevious();
}
