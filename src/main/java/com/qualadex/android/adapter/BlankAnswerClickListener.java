/*
 * Captures an adapter, a parent view group, three indices and a completion-answer holder when it
 * is built, and on click passes all of them plus the clicked view to a static FlashcardAdapter
 * method. The values are final, so each answer view needs its own listener instance carrying its
 * own blank, answer and line indices.
 */
package com.qualadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

// Click listener that forwards to FlashcardAdapter.onBlankTextAnswerClick
public final class BlankAnswerClickListener implements View.OnClickListener {
    public final FlashcardAdapter adapter;
    public final ViewGroup parent;
    public final int blankIndex;
    public final int answerIndex;
    public final int lineIndex;
    public final FlashcardAdapter.BlankTextCompletionAnswerHolder holder;

    public BlankAnswerClickListener(FlashcardAdapter adapter, ViewGroup parent, int blankIndex, int answerIndex, int lineIndex, FlashcardAdapter.BlankTextCompletionAnswerHolder holder) {
        this.adapter = adapter;
        this.parent = parent;
        this.blankIndex = blankIndex;
        this.answerIndex = answerIndex;
        this.lineIndex = lineIndex;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        FlashcardAdapter.onBlankTextAnswerClick(adapter, parent, blankIndex, answerIndex, lineIndex, holder, v);
    }
}
