/*
 * Shows flashcards as rows, each with its question and an icon marking the answer correct or
 * incorrect, and opens the flashcard screen from a tapped row. updateFlashcards swaps in the list
 * and redraws it. onBindViewHolder passes the position to the holder's bind, which reads the card
 * from the shared mFlashcards list. A tap builds progress data for the whole list, with the index
 * set to the tapped row, and hands the list to FragmentFactory.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.FlashcardHolder> {
    private LayoutInflater mLayoutInflater;
    private ArrayList<FlashcardAsset> mFlashcards = new ArrayList<>();
    private Context mContext;
    /**
     * Each tap passes FragmentFactory a new NavigationItemAsset constructed from this one.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public ReviewAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mFlashcards.size();
    }

    public void updateFlashcards(@NonNull ArrayList<FlashcardAsset> flashcards) {
        // Keeps the caller's list object itself, so later changes the caller makes to it show
        // through here. The full notify redraws every row.
        mFlashcards = flashcards;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FlashcardHolder holder, int i) {
        holder.bind(i);
    }

    @Override
    public FlashcardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FlashcardHolder(mLayoutInflater.inflate(R.layout.simple_flashcard_row, viewGroup, false));
    }

    class FlashcardHolder extends RecyclerView.ViewHolder {
        ContentSmartView question;
        View flashcardRow;
        ImageView correctIncorrect;

        FlashcardHolder(View view) {
            super(view);

            flashcardRow = view.findViewById(R.id.flashcard_row);
            question = view.findViewById(R.id.question);
            question.setClickable(false);
            correctIncorrect = view.findViewById(R.id.ic_correct_incorrect);
            // Stays hidden until bind has chosen the icon.
            correctIncorrect.setVisibility(View.INVISIBLE);
        }

        private void bind(final int position) {
            Debug.v("Holder position %s", position);

            final FlashcardAsset flashcard = mFlashcards.get(position);
            question.setContent(flashcard, flashcard.getQuestion());
            // The row's content description holds its position as text.
            flashcardRow.setContentDescription(String.valueOf(position));

            FlashcardState flashcardState = flashcard.getFlashcardState();
            // Defaults to incorrect, so a card with no state, or whose getCorrect is false or
            // null, shows the incorrect icon. Boolean.TRUE.equals avoids unboxing a null.
            String contentDescription = "incorrect";
            int iconResId = R.drawable.icon_radio_incorrect;
            if (flashcardState != null) {

                if (Boolean.TRUE.equals(flashcardState.getCorrect())) {
                    contentDescription = "correct";
                    iconResId = R.drawable.icon_radio_correct;
                }
            }
            correctIncorrect.setImageDrawable(ContextCompat.getDrawable(mContext, iconResId));
            correctIncorrect.setContentDescription(contentDescription);
            correctIncorrect.setVisibility(View.VISIBLE);

            flashcardRow.setOnClickListener((view) -> {
                Debug.v();

                // The total is the list size and every other count is zero. The tapped position is
                // then stored as the index, so tapping row 2 of 5 gives total 5 and index 2.
                ProgressMeterData progressMeterData = new ProgressMeterData(mContext, mFlashcards.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
                progressMeterData.setIndex(position);
                // The cast throws on click if the adapter was built with a context that is not an
                // Activity.
                FragmentFactory.setFragment((Activity) mContext, new NavigationItemAsset(mNavigationItemAsset), mFlashcards, progressMeterData);
            });
        }
    }
}
