package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Front side of a terminology card: shows the term. Tapping the card flips it to the
 * {@link TerminologyBackFragment}.
 */
public class TerminologyFrontFragment extends BaseTerminologyFragment {

    /**
     * Returns a new instance of TerminologyFrontFragment given a FlashcardAsset.
     */
    public static TerminologyFrontFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset category) {
        Debug.v(flashcardAsset);
        TerminologyFrontFragment fragment = new TerminologyFrontFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", category);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_terminology_front, container, false);

        // Camera distance for the card flip animation, scaled by screen density.
        mView.setCameraDistance(4000 * mContext.getResources().getDisplayMetrics().density);

        // Card container.
        mQuestionContainer = mView.findViewById(R.id.question_container);

        // Card front views.
        mQuestionView = mView.findViewById(R.id.question);
        mQuestionView.setTextTypeFace(Typeface.BOLD);

        // Event listeners.
        mQuestionContainer.setOnClickListener(this);

        setMinimumCardHeight();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        updateView(101);
    }
}
