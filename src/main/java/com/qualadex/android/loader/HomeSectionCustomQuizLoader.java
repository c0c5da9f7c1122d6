/*
 * Builds the home-screen section that lists the user's own quizzes. Each quiz from
 * AssetHelper.loadUserQuizzesWithStates becomes a navigation item. The purchase flag on the
 * section's own navigation item decides whether every item opens its quiz or the upgrade screen,
 * and which counter the quiz total goes into.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;

public class HomeSectionCustomQuizLoader extends HomeSectionBaseLoader {

    public HomeSectionCustomQuizLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);

        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        Debug.v();

        // Unpurchased sections send every user quiz to the upgrade screen.
        boolean isPurchased = mNavigationItemAsset.isPurchased();
        Debug.v("isPurchased: %b", isPurchased);

        // Collect section items.
        Context context = getContext();
        ArrayList<UserQuizAsset> userQuizzes = AssetHelper.loadUserQuizzesWithStates(context, false);
        for (UserQuizAsset userQuiz : userQuizzes) {
            NavigationItemAsset item = new NavigationItemAsset();
            item.setId(userQuiz.getId());
            item.setName(userQuiz.getQuizName());
            if (isPurchased) {
                item.setPurchased(true);
                // Quizzes with isReviewAfterFinish true open in the quiz style and the rest in the
                // questions style; the resource id passed along is the quiz's category id, not the
                // quiz id.
                item.setNavigationDestination(userQuiz.isReviewAfterFinish() ? "internal_user_quiz_item_quiz_style" : "internal_user_quiz_item_questions_style");
                item.setResourceId(userQuiz.getCategoryId());
            } else {
                item.setPurchased(false);
                item.setNavigationDestination("upgrade");
                // The upgrade source text is formatted with the item id, which was set to the user
                // quiz id at the top of the loop.
                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_user_quiz_x, item.getId()));
            }
            data.items.add(item);
        }

        // Set section counters.
        int totalCount = userQuizzes.size();
        // The whole total lands in one bucket: five quizzes give 5 purchased and 0 unpurchased
        // when purchased, or 0 and 5 when not.
        int purchasedCount = isPurchased ? totalCount : 0;
        int unpurchasedCount = isPurchased ? 0 : totalCount;
        setupItemData(mNavigationItemAsset, new CategoryTypeAsset(), totalCount, purchasedCount, unpurchasedCount, true, false, false);
        // The subtext is read from the section asset only after setupItemData has been run on that
        // same asset.
        data.subtext = mNavigationItemAsset.getExtraString();

        return data;
    }

}
