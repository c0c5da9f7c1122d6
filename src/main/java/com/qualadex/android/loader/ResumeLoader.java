/*
 * Prepares the data for resuming study in the category returned by loadCategoryResume. It builds a
 * breadcrumb title from the category's parent chain and marks the category locked unless it is
 * purchased. It then tallies flashcard states into colour and correctness counts, keeping the
 * unanswered cards in shuffled order for the next session. Unlike the other loaders here, it keeps
 * no cached result and forces a fresh load every time it starts.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResumeLoader extends AsyncTaskLoader<ResumeLoader.ResumeData> {

    /**
     * The args bundle is only logged.
     */
    public ResumeLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v();
        // There is no cache check, so every start reloads and reshuffles.
        forceLoad();
    }

    @Override
    public ResumeData loadInBackground() {

        Debug.v();

        // With no resume category the returned data has a null category and title, zero counts,
        // locked false and an empty card list.
        ResumeData data = new ResumeData();

        Context context = getContext();

        data.categoryAsset = AssetHelper.loadCategoryResume(context);
        Debug.v("categoryAsset: %s", data.categoryAsset);

        if (data.categoryAsset != null) {
            StringBuilder stringBuilder = new StringBuilder(data.categoryAsset.getName());
            CategoryAsset currentCategoryAsset = data.categoryAsset;
            // Example: category C whose parent B has parent A, and A has parent id 0, gives the
            // title "A > B > C".
            while (currentCategoryAsset.getParentCategoryId() != 0) {
                currentCategoryAsset = AssetHelper.loadCategory(context.getContentResolver(), currentCategoryAsset.getParentCategoryId(), false, false);
                if (currentCategoryAsset != null) {
                    stringBuilder.insert(0, currentCategoryAsset.getName() + " > ");
                } else {
                    // Stop if a parent category can't be loaded.
                    break;
                }
            }
            data.title = stringBuilder.toString();

            // Is this category purchased?
            int purchasedCategoryId = data.categoryAsset.getId();
            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
            // Only purchased ids unlock the category; one that is merely available for upgrade is
            // still locked.
            data.locked = !purchaseData.purchasedCategoryIds.contains(purchasedCategoryId);

            // Analyze the flashcard states for the cumulative count data.
            FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
            List<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(context, data.categoryAsset.getId(), true);
            for (FlashcardAsset flashcard : flashcards) {
                boolean flashcardAnswered = false;
                FlashcardState flashcardState = flashcard.getFlashcardState();
                if (flashcardState != null) {
                    int flashcardStatusId = flashcardState.getFlashcardStatusId();
                    // A status id that matches none of the three colours is counted in total only.
                    if (flashcardStatus.green == flashcardStatusId) {
                        data.green++;
                    } else if (flashcardStatus.yellow == flashcardStatusId) {
                        data.yellow++;
                    } else if (flashcardStatus.red == flashcardStatusId) {
                        data.red++;
                    }
                    // A null correct flag means unanswered; true or false counts as answered even
                    // without a colour match.
                    if (flashcardState.getCorrect() != null) {
                        if (flashcardState.getCorrect()) {
                            data.correct++;
                        } else {
                            data.incorrect++;
                        }
                        flashcardAnswered = true;
                    }
                }
                // This keeps total = totalAnswered + flashcardAssets.size(). Example: 10 cards, 4
                // of them with a correct flag, leave 6 cards to study.
                data.total++;
                if (flashcardAnswered) {
                    data.totalAnswered++;
                } else {
                    data.flashcardAssets.add(flashcard);
                }

            }

            // Shuffling on every load gives a new card order each time the loader starts.
            Collections.shuffle(data.flashcardAssets);
        }

        Debug.v("resumeData: %s", data);

        return data;
    }

    /**
     * Plain counters filled by loadInBackground; toString prints only the counts.
     */
    public static class ResumeData {
        public ArrayList<FlashcardAsset> flashcardAssets;
        public CategoryAsset categoryAsset;
        public String title;
        public int total;
        public int totalAnswered;
        public int green;
        public int yellow;
        public int red;
        public int correct;
        public int incorrect;
        public boolean locked;

        public ResumeData() {
            flashcardAssets = new ArrayList<>();
        }

        @Override
        @NonNull
        public String toString() {
            return "total: " + total +
                    ", totalAnswered: " + totalAnswered +
                    ", green: " + green +
                    ", yellow: " + yellow +
                    ", red: " + red +
                    ", correct: " + correct +
                    ", incorrect: " + incorrect;
        }
    }
}
