package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Base for the home section loaders. Each load starts from a fresh SectionLoaderData, and the
 * subclass fills it in.
 */
public abstract class HomeSectionBaseLoader extends AsyncTaskLoader<HomeSectionBaseLoader.SectionLoaderData> {
    // ============================================================
    // Classes
    // ============================================================
    public static class SectionLoaderData {
        public ArrayList<Asset> items = new ArrayList<>();
        public String subtext;
    }

    // ============================================================
    // Members
    // ============================================================
    protected NavigationItemAsset mNavigationItemAsset;

    // ============================================================
    // Constructors
    // ============================================================
    HomeSectionBaseLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        Debug.v();

        mNavigationItemAsset = navigationItemAsset;
        Debug.v("navigationItem: %s", mNavigationItemAsset);
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        // Always reloads on start, with no caching.
        forceLoad();
    }

    @Override
    public SectionLoaderData loadInBackground() {
        SectionLoaderData result = new SectionLoaderData();
        return loadSectionData(result);
    }

    abstract SectionLoaderData loadSectionData(SectionLoaderData data);

    // ============================================================
    // Public
    // ============================================================
    /**
     * Setup each home screen's subtext depending on how many questions it has.
     *
     * @param navigationItemAsset a {@link NavigationItemAsset}
     * @param categoryTypeAsset   a {@link CategoryTypeAsset}
     * @param totalCount          an {@link Integer} with the total count
     * @param freeCount           an {@link Integer} with the free count
     * @param paidCount           an {@link Integer} with the paid count
     * @param showCount           a {@link Boolean} whether the count text is set
     * @param boldCount           a {@link Boolean} whether the counts are wrapped in strong tags
     * @param setPurchased        a {@link Boolean} whether the purchased flag is updated
     * @return true if the free count is non-zero
     */
    boolean setupItemData(@NonNull NavigationItemAsset navigationItemAsset, @NonNull CategoryTypeAsset categoryTypeAsset, int totalCount, int freeCount, int paidCount, boolean showCount, boolean boldCount, boolean setPurchased) {
        // The words come from the category type. If either the singular or the plural is empty,
        // both are replaced by defaults chosen from the destination.
        Context context = getContext();
        boolean result = false;
        String singular = categoryTypeAsset.getDisplayNameSingular();
        String plural = categoryTypeAsset.getDisplayNamePlural();

        if (TextUtils.isEmpty(singular) || TextUtils.isEmpty(plural)) {
            // Display the correct labels for singular and plural questions
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            // Switches on the destination of this loader's own nav item, not on the
            // navigationItemAsset parameter.
            switch (navigationDestination) {
                case "custom_quiz":
                case "quiz_categories":
                case "quizzes": {
                    singular = context.getString(R.string.quiz);
                    plural = context.getString(R.string.quizzes);
                    break;
                }
                case "flashcard_categories":
                case "flashcards":
                case "term_categories": {
                    singular = context.getString(R.string.question);
                    plural = context.getString(R.string.questions);
                    break;
                }
                case "mnemonic_categories":
                case "mnemonics": {
                    singular = context.getString(R.string.mnemonic);
                    plural = context.getString(R.string.mnemonics);
                    break;
                }
                default: {
                    singular = context.getString(R.string.item);
                    plural = context.getString(R.string.items);
                    break;
                }
            }
        }

        // Set the text on the title and subtext for free and paid question counts
        if (freeCount != 0) {
            // There is some subset of free questions
            result = true;

            // Free only: a freeCount of 1 gives "1 question", and 3 gives "3 questions", for a
            // flashcard destination.
            if (paidCount == 0) {
                // No paid questions, show the free count
                if (showCount) {
                    if (boldCount) {
                        navigationItemAsset.setExtraString("<strong>" + freeCount + "</strong> " + (freeCount == 1 ? singular : plural));
                    } else {
                        navigationItemAsset.setExtraString(freeCount + " " + (freeCount == 1 ? singular : plural));
                    }
                }
            } else {
                // There is some subset of free questions and some subset of paid questions
                if (showCount) {
                    // Mixed free and paid: a freeCount of 3 with a totalCount of 10 gives "3
                    // <free_of> 10 questions". The noun follows totalCount, not freeCount.
                    if (boldCount) {
                        navigationItemAsset.setExtraString("<strong>" + freeCount + "</strong> " + context.getString(R.string.free_of) + " <strong>" + totalCount + "</strong> " + (totalCount == 1 ? singular : plural));
                    } else {
                        navigationItemAsset.setExtraString(freeCount + " " + context.getString(R.string.free_of) + " " + totalCount + " " + (totalCount == 1 ? singular : plural));
                    }
                }
            }
        } else {
            // No free questions, show the total count
            if (showCount) {
                // With no free items only the total is shown, so a totalCount of 0 gives "0"
                // followed by the plural.
                if (boldCount) {
                    navigationItemAsset.setExtraString("<strong>" + totalCount + "</strong> " + (totalCount == 1 ? singular : plural));
                } else {
                    navigationItemAsset.setExtraString(totalCount + " " + (totalCount == 1 ? singular : plural));
                }
            }
        }

        // When showCount is false the extra string is left untouched. The purchased flag changes
        // only when asked for and there is at least one item, and it is set to whether any item is
        // free.
        if (setPurchased && totalCount > 0) {
            navigationItemAsset.setPurchased(result);
        }

        return result;
    }
}
