/*
 * Reuses the category list screen with a CategoriesHeaderAdapter in place of the plain adapter.
 * Its factory works out the parent-category flag from the item's destination and extra int before
 * storing it through setupInstance. On every resume it also asks TourHelper for an onboarding
 * tour, in two chained steps, and for a question bank tour.
 */
package com.qualadex.android.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.adapter.CategoriesHeaderAdapter;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Extension of CategoriesFragment that uses a CategoriesHeaderAdapter and shows the onboarding and question bank tours.
 */
public class CategoriesHeaderFragment extends CategoriesFragment {

    @Override
    protected CategoriesItemAdapter setupAdapter() {
        // mDisplayParentCategory has already been read from the arguments by the base onCreate,
        // which calls this method only after that.
        return new CategoriesHeaderAdapter(mContext, mFragmentManager, mNavigationItemAsset, mFilterState, mDisplayParentCategory);
    }

    // --------------------
    // Fragment Factories
    // --------------------

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset item) {

        // Infer title from item
        String title = item.getName();

        // Return new instance
        return CategoriesHeaderFragment.newInstance(item, null, title, true);

    }

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset item, @Nullable FilterState filterState, @NonNull String title, boolean displayParentCategory) {

        Debug.v();

        CategoriesHeaderFragment fragment = new CategoriesHeaderFragment();

        // Compute displayParentCategory from the parameters
        boolean isQuiz = NavigationDestination.isQuiz(item.getNavigationDestination()) || NavigationDestination.isUserQuiz(item.getNavigationDestination());
        boolean isSubCategory = item.getExtraInt() != 0;
        // The caller's flag is inverted: a non-quiz item with extra int 7 and
        // displayParentCategory false gives true, while a quiz or user quiz item, or extra int 0,
        // always gives false.
        boolean displayParent = !isQuiz && isSubCategory && !displayParentCategory;

        setupInstance(item, fragment, filterState, title, displayParent);
        return fragment;
        
    }

    @Override
    public void onResume() {

        super.onResume();

        Debug.v();

        // Onboarding
        if ("key_onboarding_flow".equals(mNavigationItemAsset.getExtraString())) {
            TourHelper.checkForTour(mContext, new TourHelper.TourInterface() {
                @Override
                public void onDismiss() {
                    Debug.v();
                    NavigationItemAsset navItem = new NavigationItemAsset();
                    navItem.setName(mContext.getString(R.string.tour_category_onboarding_4_action));
                    navItem.setNavigationDestination("home");
                    TourHelper.checkForTour(mContext, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_4_title), mContext.getString(R.string.tour_category_onboarding_4_text), navItem, null, true, 4);
                }
            }, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_3_title), mContext.getString(R.string.tour_category_onboarding_3_text), null, "tag_category_filters_dont_know", true, 3);
        }

        // Question Bank
        TourHelper.checkForTour(mContext, "question_bank", mContext.getString(R.string.tour_question_bank_1_title), mContext.getString(R.string.tour_question_bank_1_text), null, "tag_category_filters_dont_know", true, 1);

    }

}
