package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;

/**
 * Loads the {@link CategoryAsset} a flashcard is shown in.
 */
public class CategoryAssetLoader extends AsyncTaskLoader<CategoryAsset> {
    // ============================================================
    // Members
    // ============================================================
    private NavigationItemAsset mNavigationItemAsset;
    private CategoryAsset mCategoryAsset;
    private int mCategoryId;
    private boolean mJoinState;
    private boolean mJoinStats;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context             the context
     * @param navigationItemAsset the navigation item the flashcard was opened from
     * @param categoryId          id of the category (or of the user quiz)
     * @param joinState           passed to {@link AssetHelper#loadCategory}
     * @param joinStats           passed to {@link AssetHelper#loadCategory}
     */
    public CategoryAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                               int categoryId, boolean joinState, boolean joinStats) {
        super(context);

        Debug.v("categoryId: %d, joinState: %b, joinStats: %b", categoryId, joinState, joinStats);

        mNavigationItemAsset = navigationItemAsset;
        mCategoryId = categoryId;
        mJoinState = joinState;
        mJoinStats = joinStats;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mCategoryAsset == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public CategoryAsset loadInBackground() {
        Debug.v();

        Context context = getContext();
        int categoryId = mCategoryId;

        // The active user quiz is accessed by its id, which maps to a category id.
        if (NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            UserQuizAsset userQuizAsset = AssetHelper.loadUserQuiz(context.getContentResolver(), mCategoryId);
            if (userQuizAsset != null) {
                categoryId = userQuizAsset.getCategoryId();
            }
        }

        mCategoryAsset = AssetHelper.loadCategory(context.getContentResolver(), categoryId, mJoinState, mJoinStats);
        if (mCategoryAsset == null && NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            // a user quiz has no category row: the category holding its id stands for it, as its states are kept under it
            mCategoryAsset = new CategoryAsset();
            mCategoryAsset.setId(categoryId);
        }
        Debug.v("categoryAsset: %s", mCategoryAsset);

        return mCategoryAsset;
    }
}
