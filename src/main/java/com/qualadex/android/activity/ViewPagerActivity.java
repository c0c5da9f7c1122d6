package com.qualadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.adapter.NavigationAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.StrategyAssetsLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through study cards and tracks streaks, the progress meter and the answered-question
 * count. Quizzes can only be paged up to the furthest reached card.
 */
public class ViewPagerActivity extends BasePagerActivity implements PagerNavigationCallbacks, LoaderManager.LoaderCallbacks {

    /**
     * Extra string marking a navigation item that belongs to the onboarding flow.
     */
    public static final String KEY_ONBOARDING_FLOW = "key_onboarding_flow";

    /**
     * Preference key for the answered-question count. It is kept across screens so the rate
     * thresholds accumulate.
     */
    private static final String KEY_COMPLETED_QUESTIONS = "completedQuestions";

    /**
     * Compared with == after each single increment, so the prompt fires once, exactly when the
     * count passes 75.
     */
    private static final int RATE_DIALOG_ANSWERED_QUESTIONS_75 = 75;

    private static final int RATE_DIALOG_ANSWERED_QUESTIONS_250 = 250;

    /**
     * Keeps two pages on each side of the current card alive.
     */
    private static final int PAGE_LIMIT = 2;

    private static final int LOADER_STRATEGIES = 101;

    protected ProgressMeter mProgressMeter;

    protected SparseIntArray mStreakMap = new SparseIntArray();

    protected FlashcardStatus mFlashcardStatus;

    protected ProgressMeterData mProgressMeterData;

    protected SharedPreferences mSharedPreferences;

    protected int mCompletedQuestions;

    private View mProgressContainer;

    private boolean mShowSimpleFilters;

    /**
     * Returns the layout id for this activity.
     *
     * @return layout resource id.
     */
    @Override
    public int getContentView() {
        return R.layout.activity_viewpager;
    }

    /**
     * Creates the pager adapter.
     */
    @Override
    public NavigationAdapter setupAdapter() {
        Debug.v();

        AssetPagerAdapter adapter = new AssetPagerAdapter(mContext, mFragmentManager, mNavigationItemAsset);

        // If there are no items, we will dynamically fetch the assets after onCreate.
        if (mAssets != null) {
            // Strategy destinations start with no assets. onLoadFinished fills the adapter later.
            adapter.setAssets(mAssets);
        }

        return adapter;
    }

    /**
     * The number of pages the ViewPager keeps on each side of the current page.
     */
    @Override
    protected int getOffscreenPageLimit() {
        return PAGE_LIMIT;
    }

    /**
     * Called when user swipes to next model and fragment.
     * At the end of the list the activity finishes; in the onboarding flow
     * the flashcard categories list is opened first.
     */
    @Override
    public void modelNext() {
        Debug.v();
        finishCard();
    }

    /**
     * Called when user swipes to previous model and fragment.
     */
    @Override
    public void modelPrevious() {
        Debug.v();
        previousCard();
    }

    /**
     * Called when the user flips the card.
     * Once the user has 'flipped' the card, then they are considered
     * to have 'answered' the model and certain interactions should warrant
     * moving to the next card.
     */
    @Override
    public void flashcardFlip(int position, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v();

        // Update the streaks and the category state.
        updateStats(position, flashcardAsset, categoryAsset);

        // Disable paging after user 'answers'.
        if (usesTags()) {
            disableSwiping();
        }

        // The quiz flips automatically progress.
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // The questions-style user quiz does not auto-advance on flip. It waits for
        // flashcardReviewed.
        if (NavigationDestination.isQuiz(navigationDestination)
                && !"internal_user_quiz_item_questions_style".equals(navigationDestination)) {
            finishQuizCard(categoryAsset);
        }
    }

    /**
     * Called when the user has reviewed the model.
     * Moves to the next model; after the last model of a user quiz
     * the quiz summary is shown.
     */
    @Override
    public void flashcardReviewed(CategoryAsset categoryAsset) {
        Debug.v();

        enableSwiping();

        // If the user reviews their last model of the list and is taking
        // a user quiz, then we will take the user to the quiz summary.
        if (!nextCard()) {
            final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            // Other quizzes already showed their summary from finishQuizCard when the card was
            // flipped.
            if (NavigationDestination.isUserQuiz(navigationDestination)) {
                showQuizSummary(categoryAsset);
            }
        }

        // Count the question towards the rate dialog.
        updateCompletedQuestions();
    }

    /**
     * Records the status the user picked for a card, then advances, which may finish the activity.
     */
    @Override
    public void flashcardColor(int position, int flashcardStatus) {
        Debug.v();

        // Save the progress marker color.
        if (mProgressMeterData != null) {
            mProgressMeterData.setStatus(mContext, position, flashcardStatus);
        }

        // Automatically progress card after status selection.
        finishCard();

        // Question was answered!
        updateCompletedQuestions();
    }

    /**
     * Disables paging between cards.
     */
    @Override
    public void disableSwiping() {
        Debug.v();
        mPager.setPagingEnabled(false);
    }

    /**
     * Enables paging between cards.
     */
    @Override
    public void enableSwiping() {
        Debug.v();

        // Never enable paging for the certification exam.
        if (!"internal_user_certification".equals(mNavigationItemAsset.getNavigationDestination())) {
            mPager.setPagingEnabled(true);
        }
    }

    /**
     * Moves to the next card; after the last card, opens the onboarding
     * categories list if needed and finishes the activity.
     */
    private void finishCard() {
        Debug.v();

        enableSwiping();

        if (!nextCard()) {
            // This must run before finish(). Outside the onboarding flow it returns without doing
            // anything.
            launchOnboardingCategoriesList();
            finish();
        }
    }

    /**
     * Moves to the next quiz card or shows the quiz summary after the last one.
     */
    private void finishQuizCard(CategoryAsset categoryAsset) {
        Debug.v();
        if (!nextCard()) {
            showQuizSummary(categoryAsset);
        }
    }

    /**
     * In the onboarding flow, opens the flashcard categories list
     * for the type of the current category.
     */
    private void launchOnboardingCategoriesList() {
        Debug.v();

        if (!KEY_ONBOARDING_FLOW.equals(mNavigationItemAsset.getExtraString())) {
            return;
        }

        CategoryAsset category = AssetHelper.loadCategory(getContentResolver(), mNavigationItemAsset.getResourceId(), false, false);
        // If the category cannot be loaded, the activity only finishes.
        if (category == null) {
            return;
        }

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("flashcard_categories");
        navigationItemAsset.setResourceId(category.getCategoryTypeId());
        navigationItemAsset.setExtraString(KEY_ONBOARDING_FLOW);
        navigationItemAsset.setExtraInt(category.getId());

        FragmentFactory.setFragment(this, navigationItemAsset);
    }

    /**
     * Go to the next card in the list.
     */
    private boolean nextCard() {
        // Returns false at the end of the list, or before the adapter or pager exist. Callers
        // treat false as the route being over.
        Debug.v();
        if (mAdapter != null
                && mAdapter.hasNext(mAssets.size(), mCurrentIndex)
                && mPager != null) {
            // The index is incremented before the call, so the pager and mCurrentIndex stay in
            // step.
            mPager.setCurrentItem(++mCurrentIndex, true);
            // The right limit only grows. Going back to an answered quiz card and forward again
            // never lowers it.
            if (mPager.getCurrentItem() > mPager.getPagingRightLimit()) {
                mPager.setPagingRightLimit(mCurrentIndex);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Go to the previous card in the list.
     */
    private void previousCard() {
        Debug.v();
        if (mPager != null) {
            mPager.setCurrentItem(--mCurrentIndex, true);
        }
    }

    /**
     * Quiz summary will show after last question has been answered.
     */
    private void showQuizSummary(@NonNull CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);
        String navigationDestination;
        HashMap<String, String> params = new HashMap<>();
        if (NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            // User quizzes are tracked by name and reviewed in the custom view. Other quizzes are
            // tracked by category id.
            params.put(getString(R.string.property_name_of_quiz), mNavigationItemAsset.getName());
            Analytics.getInstance().trackEvent(R.string.event_completed_custom_quiz, params);
            navigationDestination = "internal_custom_quiz_review";
        } else {
            params.put(getString(R.string.property_quiz_category_id), String.valueOf(categoryAsset.getId()));
            Analytics.getInstance().trackEvent(R.string.event_completed_quiz, params);
            navigationDestination = "internal_quiz_review";
        }

        // Setup the quiz review.
        NavigationItemAsset item = new NavigationItemAsset();
        item.setId(mNavigationItemAsset.getId());
        item.setNavigationDestination(navigationDestination);
        item.setName(mNavigationItemAsset.getName());
        // The review is keyed by the category, not by the navigation item's own resource.
        item.setResourceId(categoryAsset.getId());

        // Launch the quiz summary.
        FragmentFactory.setFragment(this, item);

        finish();
    }

    /**
     * Prompt user to rate this app after 75 and after 250 answered questions.
     */
    private void showRateMeDialog() {
        Debug.v();
        // Not cancelable, so the dialog closes only through one of its three buttons.
        new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml(getString(R.string.dialog_rate_app_title, App.getInstance(mContext).getProductName())))
                .setMessage(R.string.dialog_rate_app_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_rate_app_button1, (di, i) -> {
                    startActivity(Utils.getRateIntent(mContext));
                    di.dismiss();
                    Analytics.getInstance().trackEvent(R.string.event_tapped_on_rate_this_app);
                })
                .setNeutralButton(R.string.dialog_rate_app_button2, (di, i) -> {
                    new Utils.SupportEmailIntentBuilder((Activity) mContext)
                            .setBody(getString(R.string.rate_app_feedback_body) + Utils.getAppAndDeviceInfo(mContext))
                            .startIntent();
                    di.dismiss();
                    Analytics.getInstance().trackEvent(R.string.event_compose_question_improvement);
                })
                .setNegativeButton(R.string.dialog_rate_app_button3, (di, i) -> di.dismiss())
                .create()
                .show();
    }

    /**
     * Count the number questions user interacts.
     */
    private void updateCompletedQuestions() {
        Debug.v();

        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Terminology cards never count toward the rate prompt or the study goal.
        if (NavigationDestination.isTerminology(navigationDestination)) {
            return;
        }

        mCompletedQuestions++;

        if (!NavigationDestination.isUserCertification(navigationDestination)
                && mCompletedQuestions == RATE_DIALOG_ANSWERED_QUESTIONS_75 || mCompletedQuestions == RATE_DIALOG_ANSWERED_QUESTIONS_250) {
            showRateMeDialog();
        }

        // Check whether today's study goal is now completed.
        StudyGoalHelper.checkStudyGoalCompletedForToday(mContext);
    }

    /**
     * Recomputes "n of total" and the bar segments from the current index and the meter data.
     */
    private void updateProgress() {
        Debug.v();

        int progress;
        int total;

        if (mAssets == null) {
            return;
        }

        // Include the already completed cards when all of them were completed.
        int completedCnt = 0;
        // mProgressMeterData is never null after onCreate. Completed counts are added only once
        // the whole set was completed before.
        if (mProgressMeterData.isCompletedAll()) {
            completedCnt = mProgressMeterData.getCompletedGreen() +
                    mProgressMeterData.getCompletedYellow() +
                    mProgressMeterData.getCompletedRed();
        }
        total = completedCnt + mAssets.size();
        // An empty set shows 0 of 0 instead of 1 of 0.
        if (total == 0) {
            progress = 0;
        } else {
            // Example: 3 green, 2 yellow and 1 red already completed, with 10 assets at index 4,
            // gives 6 + 4 + 1 = 11 of 16.
            progress = completedCnt + mCurrentIndex + 1;
        }

        Debug.v("%d of %d", progress, total);

        // Update progress meter.
        if (mProgressMeter != null) {
            mProgressMeter.updateProgressNumber(progress, total);
            if (usesTags()) {
                if (mShowSimpleFilters) {
                    // Simple filters show only two segments: incorrect and correct.
                    mProgressMeter.updateProgressBar(
                            true,
                            total,
                            // Incorrect
                            mProgressMeterData.getIncorrect() + mProgressMeterData.getCompletedIncorrect(),
                            // No middle segment here.
                            0,
                            // Correct
                            mProgressMeterData.getCorrect() + mProgressMeterData.getCompletedCorrect());
                } else {
                    mProgressMeter.updateProgressBar(
                            true,
                            total,
                            mProgressMeterData.getRed() + mProgressMeterData.getCompletedRed(),
                            mProgressMeterData.getYellow() + mProgressMeterData.getCompletedYellow(),
                            mProgressMeterData.getGreen() + mProgressMeterData.getCompletedGreen());
                }
            } else {
                // Untagged destinations show plain position progress, with no status segments.
                mProgressMeter.updateProgressBar(
                        true,
                        total,
                        progress);
            }
        }
    }

    /**
     * Update the streaks and the category state for the answered model.
     */
    private void updateStats(int position, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v();

        // Skipping ids of 0 or less also keeps key 0 of mStreakMap free for the global streak.
        if (flashcardAsset == null || flashcardAsset.getCategoryId() <= 0) {
            return;
        }

        boolean routeFinished;
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();

        // The route is finished when no page follows the current one. The category is then marked
        // completed.
        if (mAdapter.hasNext(mAdapter.getCount(), mPager.getCurrentItem())) {
            routeFinished = false;
        } else {
            routeFinished = true;
        }

        int categoryFlashcardStatus;
        if (routeFinished) {
            categoryFlashcardStatus = CategoryStatus.getInstance(mContext).completed;
        } else {
            categoryFlashcardStatus = CategoryStatus.getInstance(mContext).inProgress;
        }

        // Calculate & update the progressed quiz position.
        Integer positionQuiz = null;
        boolean isQuiz = (NavigationDestination.isQuiz(navigationDestination)
                || NavigationDestination.isUserQuiz(navigationDestination));

        // Record where user left off in quizzes.
        if (isQuiz && position == mPager.getPagingRightLimit()) {
            positionQuiz = position + 1;
        }

        Integer streak = null;
        boolean isAnsweredCorrectly = Utils.isAnsweredCorrectly(this, flashcardAsset);
        if (isAnsweredCorrectly) {

            // Key 0 holds the global streak. SparseIntArray returns 0 for missing keys, so the
            // first correct answer gives 1.
            int globalStreak = mStreakMap.get(0) + 1;
            int categoryId = flashcardAsset.getCategoryId();

            // Calculate category streaks based on categories.
            streak = mStreakMap.get(categoryId) + 1;
            mStreakMap.put(categoryId, streak);

            // Quiz answers build only the per-category streak. The global and longest streaks
            // advance outside quizzes only.
            if (!NavigationDestination.isQuiz(navigationDestination) && !NavigationDestination.isUserQuiz(navigationDestination)) {
                mStreakMap.put(0, globalStreak);

                // Update streak if it is the longest answered questions in a row.
                int userLongestStreak = AssetHelper.getLongestStreak(mContext, null);
                if (userLongestStreak < globalStreak) {
                    AssetHelper.updateUserState(this, globalStreak);
                }
            }
        } else {
            // Reset all streaks if not answered correctly.
            mStreakMap.clear();
        }

        // Update the category state with its status, quiz position and streak.
        AssetHelper.updateCategoryState(
                mContext,
                categoryAsset,
                categoryFlashcardStatus,
                positionQuiz,
                streak);

        if (mProgressMeterData != null) {
            mProgressMeterData.setCorrect(position, isAnsweredCorrectly);
        }
    }

    /**
     * Whether the models are rated with tags: flashcards and terminology outside of user quizzes.
     */
    private boolean usesTags() {
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        return ((NavigationDestination.isFlashcard(navigationDestination)
                || NavigationDestination.isTerminology(navigationDestination))
                && !NavigationDestination.isUserQuiz(navigationDestination));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();

        if (NavigationDestination.isTerminology(navigationDestination)) {
            // Terminology cards sit on a translucent background.
            findViewById(R.id.coordinator_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.black_10_transparent));
        }

        if (NavigationDestination.isStrategy(navigationDestination)) {
            // Strategy assets load in the background. onLoadFinished supplies them and refreshes
            // progress.
            mLoaderManager.initLoader(LOADER_STRATEGIES, null, this);
        }

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mFlashcardStatus = FlashcardStatus.getInstance(mContext);

        // Get any arguments that were passed in so we can restore the progress meter data.
        final Bundle extras = getIntent().getBundleExtra("key_intent_extra");
        if (extras != null) {
            // These are the meter data passed by the launching screen.
            mProgressMeterData = extras.getParcelable("key_extras0");
        }

        Debug.v(mProgressMeterData);

        // Check the saved state to see if there is progress meter data before we start to reconstruct this activity.
        if (savedInstanceState != null) {
            // Assigned after the extras, so saved state wins on re-creation, including the saved
            // index.
            mProgressMeterData = savedInstanceState.getParcelable("key_extras0");
        }

        // If we don't have progress meter data, we'll have to create new data.
        if (mProgressMeterData == null) {
            // Without saved or passed data, a fresh meter starts at index 0, unanswered. Its size
            // is 0 when strategy assets are still loading.
            mProgressMeterData = new ProgressMeterData(
                    mContext,
                    (mAssets == null) ? 0 : mAssets.size(),
                    0,
                    0,
                    0,
                    0,
                    0,
                    false,
                    FlashcardStatus.getInstance(mContext).unanswered,
                    null
            );
        }

        Debug.v("progressMeterData: %s", mProgressMeterData);

        mProgressContainer = findViewById(R.id.progress_container);
        mProgressContainer.setTag("tag_question_progress_holder");

        mProgressMeter = findViewById(R.id.bar);

        // Certification exams hide the progress bar; the certification exam itself also disables swiping.
        if (NavigationDestination.isUserCertification(navigationDestination)) {
            mProgressContainer.setVisibility(View.GONE);
            // Other certification destinations only hide the bar. This exact destination also
            // locks paging, and enableSwiping keeps it locked.
            if ("internal_user_certification".equals(navigationDestination)) {
                disableSwiping();
            }
        }

        // Activities without tags use the accent color for the progress.
        if (!usesTags()) {
            mProgressMeter.setColors(mContext, R.color.accent_one);
        }

        // The restored index positions the pager without animation. onSaveInstanceState stores it
        // back.
        mCurrentIndex = (mProgressMeterData == null) ? 0 : mProgressMeterData.getIndex();
        Debug.v("index: %d", mCurrentIndex);
        mPager.setCurrentItem(mCurrentIndex, false);

        // For quizzes, we need to lock paging to the last answered question.
        if ((NavigationDestination.isQuiz(navigationDestination)
                || NavigationDestination.isUserQuiz(navigationDestination))
                && !NavigationDestination.isQuizReview(navigationDestination)) {
            // Quizzes cannot be paged past the furthest answered card. Quiz reviews can page
            // freely.
            mPager.setPagingRightLimited(true);
        }

        // When we see simple filters, we display correct, incorrect, and yet to answer.
        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);

        // Show the initial progress.
        updateProgress();
    }

    @Override
    public @NonNull
    Loader onCreateLoader(int id, Bundle args) {
        Debug.v("Loader id: %d", id);
        // Only the strategy loader is started here, so the id is not checked.
        return new StrategyAssetsLoader(this, mNavigationItemAsset);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v("Loader id: %d", loader.getId());
        switch (loader.getId()) {
            case LOADER_STRATEGIES:
                // The data come from StrategyAssetsLoader and are treated as the card list.
                mAssets = (ArrayList) data;
                mAdapter.setAssets(mAssets);
                // Update the pager that the underlying data has changed.
                mPager.setCurrentItem(mCurrentIndex);
                updateProgress();
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        Debug.v("Loader reset: %d", loader.getId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Debug.v();
        // The current index is saved inside the meter data so onCreate can restore position.
        mProgressMeterData.setIndex(mCurrentIndex);
        outState.putParcelable("key_extras0", mProgressMeterData);
    }

    /**
     * Refreshes the progress meter when a page is selected.
     */
    @Override
    protected void onPageSelectedBehavior(int position) {
        Debug.v(position);
        updateProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v(mNavigationItemAsset);
        // Reloaded on every resume, so in-memory counts from another screen never carry over
        // stale.
        mCompletedQuestions = mSharedPreferences.getInt(KEY_COMPLETED_QUESTIONS, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();
        // commit() writes synchronously, so the count is stored before the next screen's onResume
        // reads it.
        mSharedPreferences.edit().putInt(KEY_COMPLETED_QUESTIONS, mCompletedQuestions).commit();
    }
}
