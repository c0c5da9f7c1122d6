/*
 * Back face of a terminology flashcard: it shows the question and answer views, three colour
 * buttons and a mnemonic button. The green, yellow and red buttons each call flip with false and
 * the matching FlashcardStatus value, and the mnemonic button opens a dialog listing the card's
 * mnemonics. The card fields, flip and the tag buttons come from the base class. On resume,
 * updateView is called with 101 and then 0; only 101 does extra work here, drawing the mnemonic
 * button.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.dialog.MnemonicsDialogFragment;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;

import java.util.ArrayList;

public class TerminologyBackFragment extends BaseTerminologyFragment {

    /**
     * Returns a new instance of TerminologyBackFragment given a FlashcardAsset.
     */
    public static TerminologyBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset category) {
        // The flashcard is stored under key_flashcard and the category under key_category; this
        // class reads neither back itself.
        Debug.v(flashcardAsset);
        TerminologyBackFragment fragment = new TerminologyBackFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", category);
        fragment.setArguments(args);

        return fragment;
    }

    /* OnClick Events */

    @Override
    public void onClick(View v) {
        Debug.v();
        switch (v.getId()) {
            // The three colour cases differ only in which FlashcardStatus value is passed to flip.
            case R.id.btn_green:
                Debug.v("Click Green");

                flip(false, FlashcardStatus.getInstance(mContext).green);
                break;

            case R.id.btn_yellow:
                Debug.v("Click Yellow");

                flip(false, FlashcardStatus.getInstance(mContext).yellow);
                break;

            case R.id.btn_red:
                Debug.v("Click Red");

                flip(false, FlashcardStatus.getInstance(mContext).red);
                break;

            case R.id.btn_view_mnemonics:
                Debug.v("View mnemonics");

                // Render the mnemonics in a dialog.
                ArrayList<MnemonicAsset> mnemonicAssets = mFlashcardAsset.getMnemonics();
                showMnemonics(mnemonicAssets);
                break;

            default:
                super.onClick(v);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_terminology_back, container, false);

        // Camera distance for the card flip animation, scaled by screen density.
        mView.setCameraDistance(4000 * mContext.getResources().getDisplayMetrics().density);

        // Card container.
        mQuestionContainer = mView.findViewById(R.id.question_container);

        // Card back views.
        mQuestionView = mView.findViewById(R.id.question);
        // The question on the back face is shown in bold.
        mQuestionView.setTextTypeFace(Typeface.BOLD);
        mAnswerView = mView.findViewById(R.id.answer);

        // Event listeners.
        mQuestionContainer.setOnClickListener(this);

        renderTagButtons();
        setMinimumCardHeight();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Action 101 draws the mnemonic button; action 0 matches no case here and only reaches the
        // base class.
        updateView(101);
        updateView(0);
    }

    @Override
    public void updateView(int action) {
        // The base class handles every action first, before the mnemonic case below.
        super.updateView(action);
        Debug.v(action);
        switch (action) {
            case 101:
                // Always passes true here, so the button gets the "correct" drawable on this face.
                renderMnemonicButton(true);
                break;
        }
    }

    /* Custom Fragment Methods */

    /**
     * Show associated mnemonic.
     *
     */
    private void showMnemonics(ArrayList<MnemonicAsset> mnemonicAssets) {
        // The dialog is shown with the class's simple name as its tag.
        Debug.v(mnemonicAssets);

        // Create & show fragment.
        MnemonicsDialogFragment.newInstance(mnemonicAssets)
                .show(mFragmentManager, MnemonicsDialogFragment.class.getSimpleName());
    }

    /**
     * Does nothing when there is no flashcard. The button is only ever made visible here, never
     * hidden, and only when the product variable does not hide it (it defaults to false) and the
     * card has at least one mnemonic. isQuestionSideActive picks the drawable: true gives the
     * correct icon and false the incorrect one.
     */
    public void renderMnemonicButton(boolean isQuestionSideActive) {
        Debug.v();

        if (mFlashcardAsset != null) {
            // Mnemonic button.
            boolean disableMnemonicsButton = AssetHelper.loadProductVar(mContext,
                    getString(R.string.practice_questions_rationale_mnemonic_button_hide),
                    false);
            ArrayList<MnemonicAsset> mnemonicAssets = mFlashcardAsset.getMnemonics();
            if (!disableMnemonicsButton && mnemonicAssets.size() > 0) {
                // Prepare View, Click Listener and Colors.
                ImageView mnemonicButton = mView.findViewById(R.id.btn_view_mnemonics);
                mnemonicButton.setOnClickListener(this);
                mnemonicButton.setVisibility(View.VISIBLE);
                mnemonicButton.setBackgroundResource(isQuestionSideActive
                        ? R.drawable.btn_icon_mnemonic_correct
                        : R.drawable.btn_icon_mnemonic_incorrect);
            }
        }
    }
}
