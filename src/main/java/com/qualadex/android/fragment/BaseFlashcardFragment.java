/*
 * Base for flashcard screens that sit inside a QuestionContainerFragment. onCreate reads from the
 * arguments whether a previous or next card exists. onClick forwards flip, previous and next taps
 * to the parent container. updateView pushes the inherited flashcard or category asset into
 * mFlashcardAdapter when loader 101 or 102 reports. mRecyclerView and mFlashcardAdapter are not
 * assigned here and must be set before they are used; the nested divider class excludes the
 * footer, explanation and ordered-response rows.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.ui.RecyclerViewListDivider;

public abstract class BaseFlashcardFragment extends SuperFlashcardFragment {

    protected RecyclerView mRecyclerView;
    protected FlashcardAdapter mFlashcardAdapter;
    /**
     * False unless the arguments set key_nav_previous, because Bundle.getBoolean returns false for
     * a missing key; bHasNext follows the same rule.
     */
    protected boolean bHasPrevious;
    protected boolean bHasNext;

    @Override
    public void onClick(View view) {
        Debug.v();

        Fragment parent = getParentFragment();
        switch (view.getId()) {
            case R.id.lbl_flip:
                Debug.v("Flip");
                if (parent instanceof QuestionContainerFragment) {
                    ((QuestionContainerFragment)parent).flip();
                }
                // The keyboard is hidden even when the parent is not a container and nothing
                // flips.
                Utils.hideKeyboard(mContext, view);
                break;
            // Unlike flip, previous and next cast the parent without a type check, so these
            // branches rely on this fragment being a child of a QuestionContainerFragment.
            case R.id.btn_previous:
                Debug.v("Click Previous");
                ((QuestionContainerFragment)parent).previousModel();
                break;
            case R.id.btn_next:
                Debug.v("Click Next");
                ((QuestionContainerFragment)parent).nextModel();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            bHasPrevious = args.getBoolean("key_nav_previous");
            bHasNext = args.getBoolean("key_nav_next");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecyclerView != null) {
            // The fragment can outlive its view, and mRecyclerView still points at the old view;
            // detaching the adapter unhooks it from that destroyed RecyclerView.
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * Handles updating the adapter when requested.
     * @param id The loader id in which we should update for.
     */
    @Override
    public void updateView(int id) {
        Debug.v(id);
        switch (id) {
            case 101: // flashcard loader
                Debug.v("Updating flashcard: %s", mFlashcardAsset);
                // A null asset is skipped, so the adapter keeps whatever it showed before; the
                // category branch follows the same rule.
                if (mFlashcardAsset != null) {
                    mFlashcardAdapter.updateFlashcard(mFlashcardAsset);
                }
                break;
            case 102: // category loader
                Debug.v("Updating category: %s", mCategoryAsset);
                if (mCategoryAsset != null) {
                    mFlashcardAdapter.updateCategory(mCategoryAsset);
                }
                break;
        }
    }

    class RecyclerViewListDividerFlashcard extends RecyclerViewListDivider {

        RecyclerViewListDividerFlashcard(@NonNull Context context) {
            super(context);
        }

        @Override
        protected boolean isIgnoreViewId(int viewId) {
            // Overrides the base divider's per-view test, so only these three ids report true and
            // every other view id reports false.
            return  (viewId == R.id.footer ||
                    viewId == R.id.explanation_holder ||
                    viewId == R.id.ordered_response_answer_row);
        }
    }
}
