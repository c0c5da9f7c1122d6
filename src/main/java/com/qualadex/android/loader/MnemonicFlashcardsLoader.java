/*
 * Gathers the flashcards of one mnemonic that the user can study, and reports whether studying is
 * possible now or only after an upgrade. Each distinct flashcard's categories are checked in order
 * against the purchased and available category ids; the first match decides. Only cards with a
 * purchased match are kept, tagged with that category. The result lives in
 * mMnemonicFlashcardsData, which onStartLoading checks before forcing a load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;

import java.util.ArrayList;
import java.util.List;

public class MnemonicFlashcardsLoader extends AsyncTaskLoader<MnemonicFlashcardsLoader.MnemonicFlashcardsData> {

    private MnemonicAsset mMnemonicAsset;
    private MnemonicFlashcardsData mMnemonicFlashcardsData;

    public MnemonicFlashcardsLoader(@NonNull Context context, MnemonicAsset mnemonicAsset) {
        super(context);
        mMnemonicAsset = mnemonicAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mMnemonicFlashcardsData == null) {
            forceLoad();
        }
    }

    @Override
    public MnemonicFlashcardsData loadInBackground() {
        Context context = getContext();
        // Assigned at the start of loading, so the cache field is set as soon as a load begins.
        mMnemonicFlashcardsData = new MnemonicFlashcardsData();
        ArrayList<Integer> processedFlashcardIds = new ArrayList<>();
        List<Integer> purchasedCategoryIds = new ArrayList<>();
        List<Integer> availableCategoryIds = new ArrayList<>();
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
        purchasedCategoryIds.addAll(purchaseData.purchasedCategoryIds);
        availableCategoryIds.addAll(purchaseData.availableCategoryIds);
        boolean purchased = false;
        boolean available = false;
        Debug.v("Loading flashcards for mnemonic: %s", mMnemonicAsset);
        if (mMnemonicAsset != null) {
            List<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcardsForMnemonicId(context.getContentResolver(), mMnemonicAsset);
            for (FlashcardAsset flashcardAsset : flashcardAssets) {
                Debug.v("Flashcard (id: %s, asset: %s)", flashcardAsset.getId(), flashcardAsset);
                // Cards are de-duplicated by id, so a card returned twice is considered at most
                // once.
                if (!processedFlashcardIds.contains(flashcardAsset.getId())) {
                    ArrayList<Integer> categoryIds = AssetHelper.loadCategoryIdsForFlashcard(context.getContentResolver(), flashcardAsset.getId());
                    Debug.v("Category Ids: %s", categoryIds);
                    // Example: categories [5, 8] with 8 purchased and 5 available stop at 5, so
                    // the card is not kept even though 8 is purchased.
                    for (int categoryId : categoryIds) {
                        if (purchasedCategoryIds.contains(categoryId)) {
                            purchased = true;
                            flashcardAsset.setCategoryId(categoryId);
                            mMnemonicFlashcardsData.flashcardAssets.add(flashcardAsset);
                            break;
                        } else if (availableCategoryIds.contains(categoryId)) {
                            available = true;
                            break;
                        }
                    }
                    processedFlashcardIds.add(flashcardAsset.getId());
                }
            }
        }
        // 1: has purchased flashcards, 2: has flashcards available for upgrade.
        if (purchased) {
            mMnemonicFlashcardsData.studyNowState = 1;
        } else if (available) {
            mMnemonicFlashcardsData.studyNowState = 2;
        }
        return mMnemonicFlashcardsData;
    }

    public static class MnemonicFlashcardsData {

        public ArrayList<FlashcardAsset> flashcardAssets;
        public int studyNowState;

        public MnemonicFlashcardsData() {
            flashcardAssets = new ArrayList<>();
            studyNowState = 0;
        }
    }
}
