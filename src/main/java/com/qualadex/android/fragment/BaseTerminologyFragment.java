/*
 * Shared base for the faces of a terminology flashcard. updateView(101) loads the current
 * flashcard's question and its first answer into the two smart views, then makes web-rendered
 * content tap-to-flip. Every updateView call ends by showing the scratchpad button when the
 * category allows it. Taps on the question container or on web content call flip, which forwards
 * to a parent TerminologyContainerFragment if there is one. The container's minimum height is
 * recomputed on configuration changes, and embedded media in both views is paused in onPause.
 * mQuestionContainer is dereferenced without a null check, so it must be set before updateView or
 * a configuration change runs.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

public abstract class BaseTerminologyFragment extends SuperFlashcardFragment {
    View mQuestionContainer;
    ContentSmartView mQuestionView;
    ContentSmartView mAnswerView;

    /************
     * Lifecycle
     *************/
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();

        // heightPixels changes with rotation, so the 40% minimum height is recomputed against the
        // new display metrics.
        setMinimumCardHeight();
    }

    @Override
    public void updateView(int what) {
        Debug.v(what);

        // Case 102 only logs and case 101 refreshes the content; any other value skips both and
        // goes straight to the scratchpad button.
        switch (what) {
            case 102:
                Debug.v("Updating category: %s", mCategoryAsset);
                break;
            case 101:
                Debug.v("Updating flashcards: %s", mFlashcardAsset);
                if (mFlashcardAsset != null) {
                    if (mQuestionView != null) {
                        final String question = mFlashcardAsset.getQuestion();
                        mQuestionView.setContent(mFlashcardAsset, question);
                        // The content description joins the flashcard id and question text with
                        // "::", so id 42 with question "Ohm" gives "42::Ohm".
                        mQuestionContainer.setContentDescription(mFlashcardAsset.getId() + "::" + question);
                    }
                    // Only the first answer is shown; with an empty answer list the answer view
                    // keeps whatever it showed before.
                    if (mAnswerView != null && mFlashcardAsset.getAnswers().size() > 0) {
                        final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(0);
                        mAnswerView.setContent(answerAsset, answerAsset.getRawContent());
                    }
                    // Runs after both setContent calls, so clickability is decided from the view
                    // each smart view renders for the new content.
                    setContentClickable();
                }
                break;
        }

        // Runs for every value of what, including ones that matched no case.
        renderScratchpadButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Both views are checked, and each is skipped when null or when it does not render a
        // ContentWebView.
        stopEmbeddedMediaPlayback(mQuestionView, mAnswerView);
    }

    /*****************
     * Event Handlers
     ******************/
    @SuppressLint("ClickableViewAccessibility")
    private void setSmartViewClickable(@Nullable ContentSmartView... contentSmartViews) {
        Debug.v();
        if (contentSmartViews != null) {
            for (ContentSmartView currentContentSmartView : contentSmartViews) {
                if (currentContentSmartView != null) {
                    final View contentView = currentContentSmartView.getRenderedView();
                    if (contentView instanceof ContentWebView) {
                        currentContentSmartView.setClickable(true);
                        contentView.setHorizontalScrollBarEnabled(false);
                        // Returning true for ACTION_MOVE consumes drags so the web view does not
                        // scroll; every other event passes through, so a tap still reaches the
                        // click listener and flips the card.
                        contentView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
                        contentView.setOnClickListener(v -> flip(true, FlashcardStatus.getInstance(mContext).unanswered));
                    } else {
                        // Non-web renderings get no tap-to-flip handling from here.
                        currentContentSmartView.setClickable(false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Scratchpad clicks arrive here because renderScratchpadButton registers this fragment as
        // that button's listener.
        switch (v.getId()) {
            case R.id.scratchpad_button:
                showScratchpad();
                break;

            case R.id.question_container:
                flip(true, FlashcardStatus.getInstance(mContext).unanswered);
                break;
        }
    }

    /*********
     * Helpers
     **********/
    private void stopEmbeddedMediaPlayback(@Nullable ContentSmartView... contentSmartViews) {
        Debug.v();
        if (contentSmartViews != null) {
            for (ContentSmartView currentContentSmartView : contentSmartViews) {
                if (currentContentSmartView != null) {
                    final View contentView = currentContentSmartView.getRenderedView();
                    if (contentView instanceof ContentWebView) {
                        ((ContentWebView) contentView).pauseEmbeddedMedia();
                    }
                }
            }
        }
    }

    private void setContentClickable() {
        final ContentSmartView[] contentSmartViews = {mQuestionView, mAnswerView};
        setSmartViewClickable(contentSmartViews);
    }

    protected void flip(boolean instantChange, int status) {
        Debug.v("status: %d", status);

        // Without a TerminologyContainerFragment parent, flip does nothing.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TerminologyContainerFragment) {
            ((TerminologyContainerFragment) parentFragment).flip(instantChange, status);
        }
    }

    private void renderScratchpadButton() {
        // The button is only ever made visible here, never hidden, so it stays shown once a
        // scratchpad-enabled category has rendered.
        if (mCategoryAsset != null && mCategoryAsset.isScratchpadEnabled()) {
            final ImageView scratchpadButton = mView.findViewById(R.id.scratchpad_button);
            scratchpadButton.setOnClickListener(this);
            scratchpadButton.setVisibility(View.VISIBLE);
        }
    }

    private void showScratchpad() {
        // The draw dialog receives the flashcard state, so a missing state is created first rather
        // than passing null.
        if (mFlashcardAsset.getFlashcardState() == null) {
            AssetHelper.resetFlashcardState(mContext, mFlashcardAsset, false, false);
        }
        DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true).show(mFragmentManager, DrawDialogFragment.class.getSimpleName());
    }

    void setMinimumCardHeight() {
        Debug.v();

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // With heightPixels 2000, the front face gets (int)(800.0) = 800 px. A
        // TerminologyBackFragment also subtracts navigation_bar_height, so with 48 px that gives
        // 752 px.
        final int height = (int) (displayMetrics.heightPixels * 0.4) - (this instanceof TerminologyBackFragment ? mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height) : 0);
        mQuestionContainer.setMinimumHeight(height);
    }
}
