package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Loads the {@link BookmarkState} of a flashcard within its category. When the arguments hold
 * {@code args_bookmarked}, the bookmark is first created or removed accordingly.
 */
public class BookmarkStateLoader extends AsyncTaskLoader<BookmarkState> {
    // ============================================================
    // Constants
    // ============================================================
    private static final String ARGS_FLASHCARD_ID = "args_flashcard_id";
    private static final String ARGS_CATEGORY_ID = "args_category_id";
    private static final String ARGS_BOOKMARKED = "args_bookmarked";

    // ============================================================
    // Members
    // ============================================================
    private int mFlashcardId;
    private int mCategoryId;
    private boolean mUpdate;
    private boolean mBookmarked;
    private BookmarkState mBookmarkState;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context the context
     * @param args    holds {@code args_flashcard_id}, {@code args_category_id} and, to change the
     *                bookmark, {@code args_bookmarked}
     */
    public BookmarkStateLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);

        if (args != null) {
            mFlashcardId = args.getInt(ARGS_FLASHCARD_ID);
            mCategoryId = args.getInt(ARGS_CATEGORY_ID);
            mUpdate = args.containsKey(ARGS_BOOKMARKED);
            mBookmarked = args.getBoolean(ARGS_BOOKMARKED);
        }

        Debug.v("flashcardId: %d, categoryId: %d, update: %b, bookmarked: %b", mFlashcardId, mCategoryId, mUpdate, mBookmarked);
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mBookmarkState == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public BookmarkState loadInBackground() {
        Debug.v();

        Context context = getContext();

        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, mFlashcardId, mCategoryId, false, false, false);
        if (flashcardAsset == null) {
            return null;
        }
        CategoryAsset categoryAsset = AssetHelper.loadCategory(context.getContentResolver(), mCategoryId, false, false);

        if (mUpdate) {
            // The bookmark is deleted when it is no longer wanted.
            mBookmarkState = AssetHelper.updateBookmarkState(context, flashcardAsset, categoryAsset, !mBookmarked);
        } else {
            mBookmarkState = AssetHelper.loadBookmarkState(context, flashcardAsset, categoryAsset);
        }

        Debug.v("bookmarkState: %s", mBookmarkState);
        return mBookmarkState;
    }
}
