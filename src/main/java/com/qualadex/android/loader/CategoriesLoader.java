/*
 * Builds, on a background thread, a CategoryInfoHolder that lists the categories for one
 * navigation item along with summed flashcard and quiz statistics. loadInBackground sets the
 * order: purchase data is fetched first, then setup picks the content URIs and stats flags from
 * the navigation destination, loadCategoryData fills the category list, and loadData attaches
 * subcategories, sorts, and calls loadCategoryInfoData for each category. That method builds
 * categories.id IN(...) clauses, reads flashcard states through loadStates and updateFilterStats,
 * and counts rows with getCategoryInfo. It adds every figure to the holder, to the category and to
 * any preceding parent entry. The finished holder is stored, so onStartLoading does not load it
 * again.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A {@link AsyncTaskLoader} subclass that loads {@link CategoryInfoHolder}.
 */
public class CategoriesLoader extends AsyncTaskLoader<CategoryInfoHolder> {
    /**
     * Supplies the category type (resource id), the parent category id (extra int) and the
     * destination that chooses the branch in setup.
     */
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Destinations whose navigation items supply category type ids when the asset's resource id is
     * 0; the three-argument constructor leaves this as an empty array, not null.
     */
    private String[] mSupportedDestinations;
    /**
     * Passed through to the child category query; null from the three-argument constructor.
     */
    private String mSearchText;
    /**
     * When true, the category named by the extra int is added as a ParentCategoryInfo, and
     * loadData then adds the stats of every later entry into it.
     */
    private boolean mIncludeParentCategory;
    /**
     * Set at the start of loadInBackground; loadCategoryData reads its purchased ids and loadData
     * passes it to sorting, so both need it set first.
     */
    private PurchaseOrderHelper.Data mCategoryData;
    /**
     * Read in setup; its completed id is compared with each category's state status.
     */
    private CategoryStatus mCategoryStatus;
    /**
     * Read in setup; its red, yellow and green ids classify each flashcard state.
     */
    private FlashcardStatus mFlashcardStatus;
    /**
     * Result of the last finished load; while it is non-null, onStartLoading starts no further
     * load.
     */
    private CategoryInfoHolder mCategoryInfoHolder;

    /**
     * Set by setup for the internal review destinations; makes loadCategoryData add the extra-int
     * category itself.
     */
    private boolean mSingleCategory;
    /**
     * Set only for "progress"; turns on state loading and copying of category state, as quiz stats
     * do.
     */
    private boolean mMyProgress;
    /**
     * Set for quiz and review destinations; enables quiz counting, state loading and copying of
     * category state.
     */
    private boolean mGetQuizStats;
    /**
     * Set for flashcard and progress destinations; adds the second, purchased-only state query.
     */
    private boolean mGetFilterStats;
    /**
     * Content URI whose matching rows are counted for the unanswered totals; it stays null for
     * unmatched destinations, so getCategoryInfo then returns 0.
     */
    private Uri mModelUri;
    /**
     * URI queried for flashcard states; it is null only for destinations whose flags never lead to
     * loadStates.
     */
    private Uri mStateUri;

    /**
     * The empty varargs make mSupportedDestinations an empty array, so with a zero resource id the
     * navigation item lookup is given no destinations.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                            boolean includeParentCategory) {
        this(context, navigationItemAsset, null, includeParentCategory);
    }

    /**
     * supportedDestinations is consulted only when the navigation item's resource id is 0.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                            @Nullable String searchText, boolean includeParentCategory, @Nullable String... supportedDestinations) {
        super(context);
        Debug.v("navigation: %s", navigationItemAsset);
        mNavigationItemAsset = navigationItemAsset;
        mSearchText = searchText;
        mIncludeParentCategory = includeParentCategory;
        mSupportedDestinations = supportedDestinations;
    }

    /**
     * Returns {purchased, all} clauses of the form categories.id IN(...). When topLevel is true
     * the category's own id leads the list, each subcategory id follows, and only purchased ids go
     * into the first clause. Example: topLevel, category 5 purchased, subcategories 7 (not
     * purchased) and 9 (purchased) give "categories.id IN(5,9)" and "categories.id IN(5,7,9)". If
     * nothing is purchased the first clause is "categories.id IN()". If topLevel is false and
     * there are no subcategories, both clauses are empty strings.
     */
    public static String[] buildCategoryInfoSelections(@NonNull CategoryInfo categoryInfo,
                                                       @NonNull ArrayList<CategoryInfo> subcategoryInfos,
                                                       boolean topLevel) {
        StringBuilder stringBuilderPurchased = new StringBuilder();
        StringBuilder stringBuilderAll = new StringBuilder();
        if (topLevel || subcategoryInfos.size() != 0) {
            stringBuilderPurchased.append("categories.id");
            stringBuilderPurchased.append(" IN(");
            stringBuilderAll.append("categories.id");
            stringBuilderAll.append(" IN(");
        }
        // Records whether the purchased list already holds an id, so it never starts with a comma
        // when earlier ids were skipped.
        boolean prepended = false;
        if (topLevel) {
            int categoryId = categoryInfo.getId();
            if (categoryInfo.isPurchased()) {
                stringBuilderPurchased.append(categoryId);
                prepended = true;
            }
            stringBuilderAll.append(categoryId);
        }
        for (int i = 0; i < subcategoryInfos.size(); i++) {
            CategoryInfo subcategoryInfo = subcategoryInfos.get(i);
            // Prepend comma (if necessary).
            if (i != 0 || topLevel) {
                if (prepended && subcategoryInfo.isPurchased()) {
                    stringBuilderPurchased.append(",");
                }
                stringBuilderAll.append(",");
            }
            int id = subcategoryInfo.getId();
            if (subcategoryInfo.isPurchased()) {
                stringBuilderPurchased.append(id);
                prepended = true;
            }
            stringBuilderAll.append(id);
        }
        if (topLevel || subcategoryInfos.size() != 0) {
            stringBuilderPurchased.append(")");
            stringBuilderAll.append(")");
        }
        return new String[]{stringBuilderPurchased.toString(), stringBuilderAll.toString()};
    }

    /**
     * Counts the rows of modelUri that match selections by projecting count(*). Returns 0 when the
     * URI is null, when the query yields no cursor, or when there is no row. Callers subtract
     * answered counts from this to get unanswered totals.
     */
    public static int getCategoryInfo(@NonNull Context context, @NonNull Uri modelUri, @Nullable String selections) {
        int count = 0;
        if (modelUri != null) {
            Cursor cursor = context.getContentResolver().query(modelUri,
                    new String[]{"count(*) AS count"}, selections, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Method to load category data.
     */
    private void loadCategoryData(@NonNull ArrayList<CategoryInfo> categoryInfos) {
        Debug.v();
        Context context = getContext();
        // A set, so a resource id shared by several navigation items is counted once.
        HashSet<Integer> categoryTypeIds = new HashSet<>();
        // Add the primary category type that the categories belong to.
        if (mNavigationItemAsset.getResourceId() != 0) {
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
        } else if (mSupportedDestinations != null) {
            // Without a resource id, each supported destination's navigation item adds its type;
            // if there are neither, the set stays empty and no child categories are loaded.
            for (NavigationItemAsset navigationItemAsset : AssetHelper.loadNavigationItems(context.getContentResolver(),
                    mSupportedDestinations)) {
                categoryTypeIds.add(navigationItemAsset.getResourceId());
            }
        }

        // Get the extra category int to load (parent or subchild).
        int extra = mNavigationItemAsset.getExtraInt();
        // The extra int serves both as the parent id filter for the child query and as the id of
        // the single or parent category loaded below.
        String parentCategoryId = String.valueOf(extra);

        // mSingleCategory comes from setup, so setup must run before this method; the category is
        // added ahead of the children.
        if (mSingleCategory || mIncludeParentCategory) {
            // Add the category based on the extra data.
            CategoryInfo categoryInfo = new CategoryInfo(AssetHelper.loadCategory(context.getContentResolver(),
                    extra, false, mGetQuizStats || mMyProgress));
            categoryInfos.add(mIncludeParentCategory ? new ParentCategoryInfo(categoryInfo) : categoryInfo);
        }

        // Add the child categories by loading from the database.
        if (categoryTypeIds.size() != 0) {
            // Quiz or progress mode also requests stats; mCategoryData must already be loaded,
            // because its purchased ids are read here.
            categoryInfos.addAll(AssetHelper.loadCategories(context.getContentResolver(),
                    categoryTypeIds, parentCategoryId, mSearchText,
                    mCategoryData.purchasedCategoryIds, mGetQuizStats || mMyProgress,
                    false, false));
        }
    }

    /**
     * Adds one category's statistics, or one chunk of its subcategories, to the holder, the
     * category and, if non-null, the parent entry. Every figure is added, never assigned, so
     * recursive chunk calls accumulate into the same totals. topLevel is true only for the first
     * call for a category: only then is a leaf category counted as its own quiz and the category's
     * own id put in the selection clauses.
     */
    private void loadCategoryInfoData(CategoryInfoHolder categoryInfoHolder,
                                      CategoryInfo parentCategoryInfo,
                                      CategoryInfo categoryInfo,
                                      ArrayList<CategoryInfo> subcategoryInfos,
                                      boolean topLevel) {
        Debug.v("topLevel: %b", topLevel);
        if (topLevel) {
            int subcategoryInfosSize = categoryInfo.subcategoryInfos.size();
            Debug.v("subcategory (title: %s, size: %d)", categoryInfo.getName(), subcategoryInfosSize);
            // Get total quiz info.
            if (mGetQuizStats && subcategoryInfosSize == 0) {
                // A category without subcategories counts as one quiz by itself; a category with
                // subcategories is counted through them below.
                ++categoryInfoHolder.quizTotal;
                ++categoryInfo.quizTotal;
                if (categoryInfo.isPurchased()) {
                    ++categoryInfo.quizFreeTotal;
                }
                // The status id is the one loadData copies from the category state when quiz stats
                // are on.
                if (categoryInfo.category_state_status_id == mCategoryStatus.completed) {
                    ++categoryInfoHolder.quizCompleted;
                }
            }
        }

        int numSubcategories = subcategoryInfos.size();

        // Process subcategories in chunks of at most 70; the remainder is handled recursively.
        if (numSubcategories > 70) {
            // The tail past 70 is handled first by a recursive call with topLevel false, so the
            // category is not counted or selected again; that call splits further if needed.
            // Example: 150 subcategories give chunk 0–69 here and chunks 70–139 and 140–149 in
            // nested calls, each with its own queries.
            loadCategoryInfoData(categoryInfoHolder, parentCategoryInfo, categoryInfo,
                    new ArrayList<>(subcategoryInfos.subList(70, numSubcategories)),
                    false);
            // From here on only the first 70 are counted and placed in the selection clauses.
            subcategoryInfos = new ArrayList<>(subcategoryInfos.subList(0, 70));
            numSubcategories = subcategoryInfos.size();
        }

        // Modify quiz stats.
        for (int i = 0; i < numSubcategories; ++i) {
            // Each subcategory counts as one quiz and is completed when its state status matches
            // the completed id.
            if (mGetQuizStats) {
                CategoryInfo subcategoryInfo = subcategoryInfos.get(i);

                // Increase total counts.
                ++categoryInfoHolder.quizTotal;
                ++categoryInfo.quizTotal;
                if (subcategoryInfo.isPurchased()) {
                    // NOTE: Only increment quizFreeTotal if purchased.
                    ++categoryInfo.quizFreeTotal;
                }

                // Increase total completed count.
                if (subcategoryInfo.category_state_status_id == mCategoryStatus.completed) {
                    ++categoryInfoHolder.quizCompleted;
                }
            }
        }

        // Build category info selection clauses (purchased, all).
        String[] categoryInfoSelections = buildCategoryInfoSelections(categoryInfo, subcategoryInfos, topLevel);

        // Either this is a top-level category or it's an category with sub-categories. In either
        // case, then we want to provide the correct filter selection clause for supported attachments.
        if ((topLevel || subcategoryInfos.size() > 0)) {
            // The attachment filter is appended to both clauses; the guard matches the one in
            // buildCategoryInfoSelections, so the clauses are not empty here.
            if (NavigationDestination.isAttachment(mNavigationItemAsset.getNavigationDestination())) {
                String supportedAttachmentsQuerySelection = MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();
                categoryInfoSelections[0] += " AND " + supportedAttachmentsQuerySelection;
                categoryInfoSelections[1] += " AND " + supportedAttachmentsQuerySelection;
            }
        }

        final StatsHolder statsHolderPurchased;
        final StatsHolder statsHolderAll;
        final ArrayList<FlashcardState> flashcardStatesAll;

        // Both stay 0 when stats are off, so the unanswered values below become plain row counts.
        int purchasedQuestionCount = 0;
        int allQuestionCount = 0;
        // States are read only in filter, progress or quiz mode, and these are exactly the modes
        // in which setup gives a non-null state URI.
        if (mGetFilterStats || mMyProgress || mGetQuizStats) {
            statsHolderAll = new StatsHolder();

            // The all clause selects state rows for every listed category, purchased or not; their
            // time is summed into both the holder and the category.
            flashcardStatesAll = loadStates(categoryInfoSelections[1]);
            for (FlashcardState flashcardState : flashcardStatesAll) {
                updateFilterStats(statsHolderAll, flashcardState);

                categoryInfoHolder.allTime += flashcardState.getTimeInSeconds();
                categoryInfo.time += flashcardState.getTimeInSeconds();
            }

            // Answered questions are the states with a red, yellow or green status; other statuses
            // are not counted. Example: 10 red, 5 yellow and 8 green give 23.
            allQuestionCount = statsHolderAll.red + statsHolderAll.yellow + statsHolderAll.green;

            // Increase total counts.
            categoryInfoHolder.allIncorrectTotal += statsHolderAll.incorrect;
            categoryInfoHolder.allCorrectTotal += statsHolderAll.correct;
            categoryInfoHolder.allRedTotal += statsHolderAll.red;
            categoryInfoHolder.allYellowTotal += statsHolderAll.yellow;
            categoryInfoHolder.allGreenTotal += statsHolderAll.green;
            categoryInfoHolder.allSavedTotal += statsHolderAll.saved;
            categoryInfoHolder.allSavedIncorrectTotal += statsHolderAll.savedIncorrect;
            categoryInfoHolder.allSavedCorrectTotal += statsHolderAll.savedCorrect;
            categoryInfoHolder.allSavedRedTotal += statsHolderAll.savedRed;
            categoryInfoHolder.allSavedYellowTotal += statsHolderAll.savedYellow;
            categoryInfoHolder.allSavedGreenTotal += statsHolderAll.savedGreen;

            categoryInfo.incorrect += statsHolderAll.incorrect;
            categoryInfo.correct += statsHolderAll.correct;
            categoryInfo.red += statsHolderAll.red;
            categoryInfo.yellow += statsHolderAll.yellow;
            categoryInfo.green += statsHolderAll.green;
            categoryInfo.saved += statsHolderAll.saved;
            categoryInfo.savedIncorrect += statsHolderAll.savedIncorrect;
            categoryInfo.savedCorrect += statsHolderAll.savedCorrect;
            categoryInfo.savedRed += statsHolderAll.savedRed;
            categoryInfo.savedYellow += statsHolderAll.savedYellow;
            categoryInfo.savedGreen += statsHolderAll.savedGreen;

            // The ParentCategoryInfo entry found earlier in the list by loadData; it collects the
            // totals of all categories that follow it.
            if (parentCategoryInfo != null) {
                parentCategoryInfo.incorrect += statsHolderAll.incorrect;
                parentCategoryInfo.correct += statsHolderAll.correct;
                parentCategoryInfo.red += statsHolderAll.red;
                parentCategoryInfo.yellow += statsHolderAll.yellow;
                parentCategoryInfo.green += statsHolderAll.green;
                parentCategoryInfo.saved += statsHolderAll.saved;
                parentCategoryInfo.savedIncorrect += statsHolderAll.savedIncorrect;
                parentCategoryInfo.savedCorrect += statsHolderAll.savedCorrect;
                parentCategoryInfo.savedRed += statsHolderAll.savedRed;
                parentCategoryInfo.savedYellow += statsHolderAll.savedYellow;
                parentCategoryInfo.savedGreen += statsHolderAll.savedGreen;
            }

            // Purchased figures need a second state query with the purchased-only clause, run only
            // for filter stats.
            if (mGetFilterStats) {
                statsHolderPurchased = new StatsHolder();

                ArrayList<FlashcardState> flashcardStatesPurchased = loadStates(categoryInfoSelections[0]);
                for (FlashcardState flashcardState : flashcardStatesPurchased) {
                    updateFilterStats(statsHolderPurchased, flashcardState);
                }

                purchasedQuestionCount = statsHolderPurchased.red + statsHolderPurchased.yellow + statsHolderPurchased.green;

                // Increase purchased totals only.
                categoryInfoHolder.allIncorrectPurchased += statsHolderPurchased.incorrect;
                categoryInfoHolder.allCorrectPurchased += statsHolderPurchased.correct;
                categoryInfoHolder.allRedPurchased += statsHolderPurchased.red;
                categoryInfoHolder.allYellowPurchased += statsHolderPurchased.yellow;
                categoryInfoHolder.allGreenPurchased += statsHolderPurchased.green;
                categoryInfoHolder.allSavedPurchased += statsHolderPurchased.saved;
                categoryInfoHolder.allSavedIncorrectPurchased += statsHolderPurchased.savedIncorrect;
                categoryInfoHolder.allSavedCorrectPurchased += statsHolderPurchased.savedCorrect;
                categoryInfoHolder.allSavedRedPurchased += statsHolderPurchased.savedRed;
                categoryInfoHolder.allSavedYellowPurchased += statsHolderPurchased.savedYellow;
                categoryInfoHolder.allSavedGreenPurchased += statsHolderPurchased.savedGreen;

                // Categories and the parent keep six purchased counters; the saved breakdown by
                // colour and by correctness is totalled on the holder only.
                categoryInfo.incorrectPurchased += statsHolderPurchased.incorrect;
                categoryInfo.correctPurchased += statsHolderPurchased.correct;
                categoryInfo.redPurchased += statsHolderPurchased.red;
                categoryInfo.yellowPurchased += statsHolderPurchased.yellow;
                categoryInfo.greenPurchased += statsHolderPurchased.green;
                categoryInfo.savedPurchased += statsHolderPurchased.saved;

                if (parentCategoryInfo != null) {
                    parentCategoryInfo.incorrectPurchased += statsHolderPurchased.incorrect;
                    parentCategoryInfo.correctPurchased += statsHolderPurchased.correct;
                    parentCategoryInfo.redPurchased += statsHolderPurchased.red;
                    parentCategoryInfo.yellowPurchased += statsHolderPurchased.yellow;
                    parentCategoryInfo.greenPurchased += statsHolderPurchased.green;
                    parentCategoryInfo.savedPurchased += statsHolderPurchased.saved;
                }
            }
        }

        // Unanswered means matching model rows minus answered states. Example: 40 rows match the
        // all clause and 23 states were counted, so unansweredTotal is 17. Without filter stats
        // purchasedQuestionCount is 0, so unansweredPurchased is the full purchased row count.
        int unansweredPurchased = getCategoryInfo(getContext(), mModelUri, categoryInfoSelections[0]) - purchasedQuestionCount;
        int unansweredTotal = getCategoryInfo(getContext(), mModelUri, categoryInfoSelections[1]) - allQuestionCount;

        categoryInfoHolder.allUnansweredPurchased += unansweredPurchased;
        categoryInfoHolder.allUnansweredTotal += unansweredTotal;

        categoryInfo.unansweredPurchased += unansweredPurchased;
        categoryInfo.unansweredTotal += unansweredTotal;

        if (parentCategoryInfo != null) {
            parentCategoryInfo.unansweredPurchased += unansweredPurchased;
            parentCategoryInfo.unansweredTotal += unansweredTotal;
        }
    }

    /**
     * Attaches subcategories and streaks to every loaded category, sorts the list, then computes
     * stats for each real category. It depends on setup and loadCategoryData having run, and on
     * mCategoryData for sorting.
     */
    private void loadData(CategoryInfoHolder categoryInfoHolder) {
        Debug.v();

        for (CategoryInfo categoryInfo : categoryInfoHolder.categoryInfoList) {
            Debug.v("Loading category info: %s", categoryInfo);
            ArrayList<CategoryInfo> subcategoryInfos;
            // Set the longest streak for this parent category based on it's current streak.
            categoryInfo.longestStreak = categoryInfo.category_state_longest_streak;
            // Get subcategories.
            subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(
                    getContext().getContentResolver(), categoryInfo, mGetQuizStats);
            // Stored on the category because loadCategoryInfoData reads
            // categoryInfo.subcategoryInfos for the leaf check and uses it as the first chunk.
            categoryInfo.subcategoryInfos = subcategoryInfos;
            for (CategoryInfo subcategoryInfo : subcategoryInfos) {
                Debug.v("Adding subcategory (id: %d, name: %s)", subcategoryInfo.getId(), subcategoryInfo.getName());
                // longestStreak ends as the largest of the category's own streak and its
                // subcategories' streaks.
                if (categoryInfo.longestStreak < subcategoryInfo.category_state_longest_streak) {
                    categoryInfo.longestStreak = subcategoryInfo.category_state_longest_streak;
                }
            }
            // In quiz or progress mode a stored category state overrides status, number and
            // streak, replacing the maximum computed just above.
            if (mGetQuizStats || mMyProgress) {
                // Get category state stats.
                CategoryState categoryState = categoryInfo.getCategoryState();
                if (categoryState != null) {
                    categoryInfo.category_state_status_id = categoryState.getCategoryStatusId();
                    categoryInfo.category_state_longest_streak = categoryState.getLongestStreak();
                    categoryInfo.category_state_number = categoryState.getNumber();
                    categoryInfo.longestStreak = categoryState.getLongestStreak();
                }
            }
        }

        // After sorting, the list can hold CategoriesSection entries, which the loop below skips.
        PurchaseOrderHelper.sortCategoryInfosAddSections(categoryInfoHolder.categoryInfoList,
                mCategoryData, null, mIncludeParentCategory, false);

        // Set by the first ParentCategoryInfo met; every later category adds its stats into it,
        // and earlier categories add into none.
        CategoryInfo parentCategoryInfo = null;

        // Load stats for each category, skipping sections.
        for (CategoryInfo categoryInfo : categoryInfoHolder.categoryInfoList) {
            // The parent entry gets no stats call of its own; it only receives the sums of the
            // entries after it.
            if (categoryInfo instanceof ParentCategoryInfo) {
                parentCategoryInfo = categoryInfo;
                continue;
            }
            if (!(categoryInfo instanceof CategoriesSection)) {
                loadCategoryInfoData(categoryInfoHolder, parentCategoryInfo, categoryInfo, categoryInfo.subcategoryInfos, true);
            }
        }
    }

    /**
     * Returns the state rows of mStateUri that match where, using the bookmark projection; an
     * empty or null clause returns an empty list without running a query.
     */
    private ArrayList<FlashcardState> loadStates(String where) {
        ArrayList<FlashcardState> flashcardStates = new ArrayList<>();

        if (!TextUtils.isEmpty(where)) {
            ContentResolver contentResolver = getContext().getContentResolver();
            Cursor cursor = contentResolver.query(mStateUri,
                    FlashcardState.PROJECTION_BOOKMARKS, where, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    flashcardStates.add(new FlashcardState(cursor));
                }
                cursor.close();
            }
        }

        return flashcardStates;
    }

    /**
     * Creates an empty holder and fixes the per-destination settings that later steps read: status
     * ids, model and state URIs, and the single-category, progress, quiz and filter flags. Flags
     * are only ever set, never cleared. A destination outside the listed cases leaves both URIs
     * null and all flags false, so later counts come out as 0.
     */
    private CategoryInfoHolder setup() {
        Debug.v();

        Context context = getContext();

        // Get category info holder.
        CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();

        // Initialize the statuses.
        mFlashcardStatus = FlashcardStatus.getInstance(context);
        mCategoryStatus = CategoryStatus.getInstance(context);

        if (mNavigationItemAsset != null) {
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();

            // The destination must not be null, since a switch on a null String throws
            // NullPointerException.
            switch (navigationDestination) {
                // progress sets mMyProgress and then takes the flashcard settings, filter stats
                // included.
                case "progress":
                    mMyProgress = true;
                    // NOTE: Intentionally falling through.
                case "flashcard_categories":
                case "flashcards":
                case "terminology":
                case "term_categories":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mStateUri = mModelUri;
                    mGetFilterStats = true;
                    break;
                case "mnemonics":
                case "mnemonic_categories":
                    mModelUri = DatabaseContract.CategoriesMnemonics.CONTENT_URI;
                    mStateUri = null;
                    break;
                case "web_pages":
                case "web_page_categories":
                    mModelUri = DatabaseContract.CategoriesWebPages.CONTENT_URI;
                    mStateUri = null;
                    break;
                case "attachment_categories":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                    mStateUri = null;
                    break;
                case "learning_module_categories":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES;
                    mStateUri = null;
                    break;
                case "internal_user_certification_review":
                case "internal_quiz_review":
                    // Review destinations mark a single category and then take the quiz settings.
                    mSingleCategory = true;
                    // NOTE: Intentionally falling through.
                case "quizzes":
                case "quiz_categories":
                    mGetQuizStats = true;
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mStateUri = mModelUri;
                    break;
                default:
                    break;
            }
        }

        return categoryInfoHolder;
    }

    /**
     * Adds one state to the counters: a bookmarked state counts as saved; a status equal to red,
     * yellow or green adds to that colour, and any other status adds to none; a non-null correct
     * flag adds to correct or incorrect. Each of these also adds to its saved counterpart when
     * bookmarked, so saved is at least savedRed plus savedYellow plus savedGreen.
     */
    private void updateFilterStats(StatsHolder statsHolder, FlashcardState flashcardState) {
        if (flashcardState.getBookmarked()) {
            ++statsHolder.saved;
        }

        if (flashcardState.getFlashcardStatusId() == mFlashcardStatus.red) {
            ++statsHolder.red;
            if (flashcardState.getBookmarked()) {
                ++statsHolder.savedRed;
            }
        } else if (flashcardState.getFlashcardStatusId() == mFlashcardStatus.yellow) {
            ++statsHolder.yellow;
            if (flashcardState.getBookmarked()) {
                ++statsHolder.savedYellow;
            }
        } else if (flashcardState.getFlashcardStatusId() == mFlashcardStatus.green) {
            ++statsHolder.green;
            if (flashcardState.getBookmarked()) {
                ++statsHolder.savedGreen;
            }
        }

        Boolean correct = flashcardState.getCorrect();
        if (correct != null) {
            if (correct) {
                ++statsHolder.correct;
                if (flashcardState.getBookmarked()) {
                    ++statsHolder.savedCorrect;
                }
            } else {
                ++statsHolder.incorrect;
                if (flashcardState.getBookmarked()) {
                    ++statsHolder.savedIncorrect;
                }
            }
        }
    }

    /**
     * Starts a background load only while loadInBackground has not yet stored a result.
     */
    @Override
    protected void onStartLoading() {
        if (mCategoryInfoHolder == null) {
            forceLoad();
        }
    }

    /**
     * Runs the steps in dependency order: purchase data (used by loadCategoryData and loadData),
     * then setup (flags and URIs), then the category list, then subcategories and stats. Elapsed
     * times since startTime go to the debug log. The holder is stored before returning, so
     * onStartLoading skips later loads.
     */
    @Override
    public CategoryInfoHolder loadInBackground() {
        Debug.v();

        long startTime = System.currentTimeMillis();

        Context context = getContext();
        mCategoryData = PurchaseOrderHelper.getPurchaseCategoryData(context);
        Debug.v("typeName: %s, available: %s", mCategoryData.purchaseOrderTypeName, mCategoryData.availableOrderAssets.size());
        Debug.v("Loading purchase receipts time: %dms", (System.currentTimeMillis() - startTime));

        // Set up category info holder.
        CategoryInfoHolder categoryInfoHolder = setup();

        // Load categories.
        loadCategoryData(categoryInfoHolder.categoryInfoList);
        Debug.v("Loading category time: %dms", (System.currentTimeMillis() - startTime));

        // Load data.
        loadData(categoryInfoHolder);
        Debug.v("Total loading time: %dms", (System.currentTimeMillis() - startTime));

        mCategoryInfoHolder = categoryInfoHolder;
        return categoryInfoHolder;
    }

    /**
     * A container for flashcard filter stats
     */
    private class StatsHolder {
        /**
         * Counters for the states of one query, filled by updateFilterStats and then added into
         * the holder, category and parent totals.
         */
        int incorrect = 0;
        int correct = 0;
        int red = 0;
        int yellow = 0;
        int green = 0;
        int saved = 0;
        int savedIncorrect = 0;
        int savedCorrect = 0;
        int savedRed = 0;
        int savedYellow = 0;
        int savedGreen = 0;
    }
}
