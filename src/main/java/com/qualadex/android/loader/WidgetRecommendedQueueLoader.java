/*
 * Builds the data for a dashboard recommended-queue widget. It loads one questionnaire flashcard,
 * keeps the answers whose text is among the active user's stored responses, and loads each kept
 * answer's navigation item, stopping at three. The shared Data object gets the new list and a
 * refresh flag only when the list differs from the one already held.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetRecommendedQueueLoader extends WidgetLoader {

    /**
     * Upper bound on queue entries; answers after the third resolved navigation item are not
     * examined.
     */
    private static final int MAX_QUEUE_SIZE = 3;

    /**
     * One id serves both to read the user's local questionnaire responses and to load the
     * flashcard whose answers are scanned.
     */
    private int mDashboardWidgetQuestionId;

    public WidgetRecommendedQueueLoader(@NonNull Context context, int dashboardWidgetQuestionId, boolean refreshViews) {
        super(context, 0, refreshViews);

        mDashboardWidgetQuestionId = dashboardWidgetQuestionId;

        // A single Data instance is kept across loads so each new list can be compared with the
        // previous one.
        mData = new Data();
    }

    @Nullable
    @Override
    protected Data onLoadInBackground() {
        Context context = getContext();

        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        ArrayList<String> localResponses = QuestionnaireHelper.getQuestionnaireStateLocalResponses(context,
                UserHelper.getActiveUser(context), mDashboardWidgetQuestionId);
        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, mDashboardWidgetQuestionId,
                0, false, false, false);
        if (flashcardAsset != null) {
            Debug.v("flashcard id: %d", flashcardAsset.getId());
            for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                // Responses match by exact answer text, in answer order; an answer whose
                // navigation item fails to load does not count toward the limit. Example: four
                // matching answers where the second has no item yield the items of answers 1, 3
                // and 4.
                if (localResponses.contains(answerAsset.getText())) {
                    String navigationItemId = String.valueOf(answerAsset.getNavigationItemId());
                    ContentResolver contentResolver = context.getContentResolver();

                    NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(contentResolver, navigationItemId);
                    Debug.v("navigation item: %s", navigationItemAsset);
                    if (navigationItemAsset != null) {
                        navigationItemAssets.add(navigationItemAsset);
                        if (navigationItemAssets.size() == MAX_QUEUE_SIZE) {
                            break;
                        }
                    }
                }
            }
        }

        // ArrayList.equals compares elements in order, so the same items in a different order
        // still trigger a refresh, and a null stored list never compares equal, so views refresh.
        mData.refreshViews = !navigationItemAssets.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = navigationItemAssets;
        }

        return mData;
    }
}
