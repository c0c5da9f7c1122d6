/*
 * Shows one question card in a pager page by swapping a front or back child fragment in
 * R.id.container. Loader results arrive in onLoadFinished, and updateView then resets the state
 * where the destination calls for it, restores the ordered-response order, records analytics
 * properties and starts the timer. flip stops the timer, tells the pager callbacks, bumps the
 * answered count, sends analytics and shows the back. Reviewing or tagging returns to a new front
 * fragment and restarts both loaders, which runs the cycle again. The front fragment is the timer
 * target, and isTimerRunning keeps start and stop calls paired.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CreditValidationDialogFragment;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.QuestionTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class QuestionContainerFragment extends FlashcardContainerFragment {

    /**
     * Preference key for the long-press tip. A missing value reads as true, meaning the tip has
     * not been shown yet, and showTip writes false the first time it shows the tip.
     */
    public static final String SHARED_PREF_LONG_PRESS_TIP = "shared_pref_long_press_tip";

    /**
     * Used to track whether the timer is currently running.
     */
    private boolean isTimerRunning = false;

    /**
     * The notifications object.  Used to start/stop the timer.
     */
    private QuestionTimer.QuestionTimerNotifications mTimerNotifications;

    /**
     * Bumps the questions answered count by one.
     */
    private void bumpQuestionsAnsweredCount() {
        // Only bump question count for non-onboarding mode
        if (!"key_onboarding_flow".equals(mNavigationItemAsset.getExtraString())) {
            // Skipped when the navigation item's extra string marks the onboarding flow, so
            // onboarding answers never add to the stored count. The current time is passed along
            // with the increment.
            AssetHelper.incrementQuestionsAnsweredCountState(mContext.getContentResolver(), Calendar.getInstance());
        }
    }

    /**
     * Returns true if fragment is resumed and ready.
     */
    private boolean isActiveAndReady() {
        // Used only by startTimer, so the timer starts only while the page is resumed. stopTimer
        // checks isReady alone, so it can still stop the timer from onPause.
        boolean activeAndReady = isResumed() && isReady();
        Debug.v("index: %d, activeAndReady: %b", mIndex, activeAndReady);
        return activeAndReady;
    }

    /**
     * Returns true if on the back of the Flashcard
     */
    private boolean isBackSide() {
        String destination = mNavigationItemAsset.getNavigationDestination();
        // The three review destinations count as the back side even when mFlipped is false. Their
        // pages get the back fragment in onCreateView, and the timer never runs for them.
        boolean isBackSide = mFlipped || "internal_quiz_review".equals(destination) || "internal_custom_quiz_review".equals(destination) || "internal_user_certification_review".equals(destination);
        Debug.v("isBackSide: %b", isBackSide);
        return isBackSide;
    }

    /**
     * Returns true if all assets have been loaded.
     */
    private boolean isReady() {
        // Needs a loaded asset and a timer target, which only a front fragment supplies, and the
        // front side. It also needs positive category and flashcard ids in the state. A page whose
        // state ids are still 0 therefore leaves startTimer and stopTimer doing nothing.
        boolean ready = mAsset != null && mTimerNotifications != null && !isBackSide() && ((FlashcardAsset) mAsset).getFlashcardState().getCategoryId() > 0 && ((FlashcardAsset) mAsset).getFlashcardState().getFlashcardId() > 0;
        Debug.v("index: %d, ready: %b", mIndex, ready);
        return ready;
    }

    /**
     * Returns a new instance of this fragment for the given index.
     * @param index position of the fragment.
     * @param navigationItemAsset containing all information about the query.
     * @param flashcardAsset the question to display.
     * @param bHasPrevious whether there is a previous item.
     * @param bHasNext whether there is a next item.
     */
    public static QuestionContainerFragment newInstance(int index, NavigationItemAsset navigationItemAsset, FlashcardAsset flashcardAsset, boolean bHasPrevious, boolean bHasNext) {

        Debug.v("index: %d, navigationDestination: %s, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s", index, navigationItemAsset.getNavigationDestination(), bHasPrevious, bHasNext, flashcardAsset);

        QuestionContainerFragment fragment = new QuestionContainerFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_id", flashcardAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putBoolean("key_nav_previous", bHasPrevious);
        args.putBoolean("key_nav_next", bHasNext);
        args.putInt("key_index", index);
        // Everything the page needs travels in the arguments Bundle, under the string keys above.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores any saved "Ordered Response" state so that it can be displayed properly when rendering the answers.
     */
    private void restoreOrderedResponseState() {
        Debug.v();

        if (((FlashcardAsset) mAsset).getFlashcardState() != null) {
            ArrayList<AnswerAsset> answerAssets = ((FlashcardAsset) mAsset).getAnswers();

            // Retrieve the ordered answer ids and swap the answers
            int[] orderedAnswerIds = ((FlashcardAsset) mAsset).getFlashcardState().getRawAnswerDataAsOrderedResponseEntry().getOrderedAnswerIds();
            // A selection-style pass: for each position i, it finds the answer whose id is
            // orderedAnswerIds[i] and swaps it into position i. Example: answer ids [7,8,9] with
            // the saved order [9,7]. At i=0, 9 is found at k=2, giving [9,8,7]. At i=1, 7 is found
            // at k=2, giving [9,7,8]. An id with no matching answer leaves that position as it
            // was.
            for (int i = 0; i < orderedAnswerIds.length; i++) {
                int desiredAnswerId = orderedAnswerIds[i];

                for (int k = 0; k < answerAssets.size(); k++) {
                    if (answerAssets.get(k).getId() == desiredAnswerId) {
                        Collections.swap(answerAssets, i, k);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends analytics based on the state of flashcard and the user's answer choices.
     */
    private void sendAnalytics() {
        Debug.v();

        // Builds JSON-style arrays by hand. A comma is added only once the builder holds more than
        // the opening "[". Example: correct answers "A" (id 3) and "B" (id 5) give ["A","B"] and
        // [3,5]. With no correct answer, both stay [].
        StringBuilder correctAnswerContents = new StringBuilder("[");
        StringBuilder correctAnswerIds = new StringBuilder("[");
        for (AnswerAsset answerAsset : ((FlashcardAsset) mAsset).getAnswers()) {
            if (answerAsset.getCorrect()) {
                if (correctAnswerContents.length() > 1) {
                    correctAnswerContents.append(",");
                    correctAnswerIds.append(",");
                }

                correctAnswerContents.append("\"").append(answerAsset.getRawContent()).append("\"");
                correctAnswerIds.append(answerAsset.getId());
            }
        }
        correctAnswerContents.append("]");
        correctAnswerIds.append("]");

        // Add correct answer properties
        switch (((FlashcardAsset) mAsset).getQuestionType()) {
            // Choice-style questions report both the correct and the chosen answers, each as
            // content and as ids. A chosen answer is one where isSelected is true.
            case "Multiple Choice":
            case "Single Correct SATA":
            case "Blank Text Completion":

                StringBuilder chosenAnswerContents = new StringBuilder("[");
                StringBuilder chosenAnswerIds = new StringBuilder("[");
                for (AnswerAsset answerAsset : ((FlashcardAsset) mAsset).getAnswers()) {
                    if (answerAsset.isSelected()) {
                        if (chosenAnswerContents.length() > 1) {
                            chosenAnswerContents.append(",");
                            chosenAnswerIds.append(",");
                        }

                        chosenAnswerContents.append("\"").append(answerAsset.getRawContent()).append("\"");
                        chosenAnswerIds.append(answerAsset.getId());
                    }
                }
                chosenAnswerContents.append("]");
                chosenAnswerIds.append("]");
                addAnalyticsProperty(R.string.property_correct_answers, correctAnswerContents.toString());
                addAnalyticsProperty(R.string.property_chosen_answers, chosenAnswerContents.toString());
                addAnalyticsProperty(R.string.property_correct_answer_id, correctAnswerIds.toString());
                addAnalyticsProperty(R.string.property_chosen_answer_ids, chosenAnswerIds.toString());
                break;
            case "Numeric Entry":
            case "Fractional Numeric Entry":
                // Numeric entry is reported only when the question has exactly one answer. The
                // chosen value is the raw answer data from the flashcard state, not a built list.
                if (((FlashcardAsset) mAsset).getAnswers().size() == 1) {
                    addAnalyticsProperty(R.string.property_correct_answers, correctAnswerContents.toString());
                    addAnalyticsProperty(R.string.property_chosen_answers, ((FlashcardAsset) mAsset).getFlashcardState().getRawAnswerData());
                }
                break;
            default:
                break;
        }

        addAnalyticsProperty(R.string.property_answer_was, getString(Utils.isAnsweredCorrectly(mContext, (FlashcardAsset) mAsset) ? R.string.correct : R.string.incorrect));

        // Record the current purchaseOrder Id (highest owned subscription)
        BaseAsset purchaseOrder = AssetHelper.loadPurchaseOrderHighestOwned(mContext.getContentResolver(), null, App.getInstance(mContext).getPurchaseOrderTypeName());
        if (purchaseOrder != null) {
            addAnalyticsProperty(R.string.property_subscription_purchase_order, String.valueOf(purchaseOrder.getId()));
        }

        Analytics.getInstance().incrementProfileProperty(R.string.property_answered_practice_questions, 1L);
        Analytics.getInstance().incrementCustomDimension(10);
        // The event name depends on whether the destination is a quiz or practice. It carries
        // every property gathered so far in mAnalyticsProperties, including the asset and category
        // ones added in updateView.
        Analytics.getInstance().trackEvent(NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination()) ? R.string.event_answered_quiz_question : R.string.event_answered_practice_question, mAnalyticsProperties);
    }

    /**
     * Determines whether flashcard state should be reset for the given {@link NavigationItemAsset}.
     *
     * @param navigationItemAsset to determine flag for.
     * @return true if flashcard state should be reset.
     */
    static boolean shouldResetState(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        String destination = navigationItemAsset.getNavigationDestination();
        Debug.v("destination: %s", destination);

        // Example: a flashcard destination that is neither a user quiz nor
        // "internal_user_certification" gives true, so updateView resets its state every time it
        // loads. User quizzes and user certifications keep their saved answers.
        boolean resetState = NavigationDestination.isFlashcard(destination) && !NavigationDestination.isUserQuiz(destination) &&
                !"internal_user_certification".equals(destination);
        Debug.v("resetState: %s", resetState);

        return resetState;
    }

    /**
     * Start timer.
     */
    private void startTimer() {
        Debug.v();
        // Both onResume and updateView call this method. The isTimerRunning flag keeps the second
        // call from starting the timer twice.
        if (isActiveAndReady()) {
            // Make sure timer is not running
            if (!isTimerRunning) {
                isTimerRunning = true;
                Debug.v("timer is starting.. (%d, %s)", mIndex, mTimerNotifications);
                mTimerNotifications.startTimer();
            }
        }
    }

    /**
     * Stop timer.
     */
    private void stopTimer() {
        Debug.v();
        // Skips the resumed check so onPause can stop the timer. When the card is flipped, isReady
        // is false, so a timer still marked as running is not stopped here.
        if (isReady()) {
            // Make sure timer is running
            if (isTimerRunning) {
                isTimerRunning = false;
                Debug.v("timer is stopping.. (%d, %s)", mIndex, mTimerNotifications);
                mTimerNotifications.stopTimer();
            }
        }
    }

    /**
     * Returns the view to the front of the card.
     */
    private void unflipFlashcard() {
        Debug.v();

        // Returns to the front only when a next item exists, a child manager is present and the
        // activity is not finishing. Otherwise the back side stays on screen.
        if(bHasNext && mChildFragmentManager != null && !((Activity) mContext).isFinishing()) {
            // Set flipped state
            mFlipped = false;

            // Transition to FlashcardFrontFragment.
            FlashcardFrontFragment fragment = FlashcardFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, mNavigationItemAsset, bHasPrevious, bHasNext);
            // The new front fragment becomes the timer target. flip already cleared
            // isTimerRunning, so the reload below can start the timer again through updateView.
            mTimerNotifications = fragment;
            mChildFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
            ((Activity) mContext).invalidateOptionsMenu();

            // Reload the asset and the category
            mLoaderManager.restartLoader(LOADER_FLASHCARD, null, this);
            // Both results come back through onLoadFinished into updateView, which may reset the
            // flashcard state before the front is drawn again.
            mLoaderManager.restartLoader(LOADER_CATEGORY, null, this);
        }
    }

    /**
     * For user certifications, launches the credit validation dialog and allows the user to confirm or veto the credits.
     */
    void reviewedFlashcard(final CategoryAsset categoryAsset) {
        Debug.v("navigation destination: %s", mNavigationItemAsset.getNavigationDestination());

        if ("internal_user_certification".equals(mNavigationItemAsset.getNavigationDestination())) {
            // The dialog gets the navigation item and whether the answer was correct. Its dismiss
            // result decides whether the flow moves on or ends.
            CreditValidationDialogFragment dialogFragment = CreditValidationDialogFragment.newInstance(mNavigationItemAsset, Utils.isAnsweredCorrectly(mContext, (FlashcardAsset) mAsset));
            dialogFragment.setOnDismissListener(result -> {

                // An empty result or "result_continue" moves to the next card, and "result_finish"
                // closes the activity. Any other result leaves the back side showing.
                if (TextUtils.isEmpty(result) || "result_continue".equals(result)) {
                    unflipReviewedFlashcard(categoryAsset);
                } else if ("result_finish".equals(result)) {
                    ((Activity) mContext).finish();
                }
            });
            // Not cancelable, so the dialog can only close through one of its own results.
            dialogFragment.setCancelable(false);
            dialogFragment.show(mFragmentManager, CreditValidationDialogFragment.class.getSimpleName());
            Analytics.getInstance().trackEvent(R.string.event_selected_continue, (CertificationAsset) mNavigationItemAsset.getExtraParcelable());
        } else {
            unflipReviewedFlashcard(categoryAsset);
        }
    }

    /**
     * Called when a flashcard has be reviewed.
     *
     * @param categoryAsset the category for {@link #mAsset}
     */
    private void unflipReviewedFlashcard(CategoryAsset categoryAsset) {
        Debug.v("flashcard asset: %s, categoryAsset: %s", mAsset, categoryAsset);

        // The pager is told about the review before the page swaps back to the front and reloads.
        mPagerNavigationCallbacks.flashcardReviewed(categoryAsset);
        unflipFlashcard();
    }

    /**
     * Called when a flashcard has be tagged
     *
     * @param status to move the flashcard to
     */
    void unflipTaggedFlashcard(int status) {
        Debug.v("flashcard asset: %s, flashcard status: %d", mAsset, status);

        // The status is saved before the pager recolors this index and the tag event is tracked.
        updateFlashcardStatus(status);

        mPagerNavigationCallbacks.flashcardColor(mIndex, status);
        Analytics.getInstance().trackEvent(R.string.event_tagged_practice_question, mAnalyticsProperties);
        unflipFlashcard();
    }

    /**
     * Called when the flashcard has been "flipped" (front -> back).
     */
    public void flip() {
        Debug.v();

        // Stopped first, while the front is still showing. Once mFlipped is set, isReady turns
        // false and stopTimer would do nothing.
        stopTimer();
        mPagerNavigationCallbacks.flashcardFlip(mIndex, (FlashcardAsset) mAsset, mCategoryAsset);

        // Bump our question answered count (if not in onboarding mode).
        bumpQuestionsAnsweredCount();

        // Runs for every destination, but only flashcard destinations go on to show the back
        // fragment.
        sendAnalytics();

        // Transition to Flashcard Back Preview
        if (mChildFragmentManager != null && NavigationDestination.isFlashcard(mNavigationItemAsset.getNavigationDestination())) {
            // Setting this makes isBackSide true, so later startTimer calls for this page do
            // nothing until unflipFlashcard clears it.
            mFlipped = true;
            mChildFragmentManager.beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                    .replace(R.id.container, FlashcardBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, mNavigationItemAsset, mIndex, bHasPrevious, bHasNext))
                    .commitAllowingStateLoss();
            ((Activity) mContext).invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
        // Ignore... no buttons currently.
    }

    // Override Fragment Methods

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v(savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_container, container, false);

        if (mChildFragmentManager != null) {
            BaseFlashcardFragment fragment;
            // Picks the side from isBackSide, so a flipped or review page is rebuilt on its back.
            // Only a front fragment is stored as the timer target, which needs the cast to the
            // notifications interface.
            if (isBackSide()) {
                fragment = FlashcardBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, mNavigationItemAsset, mIndex, bHasPrevious, bHasNext);
            } else {
                fragment = FlashcardFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, mNavigationItemAsset, bHasPrevious, bHasNext);
                mTimerNotifications = (QuestionTimer.QuestionTimerNotifications) fragment;
            }
            mChildFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loader: %d, data: %s", loaderId, data);

        // A null result still overwrites the stored asset or category, but the view is only
        // updated for non-null data. Any other loader id goes to the superclass.
        switch (loaderId) {
            case LOADER_FLASHCARD:
                // Asset loader
                mAsset = (BaseAsset) data;
                if (mAsset != null) {
                    updateView(LOADER_FLASHCARD);
                }
                break;
            case LOADER_CATEGORY:
                // Category loader
                mCategoryAsset = (CategoryAsset) data;
                if (mCategoryAsset != null) {
                    updateView(LOADER_CATEGORY);
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
        ((Activity) mContext).invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Stop the timer.
        stopTimer();

        // Refresh the asset view if this is not the current index.
        if (!isCurrentIndex()) {
            // A page that is not the current index is rebuilt through
            // updateView(LOADER_FLASHCARD), which can reset its flashcard state and call
            // startTimer again.
            updateView(LOADER_FLASHCARD);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Debug.v();

        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();

        // Don't support setting importance on quiz questions
        if (NavigationDestination.isQuiz(navigationDestination) ||
                NavigationDestination.isUserQuiz(navigationDestination)) {
            // Quiz and user-quiz questions hide the importance action. Other destinations keep
            // whatever the superclass set.
            menu.findItem(R.id.action_mark_importance).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v(mAsset);

        startTimer();

        // Show the tip after a delay
        if (mHandler != null) {
            // The tip runnable fires two seconds after each resume. showTip checks again that the
            // page is still resumed.
            mHandler.postDelayed(mRunnableShowTip, 2000L);
        }
    }

    /**
     * Removes the tip fragment if it is showing.
     */
    @Override
    protected void hideTip() {
        if (mChildFragmentManager != null) {
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.tip_container);
            if (fragment instanceof TipsDialog) {
                mChildFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .remove(fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Called when a tip should be made visible to the user.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    protected void showTip() {
        Debug.v();

        // Only show the long press tip on the front of an "Ordered Response" question while resumed
        if (isResumed() && mChildFragmentManager != null && mChildFragmentManager.findFragmentById(R.id.container) instanceof FlashcardFrontFragment && mAsset != null && "Ordered Response".equals(((FlashcardAsset) mAsset).getQuestionType())) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean firstLaunch = prefs.getBoolean(SHARED_PREF_LONG_PRESS_TIP, true);

            if (firstLaunch) {
                // Display the tip now.
                TipsDialog tipsDialog = TipsDialog.newInstance(R.drawable.ic_tips_hand_long_press, R.string.tips_long_press_to_select);
                FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.add(R.id.tip_container, tipsDialog)
                        .commitAllowingStateLoss();

                // commit writes the preference synchronously, so the tip is shown once per install
                // even if the process ends soon after.
                prefs.edit().putBoolean(SHARED_PREF_LONG_PRESS_TIP, false).commit();
                // The tip hides itself 5.5 seconds after it appears.
                mHandler.postDelayed(mRunnableHideTip, 5500L);
            }
        }
    }

    @Override
    public void updateView(int loaderId) {

        switch (loaderId) {
            case LOADER_FLASHCARD:
                if (mAsset != null) {
                    boolean forceReset;
                    // Quiz and user-quiz questions are reset only while unanswered, meaning
                    // getCorrect is null. Answered quiz questions keep their state, while other
                    // destinations defer to shouldResetState.
                    if (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination()) || NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
                        // Force resetting state if question has not been answered.
                        forceReset = ((FlashcardAsset) mAsset).getFlashcardState().getCorrect() == null;
                    } else {
                        forceReset = false;
                    }
                    Debug.v("forceReset: %b", forceReset);
                    // Reset the flashcard if we should
                    if (forceReset || shouldResetState(mNavigationItemAsset)) {
                        FlashcardContainerFragment.resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
                    }

                    // Update analytics properties
                    this.addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));

                    // Set question parent info
                    if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                        this.addAnalyticsProperty(R.string.property_parent_asset_type, "LearningModule");
                        this.addAnalyticsProperty(R.string.property_parent_asset_id, mNavigationItemAsset.getExtraSource());
                    }

                    // Runs after any reset and before super.updateView, so the answers are drawn
                    // in the saved order.
                    if ("Ordered Response".equals(((FlashcardAsset) mAsset).getQuestionType())) {
                        restoreOrderedResponseState();
                    }

                    super.updateView(loaderId);

                    // Enable the timer
                    startTimer();
                }
                break;
            case LOADER_CATEGORY:
                if (mCategoryAsset != null) {

                    this.addAnalyticsProperty(R.string.property_category_name, mCategoryAsset.getName());
                    this.addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));
                    // The action bar is refreshed once the category is known, before the
                    // superclass updates the category view.
                    this.updateActionBar();
                    super.updateView(LOADER_CATEGORY);
                }
                break;
        }
    }
}
