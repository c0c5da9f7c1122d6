package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Base of the flashcard and terminology card sides: holds the flashcard and its category, given as
 * the arguments {@code key_flashcard} and {@code key_category} and updated by the container
 * fragment when they are reloaded.
 */
public abstract class SuperFlashcardFragment extends BaseFragment {

    /* Loader id of the flashcard, passed to updateView(int). */
    private static final int UPDATE_FLASHCARD = 101;
    /* Loader id of the category, passed to updateView(int). */
    private static final int UPDATE_CATEGORY = 102;

    protected FlashcardAsset mFlashcardAsset;
    protected CategoryAsset mCategoryAsset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mFlashcardAsset = args.getParcelable("key_flashcard");
            mCategoryAsset = args.getParcelable("key_category");
        }
    }

    /**
     * Sets up the tag buttons (green, yellow, red) the user rates the card with; their clicks go to
     * this fragment's {@link #onClick(View)}.
     */
    void renderTagButtons() {
        Debug.v();

        for (int id : new int[]{R.id.btn_green, R.id.btn_yellow, R.id.btn_red}) {
            View button = mView.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * Replaces the category and refreshes the view.
     *
     * @param categoryAsset the reloaded category.
     */
    public void setCategory(@Nullable CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);
        mCategoryAsset = categoryAsset;
        updateView(UPDATE_CATEGORY);
    }

    /**
     * Replaces the flashcard and refreshes the view.
     *
     * @param flashcardAsset the reloaded flashcard.
     */
    public void setQuestion(@Nullable FlashcardAsset flashcardAsset) {
        Debug.v(flashcardAsset);
        mFlashcardAsset = flashcardAsset;
        updateView(UPDATE_FLASHCARD);
    }
}
