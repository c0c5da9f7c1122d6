/*
 * Backs a RecyclerView that shows a list of categories mixed with section title rows, taken from a
 * CategoryInfoHolder that setCategoryInfo swaps in. Each category row shows status text, a lock
 * icon and a progress meter, all shaped by the navigation item's destination and the current
 * FilterState. A click opens subcategories, opens the upgrade screen for a locked category, or
 * collects the purchased categories in that subtree and starts content for the destination.
 * Content can be flashcards, a quiz, mnemonics, web pages, attachments or learning modules. The
 * display names are fixed in the constructor, and mProgressCounts remembers the last progress
 * values drawn at each position. A header row, which only subclasses add, shifts every adapter
 * position by one.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Positions in the list map one to one onto mCategoryInfoHolder.categoryInfoList, except that the
 * holders subtract one when hasHeader() is true.
 */
public class CategoriesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType for any entry that is not a CategoriesSection;
     * onCreateViewHolder inflates R.layout.category_row for it.
     */
    private static final int TYPE_CATEGORY_ITEM = 0;

    /**
     * Returned for CategoriesSection entries; onCreateViewHolder inflates
     * R.layout.category_row_section, whose row only shows the section title.
     */
    private static final int TYPE_CATEGORY_SECTION = 1;

    /**
     * getItemViewType here never returns this value, and onCreateViewHolder here has no case for
     * it; per the note on hasHeader, a subclass must supply both.
     */
    static final int TYPE_HEADER = 2;

    /**
     * Package-visible like TYPE_HEADER; this class neither returns it from getItemViewType nor
     * inflates a holder for it.
     */
    static final int TYPE_MNEMONIC_ITEM = 3;

    /**
     * Start paths cast this to Activity, and the empty-category snackbar casts it to BaseActivity,
     * so it must be an Activity, and a BaseActivity for that snackbar, or those casts throw
     * ClassCastException.
     */
    @NonNull
    Context mContext;

    /**
     * Used to commit the mnemonic list fragment and the subcategory fragments; the other start
     * paths go through the Activity instead.
     */
    @NonNull
    private FragmentManager mFragmentManager;

    /**
     * Its destination picks every branch in this class; startMnemonics and startWebPages also
     * write its extra string, so later fragments built from it see that value.
     */
    @NonNull
    NavigationItemAsset mNavigationItemAsset;

    /**
     * Dereferenced without a null check in the flashcard and terminology paths (setupAsQuestions,
     * startFlashcards, loadFlashcards), so it must be non-null for those destinations.
     */
    FilterState mFilterState;

    /**
     * Only assigned for flashcard destinations; for terminology and all others it stays false, so
     * terminology rows draw the red/yellow/green bar rather than the correct/incorrect one.
     */
    boolean mShowSimpleFilters;

    /**
     * Filled by setupNames, from the category type asset or from string resources when either name
     * is empty.
     */
    String mNameSingular;

    String mNamePlural;

    @NonNull
    LayoutInflater mLayoutInflater;

    /**
     * Replaced as a whole by setCategoryInfo; getItemCount, getItemViewType and both holders read
     * its categoryInfoList.
     */
    @NonNull
    CategoryInfoHolder mCategoryInfoHolder = new CategoryInfoHolder();

    /**
     * Keyed by list position (not by view holder), each entry holds the three parts last painted
     * for that position so fillBar can pass them to the meter before painting new values.
     */
    @NonNull
    private SparseArray<int []> mProgressCounts = new SparseArray<>();

    /**
     * Field assignment must come before setupNames, because setupNames reads mNavigationItemAsset
     * and mContext when falling back to default names.
     */
    public CategoriesItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset, FilterState filterState) {
        super();

        Debug.v();

        mContext = context;
        mFragmentManager = fragmentManager;
        mLayoutInflater = LayoutInflater.from(mContext);
        mNavigationItemAsset = navigationItemAsset;
        mFilterState = filterState;

        // For flashcards, show simple filter options (correct or incorrect) based on the apptimize flag.
        String destination = mNavigationItemAsset.getNavigationDestination();
        // The flag from ApptimizeHelper is read only here, once per adapter, so a changed flag
        // takes effect only for adapters built afterwards.
        if (NavigationDestination.isFlashcard(destination)) {
            mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        }
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);

        setupNames(context, navigationItemAsset.getResourceId());
    }

    /**
     * Setup the status text for the categories row.
     */
    private void setupView(@NonNull CategoryItemHolder categoryView, @NonNull CategoryInfo categoryInfo, int position) {

        Debug.v();

        // Flashcards and terminology use the filter-aware counts and progress bar, quizzes use
        // quiz counts, and every other destination gets the plain purchased/total text with no
        // bar.
        String destination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(destination) || NavigationDestination.isTerminology(destination)) {
            setupAsQuestions(categoryView, categoryInfo, position);
        } else if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
            setupAsQuiz(categoryView, categoryInfo, position);
        } else {
            setupAsDefault(categoryView, categoryInfo, position);
        }

        // Runs after the status setup for every destination, so the lock icon and its click
        // listener reflect purchase state on each bind.
        setupCategoryLock(categoryView, categoryInfo);
    }

    /**
     * {@link #setupView(CategoryItemHolder, CategoryInfo, int)} if the navigation item is not a questions or a quiz;
     */
    private void setupAsDefault(@NonNull CategoryItemHolder categoryView, @NonNull CategoryInfo categoryInfo, int position) {

        Debug.v(position);

        // Default progress bar visibility is GONE for all views, only show when applicable.
        categoryView.progressBar.setVisibility(View.GONE);

        // Passes the purchased-unanswered count and the total-unanswered count; how they are
        // worded comes from Utils.getStatusText with this adapter's singular and plural names.
        CharSequence string = Utils.getStatusText(mContext,
                mNameSingular,
                mNamePlural,
                categoryInfo.unansweredPurchased,
                categoryInfo.unansweredTotal);

        categoryView.categoryStatus.setText(string);
    }

    /**
     * {@link #setupView(CategoryItemHolder, CategoryInfo, int)} if the navigation item is questions or terminology;
     */
    private void setupAsQuestions(@NonNull CategoryItemHolder categoryView, @NonNull CategoryInfo categoryInfo, int position) {

        // With ALL, the status text uses the unanswered counts and every bar segment comes from
        // the category. With any single filter, the two unanswered variables are reused to hold
        // that filter's total and purchased counts, and only the matching segment is filled.
        // Example: INCORRECT with incorrect=4 and incorrectPurchased=3 gives status (3, 4) and bar
        // parts incorrect=4, correct=0.
        Debug.v("state: %s, position: %d, categoryInfo: %s", mFilterState.state, position, categoryInfo);

        int unanswered = categoryInfo.unansweredTotal;
        int unansweredPurchased = categoryInfo.unansweredPurchased;
        int incorrect = 0;
        int correct = 0;
        int red = 0;
        int yellow = 0;
        int green = 0;
        switch (mFilterState.state) {
            case ALL:
                incorrect = categoryInfo.incorrect;
                correct = categoryInfo.correct;
                red = categoryInfo.red;
                yellow = categoryInfo.yellow;
                green = categoryInfo.green;
                break;
            case INCORRECT:
                unanswered = categoryInfo.incorrect;
                unansweredPurchased = categoryInfo.incorrectPurchased;
                incorrect = unanswered;
                break;
            case CORRECT:
                unanswered = categoryInfo.correct;
                unansweredPurchased = categoryInfo.correctPurchased;
                correct = unanswered;
                break;
            case RED:
                unanswered = categoryInfo.red;
                unansweredPurchased = categoryInfo.redPurchased;
                red = unanswered;
                break;
            case YELLOW:
                unanswered = categoryInfo.yellow;
                unansweredPurchased = categoryInfo.yellowPurchased;
                yellow = unanswered;
                break;
            case GREEN:
                unanswered = categoryInfo.green;
                unansweredPurchased = categoryInfo.greenPurchased;
                green = unanswered;
                break;
            // SAVED swaps in the saved counts for the status text and the saved breakdown for
            // every bar segment, so the bar still shows all colours within the saved subset.
            case SAVED:
                unanswered = categoryInfo.saved;
                unansweredPurchased = categoryInfo.savedPurchased;
                incorrect = categoryInfo.savedIncorrect;
                correct = categoryInfo.savedCorrect;
                red = categoryInfo.savedRed;
                yellow = categoryInfo.savedYellow;
                green = categoryInfo.savedGreen;
                break;
        }

        CharSequence string = Utils.getStatusText(mContext,
                mNameSingular,
                mNamePlural,
                unansweredPurchased,
                unanswered);

        categoryView.categoryStatus.setText(string);

        // The bar total always comes from the category's unfiltered counts, so a filtered segment
        // is drawn against the whole category. Example: unansweredTotal=10, incorrect=4, correct=6
        // gives total 20, and under INCORRECT the bar shows 4 of 20.
        if (mShowSimpleFilters) {
            // Simple mode passes 0 as the middle part, so only the incorrect and correct segments
            // can appear.
            fillBar(categoryView.progressBar,
                    position,
                    (categoryInfo.unansweredTotal + categoryInfo.incorrect + categoryInfo.correct),
                    incorrect,
                    0,
                    correct);
        } else {
            fillBar(categoryView.progressBar,
                    position,
                    (categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green),
                    red,
                    yellow,
                    green);
        }
    }

    /**
     * Before painting, this calls the meter with the parts last stored for this position (or
     * clears it the first time), then paints the new parts with the true flag and records them.
     * Only the three parts are stored, not the total, so the earlier values are replayed against
     * the current total.
     */
    private void fillBar(@NonNull ProgressMeter progressBar, int position, int total, int part1, int part2, int part3) {

        // Clear existing progress bar
        int [] oldArr = mProgressCounts.get(position);
        // A missing entry means this position has not been painted since the adapter was built;
        // mProgressCounts is not emptied by setCategoryInfo, so entries outlive a data swap.
        if (oldArr == null) {
            progressBar.clearProgressBar();
        } else {
            progressBar.updateProgressBar(false, total, oldArr[0], oldArr[1], oldArr[2]);
        }

        // Paint new bar
        progressBar.updateProgressBar(true, total, part1, part2, part3);

        // A fresh array replaces any earlier entry, keeping exactly one record per position.
        int [] newArr = new int[] { part1, part2, part3 };
        mProgressCounts.put(position, newArr);
    }

    /**
     * {@link #setupView(CategoryItemHolder, CategoryInfo, int)} if the navigation item is a quiz;
     */
    private void setupAsQuiz(@NonNull CategoryItemHolder categoryView, @NonNull CategoryInfo categoryInfo, int position) {

        Debug.v("position: %d, info: %s", position, categoryInfo);

        CharSequence statusText;

        // Default progress bar visibility is GONE for all views, only show when applicable.
        categoryView.progressBar.setVisibility(View.GONE);

        // quizTotal counts quizzes in the category and its subtree as supplied by CategoryInfo;
        // quizFreeTotal is shown as the available part.
        int total = categoryInfo.quizTotal;
        int available = categoryInfo.quizFreeTotal;

        Debug.v("total: %d, available: %d", total, available);

        // If there is one quiz in that category - display the quiz information in minutes, number of questions and time of quiz
        if ((total == 1) && (categoryInfo.subcategoryInfos.size() == 0)) {
            int status = categoryInfo.category_state_status_id;
            int questions = categoryInfo.category_state_number;
            int answered = categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green;
            int correct = categoryInfo.correct;
            long timeInMillis = categoryInfo.time;
            statusText = QuizUtils.getQuizStatusText(mContext, status, questions, answered, correct, timeInMillis);
            categoryView.categoryStatus.setText(statusText);
        } else {
            // For several quizzes or a parent category the text is available of total, for example
            // available 2 and total 5, worded with the quiz names.
            CharSequence string = Utils.getStatusText(mContext, mNameSingular, mNamePlural, available, total);
            categoryView.categoryStatus.setText(string);
        }
    }

    /**
     * Display lock icon if the category is not purchased; clicking it opens the upgrade screen.
     */
    private void setupCategoryLock(@NonNull final CategoryItemHolder categoryView, @NonNull final CategoryInfo categoryInfo) {

        // A purchased row only hides the lock; any listener left from an earlier binding stays
        // attached, but a GONE view receives no clicks.
        if (categoryInfo.isPurchased()) {

            categoryView.lock.setVisibility(View.GONE);

        } else {

            categoryView.lock.setVisibility(View.VISIBLE);

            // The listener uses this local copy and the final categoryInfo, so a click opens the
            // upgrade screen for the category bound when the listener was set.
            final Context context = mContext;
            categoryView.lock.setOnClickListener(v -> FragmentFactory.showUpgradeScreen(
                    context,
                    categoryInfo.getPurchaseOrder(),
                    context.getString(R.string.property_upgrade_screen_source_locked_category),
                    String.valueOf(categoryInfo.getId())));
        }
    }

    /**
     * Setup the NamePlural and NameSingular of the Categories types (questions or quiz)
     */
    private void setupNames(@NonNull Context context, int categoryTypeResourceId) {

        Debug.v();

        // The type asset is looked up by the navigation item's resource id; a null result leaves
        // both names unset so the fallback below supplies them.
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(), categoryTypeResourceId);
        if (categoryTypeAsset != null) {
            mNameSingular = categoryTypeAsset.getDisplayNameSingular();
            mNamePlural = categoryTypeAsset.getDisplayNamePlural();
        }

        // Failsafe default values.
        boolean nameMissing = TextUtils.isEmpty(mNameSingular) || TextUtils.isEmpty(mNamePlural);
        // If either name is empty both are replaced, so a type with only a singular name still
        // gets a matching resource pair. Example: singular "Deck" with an empty plural becomes the
        // question/questions strings for a flashcard destination.
        if (nameMissing) {

            String destination = mNavigationItemAsset.getNavigationDestination();
            // The fallback follows the same destination grouping as setupView: quiz and user quiz,
            // then flashcard and terminology, then mnemonic, then learning module, then a generic
            // item pair.
            if (NavigationDestination.isQuiz(destination) ||
                NavigationDestination.isUserQuiz(destination)) {
                mNameSingular = mContext.getString(R.string.quiz);
                mNamePlural = mContext.getString(R.string.quizzes);
            } else if (NavigationDestination.isFlashcard(destination) ||
                       NavigationDestination.isTerminology(destination)) {
                mNameSingular = mContext.getString(R.string.question);
                mNamePlural = mContext.getString(R.string.questions);
            } else if (NavigationDestination.isMnemonic(destination)) {
                mNameSingular = mContext.getString(R.string.mnemonic);
                mNamePlural = mContext.getString(R.string.mnemonics);
            } else if (NavigationDestination.isLearningModule(destination)) {
                mNameSingular = mContext.getString(R.string.learning_module);
                mNamePlural = mContext.getString(R.string.learning_modules);
            } else {
                mNameSingular = mContext.getString(R.string.item);
                mNamePlural = mContext.getString(R.string.items);
            }
        }

        Debug.v("CategoryType NameSingular: %s, NamePlural: %s", mNameSingular, mNamePlural);
    }

    /**
     * Called when a category has been clicked.
     * Starts the content matching the navigation destination for the given categories,
     * which are compiled with {@link #getCategoriesToStart(CategoryInfo)}.
     */
    void startContent(@NonNull ArrayList<CategoryAsset> categories, @NonNull CategoryInfo categoryInfo) {

        Debug.v();

        // A destination that matches none of the branches below falls through without starting
        // anything.
        String destination = mNavigationItemAsset.getNavigationDestination();

        if (NavigationDestination.isFlashcard(destination) ||
            NavigationDestination.isTerminology(destination)) {
            startFlashcards(categories, categoryInfo);
        } else if (NavigationDestination.isQuiz(destination) ||
                   NavigationDestination.isUserQuiz(destination)) {
            startQuiz(categories);
        } else if (NavigationDestination.isMnemonic(destination)) {
            startMnemonics(categories);
        } else if (NavigationDestination.isWebPage(destination)) {
            startWebPages(categories);
        } else if (NavigationDestination.isAttachment(destination)) {
            startAttachments(categories);
        } else if (NavigationDestination.isLearningModule(destination)) {
            startLearningModules(categories);
        }
    }

    /**
     * Compile the list of flashcards from the categories and start them.
     */
    private void startFlashcards(@NonNull ArrayList<CategoryAsset> categories, @NonNull CategoryInfo categoryInfo) {

        // The switch below sets the progress meter inputs for the chosen filter, loadFlashcards
        // collects the matching cards, and the shuffled list plus the meter data go to the
        // flashcard pager.
        Debug.v("filter: %s, categories: %s, categoryInfo: %s", mFilterState.state, categories.size(), categoryInfo);

        int numCategories = categories.size();
        // With no purchased categories, nothing is loaded and no fragment is opened.
        if (numCategories == 0) {
            Debug.v("No categories selected");
            return;
        }

        int incorrect = 0;
        int correct = 0;
        int red = 0;
        int yellow = 0;
        int green = 0;
        // null means no correct/incorrect filter is active; INCORRECT sets false and CORRECT sets
        // true.
        Boolean chartCorrect = null;
        boolean useUnanswered = false;
        // Starts as the unanswered status id from FlashcardStatus; RED, YELLOW and GREEN replace
        // it with their own status id, and ALL and SAVED keep the unanswered id.
        int unanswered = FlashcardStatus.getInstance(mContext).unanswered;
        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();

        switch (mFilterState.state) {
            case ALL:
                incorrect = categoryInfo.incorrect;
                correct = categoryInfo.correct;
                red = categoryInfo.red;
                yellow = categoryInfo.yellow;
                green = categoryInfo.green;
                // Only ALL marks the meter as including unanswered cards; every filtered state
                // leaves this false.
                useUnanswered = true;
                break;
            case INCORRECT:
                incorrect = categoryInfo.incorrect;
                chartCorrect = false;
                break;
            case CORRECT:
                correct = categoryInfo.correct;
                chartCorrect = true;
                break;
            case RED:
                red = categoryInfo.red;
                unanswered = FlashcardStatus.getInstance(mContext).red;
                break;
            case YELLOW:
                yellow = categoryInfo.yellow;
                unanswered = FlashcardStatus.getInstance(mContext).yellow;
                break;
            case GREEN:
                green = categoryInfo.green;
                unanswered = FlashcardStatus.getInstance(mContext).green;
                break;
            case SAVED:
                incorrect = categoryInfo.savedIncorrect;
                correct = categoryInfo.savedCorrect;
                red = categoryInfo.savedRed;
                yellow = categoryInfo.savedYellow;
                green = categoryInfo.savedGreen;
                break;
        }

        // Appends into the list passed in; for more than 70 categories it issues several queries
        // but still fills this one list.
        loadFlashcards(categories, flashcards);
        Debug.v("incorrect: %d, correct: %d", incorrect, correct);

        // Randomize the order of the flashcards.
        flashcards = Utils.randomizeFlashcards(mContext, flashcards);
        int numCards = flashcards.size();

        ProgressMeterData progressMeterData = new ProgressMeterData(
                mContext,
                numCards,
                incorrect,
                correct,
                green,
                yellow,
                red,
                useUnanswered,
                unanswered,
                chartCorrect);
        Debug.v("cards: %d, progressMeterData: %s", numCards, progressMeterData);

        // Start flashcard view pager.
        Debug.v("Starting viewpager");
        // The cast requires mContext to be an Activity.
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, flashcards, progressMeterData);
    }

    /**
     * Load the flashcards of the given categories that match the current filter.
     */
    private void loadFlashcards(@NonNull ArrayList<CategoryAsset> categories, @NonNull ArrayList<FlashcardAsset> flashcards) {

        // Lists longer than 70 ids are split by recursion, tail first. Example with 150
        // categories: the call on the last 80 recurses on the last 10 and loads them, then loads
        // indices 70 to 139, and the outer call loads indices 0 to 69. Each chunk is its own
        // query.
        Debug.v();

        int numCategories = categories.size();

        // Limit the number of categories processed at a time.
        final int MAX_RESOURCE_IDS = 70;
        if (numCategories > MAX_RESOURCE_IDS) {

            // subList is copied into a new ArrayList so the recursive call works on its own list,
            // not a view of the caller's.
            ArrayList<CategoryAsset> remainingCategories = new ArrayList<>(categories.subList(MAX_RESOURCE_IDS, numCategories));
            loadFlashcards(remainingCategories, flashcards);

            // Only send the first MAX_RESOURCE_IDS categories to process in this call.
            categories = new ArrayList<>(categories.subList(0, MAX_RESOURCE_IDS));
            numCategories = categories.size();
        }

        // Build a selection for all the selected categories.
        StringBuilder selectionBuilder = new StringBuilder();
        // The result has the form categories.id IN(3,7,12), built only from integer category ids.
        selectionBuilder.append("categories.id");
        selectionBuilder.append(" IN(");
        for (int i = 0; i < numCategories; i++) {
            if (i > 0) {
                selectionBuilder.append(",");
            }
            selectionBuilder.append(categories.get(i).getId());
        }
        selectionBuilder.append(")");

        String selection = selectionBuilder.toString();
        Debug.v("categorySelection: %s", selection);

        // The filter picks the loader. ALL and the three colours use the status-id loader with
        // different ids and a different final flag, INCORRECT and CORRECT use the correct-state
        // loader with false and true, and SAVED reads saved flashcards through the content
        // resolver.
        switch (mFilterState.state) {
            case ALL:
                int statusId = FlashcardStatus.getInstance(mContext).unanswered;
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext,
                        selection,
                        0,
                        statusId,
                        true));
                break;
            case INCORRECT:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(
                        mContext,
                        selection,
                        0,
                        false));
                break;
            case CORRECT:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStateCorrect(
                        mContext,
                        selection,
                        0,
                        true));
                break;
            case RED:
                statusId = FlashcardStatus.getInstance(mContext).red;
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext,
                        selection,
                        0,
                        statusId,
                        false));
                break;
            case YELLOW:
                statusId = FlashcardStatus.getInstance(mContext).yellow;
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext,
                        selection,
                        0,
                        statusId,
                        false));
                break;
            case GREEN:
                statusId = FlashcardStatus.getInstance(mContext).green;
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext,
                        selection,
                        0,
                        statusId,
                        false));
                break;
            case SAVED:
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithSavedStatusId(
                        mContext.getContentResolver(),
                        selection,
                        0));
                break;
        }
    }

    /**
     * Compile the list of categories to quiz from.
     */
    private void startQuiz(@NonNull ArrayList<CategoryAsset> categories) {

        Debug.v();

        // Only a selection of exactly one category starts a quiz; any other size does nothing.
        if (categories.size() == 1) {

            CategoryAsset categoryAsset = categories.get(0);

            // Create a fake navigation item for the quiz fragment to use.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
            navigationItemAsset.setName(categoryAsset.getName());
            navigationItemAsset.setResourceId(categoryAsset.getId());

            // The category id is passed again next to the item; QuizUtils decides whether and how
            // the quiz starts.
            QuizUtils.checkForQuizStart(mContext, navigationItemAsset, categoryAsset.getId());
        }
    }

    /**
     * Compile the list of mnemonics from list of categories
     */
    private void startMnemonics(@NonNull ArrayList<CategoryAsset> categories) {

        Debug.v();

        // Mnemonics are appended category by category in selection order, one load per category
        // id.
        ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();

        String title = null;
        for (CategoryAsset category : categories) {

            // The title ends up as the first non-null category name, so it normally names the
            // clicked category, which getCategoriesToStart puts first.
            if (title == null) {
                title  = category.getName();
            }

            mnemonics.addAll(AssetHelper.loadMnemonics(
                    mContext.getContentResolver(),
                    String.valueOf(category.getId())));
        }

        Debug.v("Total mnemonics: %d", mnemonics.size());

        // Start the mnemonic fragment.
        if (mnemonics.size() == 1) {
            mNavigationItemAsset.setExtraString(title);
            MnemonicAsset mnemonic = mnemonics.get(0);
            startMnemonicPager(mnemonics, mnemonic);
        } else {
            Fragment fragment = CategoriesMnemonicsFragment.newInstance(mNavigationItemAsset, title, true, false);
            // getArguments() is dereferenced here, so CategoriesMnemonicsFragment.newInstance must
            // set an arguments bundle.
            fragment.getArguments().putParcelableArrayList("args_mnemonic_list", mnemonics);
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    /**
     * Compile the list of attachments from list of categories
     */
    private void startAttachments(@NonNull ArrayList<CategoryAsset> categories) {

        Debug.v();

        // A fresh item is used so the shared navigation item is not changed; its extra ints hold
        // the category ids in selection order.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("attachments");

        int numCategories = categories.size();
        int[] categoryIds = new int[numCategories];
        for (int i = 0; i < numCategories; i++) {
            CategoryAsset category = categories.get(i);
            categoryIds[i] = category.getId();
        }
        navigationItemAsset.setExtraInts(categoryIds);

        // Start the attachment fragment.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Compile the list of web pages from list of categories
     */
    private void startWebPages(@NonNull ArrayList<CategoryAsset> categories) {

        Debug.v();

        // Web pages from all selected categories are concatenated in selection order into one
        // pager list.
        ArrayList webPages = new ArrayList<>();
        for (CategoryAsset category : categories) {
            webPages.addAll(AssetHelper.loadWebPages(mContext.getContentResolver(), String.valueOf(category.getId())));
        }

        Debug.v("Total web pages: %s", webPages.size());

        // Use the first category's name as the title.
        if (categories.size() > 0) {
            String subTitle = categories.get(0).getName();
            mNavigationItemAsset.setExtraString(subTitle);
        }

        // Start the web page view pager.
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, webPages);
    }

    /**
     * Compile the list of learning modules from list of categories
     */
    private void startLearningModules(@NonNull ArrayList<CategoryAsset> categories) {

        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();

        // A single category with exactly one learning module opens that module directly; every
        // other case falls through to the list of modules for all selected categories.
        if (categories.size() == 1) {
            // Does the category have only one learning module?
            CategoryAsset category = categories.get(0);
            // The modules for the one category are loaded here, and the result decides which
            // screen opens.
            ArrayList<LearningModuleAsset> modules = AssetHelper.loadLearningModuleAssets(mContext.getContentResolver(),
                    0, new int[] { category.getId() });
            if (modules.size() == 1) {
                // Show only one learning module.
                LearningModuleAsset learningModule = modules.get(0);
                navigationItemAsset.setNavigationDestination("learning_module");
                navigationItemAsset.setResourceId(learningModule.getId());

                // Start the single learning module.
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                return;
            }
        }

        // Show all the learning modules from all categories.
        int numCategories = categories.size();
        int[] categoryIds = new int[numCategories];
        for (int i = 0; i < numCategories; i++) {
            CategoryAsset category = categories.get(i);
            categoryIds[i] = category.getId();
        }
        navigationItemAsset.setNavigationDestination("learning_modules");
        navigationItemAsset.setExtraInts(categoryIds);

        // Start the list of learning modules.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Recursive method to compile list of categories to start from.
     */
    @NonNull
    ArrayList<CategoryAsset> getCategoriesToStart(@NonNull ArrayList<CategoryInfo> categories) {

        // Mutually recursive with the single-category overload. This one skips locked entries, and
        // the other adds the category when purchased and then recurses into its subcategories.
        // Example: purchased P with children A (purchased, with a locked child A1) and B (locked)
        // gives [P, A]. Recursion depth equals the depth of the category tree.
        ArrayList<CategoryAsset> categoriesToStart = new ArrayList<>();

        for (CategoryInfo category : categories) {
            if (category.isPurchased()) {
                // If parent category is locked - do not open it
                categoriesToStart.addAll(getCategoriesToStart(category));
            }
        }

        return categoriesToStart;
    }

    /**
     * Recursive method to compile list of categories to start from.
     */
    @NonNull
    private ArrayList<CategoryAsset> getCategoriesToStart(@NonNull CategoryInfo category) {

        // The click handler calls this overload directly with the clicked category, so the clicked
        // category comes first, followed by its purchased descendants in depth-first order.
        ArrayList<CategoryAsset> categoriesToStart = new ArrayList<>();

        // If parent category is purchased but child category is locked -> do not open it
        if (category.isPurchased()) {
            categoriesToStart.add(category);
        }

        categoriesToStart.addAll(getCategoriesToStart(category.subcategoryInfos));

        return categoriesToStart;
    }

    /**
     * Builds meter data with all colour counts zero and no correct/incorrect chart, sized to the
     * whole list, and starts the pager at the given mnemonic's position.
     */
    void startMnemonicPager(@NonNull ArrayList<MnemonicAsset> mnemonics, MnemonicAsset mnemonic) {

        ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                mnemonics.size(),
                0,
                0,
                0,
                0,
                0,
                false,
                FlashcardStatus.getInstance(mContext).unanswered,
                null);

        // indexOf uses equals; a mnemonic not in the list gives -1 as the start index.
        int index = mnemonics.indexOf(mnemonic);
        progressMeterData.setIndex(index);

        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, mnemonics, progressMeterData);
    }

    /**
     * Opens a nested list for a category that has subcategories. A copy of the navigation item
     * carries the category id as its extra int and the category name, so the shared item is left
     * unchanged.
     */
    private void startSubcategoryInstance(@NonNull CategoryInfo categoryInfo) {

        Debug.v();

        Fragment categoriesFragment = null;

        String destination = mNavigationItemAsset.getNavigationDestination();
        Debug.v(destination);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
        navigationItemAsset.setExtraInt(categoryInfo.getId());
        navigationItemAsset.setName(categoryInfo.getName());

        // Flashcard, terminology and quiz destinations get the header fragment with the current
        // filter; mnemonics, web pages, attachments and learning modules get their own list
        // fragments, and the last flag to CategoriesFragment is true only for learning modules.
        if (NavigationDestination.isFlashcard(destination) ||
            NavigationDestination.isTerminology(destination) ||
            NavigationDestination.isQuiz(destination) ||
            NavigationDestination.isUserQuiz(destination)) {
            categoriesFragment = CategoriesHeaderFragment.newInstance(navigationItemAsset, mFilterState, categoryInfo.getName(), false);
        } else if (NavigationDestination.isMnemonic(destination)) {
            categoriesFragment = CategoriesMnemonicsFragment.newInstance(navigationItemAsset, categoryInfo.getName(), false, false);
        } else if (NavigationDestination.isWebPage(destination) ||
                   NavigationDestination.isAttachment(destination)) {
            categoriesFragment = CategoriesFragment.newInstance(navigationItemAsset, categoryInfo.getName(),false);
        } else if (NavigationDestination.isLearningModule(destination)) {
            categoriesFragment = CategoriesFragment.newInstance(navigationItemAsset, categoryInfo.getName(),true);
        }

        FragmentFactory.commitFragment(mFragmentManager, categoriesFragment);
    }

    /**
     * Implement get item count using the categories list in the cache.
     */
    @Override
    public int getItemCount() {
        // Counts section rows and category rows together; no extra slot is added for a header
        // here.
        return mCategoryInfoHolder.categoryInfoList.size();
    }

    /**
     * Flags given positions as either {@link #TYPE_CATEGORY_ITEM} or
     * {@link #TYPE_CATEGORY_SECTION}. Extend to add additional types.
     */
    @Override
    public int getItemViewType(int position) {

        // Any entry that is a CategoriesSection becomes a section row; every other entry is a
        // category row.
        if (mCategoryInfoHolder.categoryInfoList.get(position) instanceof CategoriesSection) {
            return TYPE_CATEGORY_SECTION;
        }

        return TYPE_CATEGORY_ITEM;
    }

    /**
     * Implement on create view holder and return a category item holder and/or category section holder,
     * depending on what the viewType is.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Only the section and category types are inflated; any other view type leaves this null.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_CATEGORY_SECTION:
                viewHolder = new CategorySectionHolder(mLayoutInflater.inflate(R.layout.category_row_section, parent, false));
                break;
            case TYPE_CATEGORY_ITEM:
                viewHolder = new CategoryItemHolder(mLayoutInflater.inflate(R.layout.category_row, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * Implement on bind view holder and bind whatever type of holder is given to the position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderBinder) holder).bind();
    }

    /**
     * The data in the list has been changed and UI needs to be refreshed.
     */
    public void setCategoryInfo(CategoryInfoHolder categoryInfoHolder) {
        // Replaces the whole data set and redraws every row; mProgressCounts keeps entries keyed
        // by the old positions.
        mCategoryInfoHolder = categoryInfoHolder;
        notifyDataSetChanged();
    }

    /**
     * Check if the header should be created/shown in the list.
     *
     * NOTE: Subclasses overriding this method must also override {@link #onCreateViewHolder(ViewGroup, int)}
     * and return a header type, e.g. {@link #TYPE_HEADER}.
     */
    boolean hasHeader() {
        // Both holders subtract one from the adapter position when this returns true.
        return false;
    }

    /**
     * Generates event string and add event to analytics class to track event.
     *
     * Only flashcards, terminology, and mnemonics are tracked.
     */
    private void trackViewedCategoryEvent(@NonNull CategoryInfo categoryInfo) {

        // Zero means no event; only flashcard, terminology and mnemonic destinations set a
        // resource id, and resource ids are positive.
        int eventTextResId = 0;

        String destination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(destination)) {
            eventTextResId = R.string.event_viewed_question_category;
        } else if (NavigationDestination.isTerminology(destination)) {
            eventTextResId = R.string.event_viewed_terminology_category;
        } else if (NavigationDestination.isMnemonic(destination)) {
            eventTextResId = R.string.event_viewed_mnemonic_category;
        }

        // Send event to analytics, if applicable.
        if (eventTextResId > 0) {
            HashMap<String, String> properties = new HashMap<>();
            String propertyCategoryId = mContext.getString(R.string.property_category_id);
            properties.put(propertyCategoryId, String.valueOf(categoryInfo.getId()));
            String propertyCategoryName = mContext.getString(R.string.property_category_name);
            // String.valueOf turns a null name into the text "null" rather than throwing.
            properties.put(propertyCategoryName, String.valueOf(categoryInfo.getName()));

            Analytics.getInstance().trackEvent(eventTextResId, properties);
        }
    }

    /**
     * Holds the views of one category row; bind fills them from the entry at this position and
     * installs the click handling.
     */
    @SuppressWarnings("WeakerAccess")
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView lock;
        TextView categoryTitle;
        TextView categoryStatus;
        ProgressMeter progressBar;

        CategoryItemHolder(View itemView) {

            super(itemView);

            categoryTitle = itemView.findViewById(R.id.category);
            categoryStatus = itemView.findViewById(R.id.status);
            lock = itemView.findViewById(R.id.btn_lock);
            progressBar = itemView.findViewById(R.id.bar);
        }

        @Override
        public void bind() {

            // Subtracts one when a header occupies position 0, so the index matches
            // categoryInfoList.
            @SuppressWarnings("UnnecessaryLocalVariable") final int position = getAdapterPosition() - (hasHeader() ? 1 : 0);

            final CategoryInfo categoryInfo = mCategoryInfoHolder.categoryInfoList.get(position);

            // A ParentCategoryInfo row is titled with the R.string.all text, a space and the name,
            // which sets it apart from its children.
            String title = (categoryInfo instanceof ParentCategoryInfo ? mContext.getString(R.string.all) + " " : "") + categoryInfo.getName();
            Debug.v("title: %s", title);

            // Status, progress bar and lock are set before the click listener, and the listener
            // reads the status text set here.
            setupView(this, categoryInfo, position);

            itemView.setContentDescription(title);

            categoryTitle.setText(title);
            categoryTitle.setContentDescription(title);

            // The lock gets a content description only when a purchase order exists, so an earlier
            // description may remain otherwise.
            if (categoryInfo.getPurchaseOrder() != null) {
                lock.setContentDescription(categoryInfo.getPurchaseOrder().getName());
            }

            // The listener is replaced on each bind and uses the categoryInfo found at bind time.
            itemView.setOnClickListener(v -> {

                Debug.v();

                // A non-parent category with subcategories always opens its subcategory list, even
                // when locked; parent rows and leaves go on to the purchase check.
                if (!(categoryInfo instanceof ParentCategoryInfo) && (categoryInfo.subcategoryInfos.size() != 0)) {
                    // Category with subcategories: open the list of its subcategories.
                    startSubcategoryInstance(categoryInfo);
                } else if (categoryInfo.isPurchased()) {
                    // Do not open categories with zero items
                    if (categoryStatus.getText().toString().startsWith("0")) {
                        // Reached when the shown status text begins with the character 0, so this
                        // check depends on the status text starting with its count. The cast
                        // requires a BaseActivity, and no snackbar appears without a coordinator
                        // layout.
                        CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
                        if (coordinatorLayout != null) {
                            // The hint matches the filter style in use: correct/incorrect in
                            // simple mode, the three-level labels otherwise.
                            String message = mContext.getString(mShowSimpleFilters ? R.string.must_select_category_correct_incorrect : R.string.must_select_category_know_somewhatknow_dontknow);
                            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // Collects the clicked category and its purchased descendants, then hands
                        // them to the destination-specific start method.
                        ArrayList<CategoryAsset> categories = getCategoriesToStart(categoryInfo);
                        startContent(categories, categoryInfo);
                    }
                } else {
                    // A locked leaf or parent row opens the same upgrade screen as the lock icon,
                    // with the category id as the source detail.
                    FragmentFactory.showUpgradeScreen(
                            mContext,
                            categoryInfo.getPurchaseOrder(),
                            mContext.getString(R.string.property_upgrade_screen_source_locked_category),
                            String.valueOf(categoryInfo.getId()));
                }

                // Runs after every branch, including the locked and empty-category cases.
                trackViewedCategoryEvent(categoryInfo);
            });
        }
    }

    /**
     * Holds the title view of a section row; it binds text only and installs no click handling.
     */
    @SuppressWarnings("WeakerAccess")
    private class CategorySectionHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView sectionName;

        CategorySectionHolder(View itemView) {

            super(itemView);

            // The row is set disabled once, when the holder is created, and stays so for every
            // section it shows later.
            itemView.setEnabled(false);

            sectionName = itemView.findViewById(R.id.section);
        }

        @Override
        public void bind() {

            // Uses the same header offset as the category holder.
            int position = getAdapterPosition() - (hasHeader() ? 1 : 0);

            // The cast is valid because getItemViewType only gives TYPE_CATEGORY_SECTION for
            // CategoriesSection entries, and only those get this holder.
            CategoriesSection section = (CategoriesSection) mCategoryInfoHolder.categoryInfoList.get(position);
            String sectionTitle = section.title;

            itemView.setContentDescription(sectionTitle);

            sectionName.setText(sectionTitle);
            sectionName.setContentDescription(sectionTitle);
        }
    }
}
