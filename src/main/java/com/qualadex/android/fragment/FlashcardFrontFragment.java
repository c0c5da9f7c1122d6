/*
 * Shows the question side of a flashcard, collects the user's answers through a
 * FlashcardFrontAdapter in a RecyclerView and enables the flip button once the answers meet the
 * rules for the question type. Time spent is tracked in the flashcard's FlashcardState: startTimer
 * opens a timing span, after a 3-second countdown for a new timed question, and stopTimer closes
 * it. When a certification sets seconds per question, the question is timed: remaining time goes
 * to the adapter, and onTimesUp blocks further timing and forces submission. submitAnswers records
 * time, stores the result through AssetHelper, queues user sync for certifications and asks the
 * parent QuestionContainerFragment to flip the card. mTimeStartMillis of zero marks "no span
 * open", and mTimesUp stops all later timing.
 */
package com.qualadex.android.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.ui.QuestionTimer;

import java.util.concurrent.TimeUnit;

/**
 * Must be hosted as a child of a QuestionContainerFragment, since the parent is cast to that type,
 * and should be built through newInstance so its arguments exist.
 */
public class FlashcardFrontFragment extends BaseFlashcardFragment implements SubmitButtonStateCallback, QuestionTimer.QuestionTimerNotifications
{
    /**
     * Set by submitAnswers and by the time-up dialog; updateFlashcardStats records correctness
     * only when it is true, and skips the reset of resettable navigation states when it is true.
     */
    protected boolean mAnswerSubmitted;

    /**
     * Set once in onCreate, only when the navigation item carries a certification whose base
     * seconds per question is positive.
     */
    private boolean mTimedQuestion;
    /**
     * Set by onTimesUp and never cleared here; while true, userTimerStart and userTimeStop skip
     * all time bookkeeping and the flip button stays disabled.
     */
    private boolean mTimesUp;
    private CountDownTimer mCountdownTimer;
    /**
     * Remaining part of the 3-second startup countdown, refreshed on each tick and zeroed when the
     * real timing span opens.
     */
    private long mStartupTimeDelayMillis;
    /**
     * Wall-clock start of the open timing span; 0 means no span is open, and updateTimeInfo sets
     * it back to 0 after recording.
     */
    private long mTimeStartMillis = 0L;
    /**
     * Overlay that shows the startup countdown and a cancel button; hidden as soon as timing
     * starts.
     */
    private View mCountdownView;
    private TextView mCountdownTimerText;
    private Button mCountdownButton;

    private Button buttonFlip;
    private ImageButton buttonNext;
    private ImageButton buttonPrevious;
    /**
     * Built lazily in updateView for Ordered Response questions only; kept across view recreation
     * so onCreateView can reattach it to the new RecyclerView.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Returns a certification only when the destination is "internal_user_certification" and the
     * extra parcelable really is a CertificationAsset; any other case yields null, so callers
     * other than the timed path must check for null.
     */
    private CertificationAsset getCertificationAsset()
    {
        Debug.v();

        NavigationItemAsset navigationItemAsset = mNavigationItemAsset;
        if ("internal_user_certification".equals(navigationItemAsset.getNavigationDestination()))
        {
            Parcelable extra = navigationItemAsset.getExtraParcelable();
            if (extra instanceof CertificationAsset)
            {
                return (CertificationAsset) extra;
            }
        }

        return null;
    }

    /**
     * The cast throws ClassCastException if the parent is another fragment type; if there is no
     * parent it returns null despite the annotation.
     */
    @NonNull
    private QuestionContainerFragment getQuestionContainerFragment()
    {
        return (QuestionContainerFragment) getParentFragment();
    }

    /**
     * Adds the flashcard's delta to the certification's base and clamps at zero, e.g. base 60 and
     * delta -15 give 45, base 10 and delta -20 give 0. Called only on the timed path, where the
     * certification is known to be non-null.
     */
    private int getSecondsPerQuestion()
    {
        Debug.v();

        int secondsPerQuestion = getCertificationAsset().getSecondsPerQuestion();
        int secondsPerQuestionDelta = mFlashcardAsset.getSecondsPerQuestionDelta();
        Debug.v("certificationSecondsPerQuestion: %d, flashcardSecondsPerQuestionDelta: %d", secondsPerQuestion, secondsPerQuestionDelta);
        secondsPerQuestion = Math.max(0, secondsPerQuestion + secondsPerQuestionDelta);
        Debug.v("secondsPerQuestion: %d", secondsPerQuestion);
        return secondsPerQuestion;
    }

    /**
     * Packs the card, category, navigation item and neighbour flags into the argument bundle,
     * which the framework restores when it recreates the fragment; the keys must match whatever
     * code reads them back.
     */
    public static FlashcardFrontFragment newInstance(FlashcardAsset flashcard, CategoryAsset category, NavigationItemAsset navigationAsset, boolean hasPrevious, boolean hasNext)
    {
        Debug.v(flashcard);

        FlashcardFrontFragment fragment = new FlashcardFrontFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("key_nav_previous", hasPrevious);
        arguments.putBoolean("key_nav_next", hasNext);
        arguments.putParcelable("key_flashcard", flashcard);
        arguments.putParcelable("key_category", category);
        arguments.putParcelable("key_navigation_item_asset", navigationAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The dialog cannot be cancelled, so its only exit is the button, which marks the answer
     * submitted and runs the normal submit path with the capped time.
     */
    private void showTimeIsUpDialog()
    {
        Debug.v();
        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);
        builder.setIcon(R.drawable.ic_timeout);
        builder.setTitle(R.string.question_timeout_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.question_timeout_button, (dialog, which) ->
        {
            Debug.v();
            mAnswerSubmitted = true;
            submitAnswers();
        });
        builder.create().show();
    }

    /**
     * Persists the card's current state. Correctness is computed only after submission, and a
     * submitted timed question is also given the green status; otherwise both flags are passed as
     * null. Selected answer ids, raw answer data, image URL and recorded seconds are stored either
     * way.
     */
    private void updateFlashcardStats()
    {
        Debug.v("mAnswerSubmitted: %b", mAnswerSubmitted);

        Boolean isAnsweredCorrectlyFlag = null;
        Integer statusFlag = null;
        if (mAnswerSubmitted)
        {
            isAnsweredCorrectlyFlag = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
            if (mTimedQuestion)
            {
                statusFlag = FlashcardStatus.getInstance(mContext).green;
            }
        }
        Debug.v("correct: %s, status: %s", isAnsweredCorrectlyFlag, statusFlag);

        // Built from the live selection flags on the answers, so it reflects what is on screen at
        // the moment of the call.
        int[] selectedAnswerIds = Utils.createSelectedAnswersIds(mFlashcardAsset.getAnswers());

        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        String answerData = flashcardState.getRawAnswerData();
        String imageUrl = flashcardState.getImageUrl();
        int timeInSeconds = flashcardState.getTimeInSeconds();
        AssetHelper.updateFlashcardState(mContext, mFlashcardAsset, statusFlag, isAnsweredCorrectlyFlag, selectedAnswerIds, answerData, imageUrl, timeInSeconds);

        // When the navigation item asks for a state reset, an unsubmitted card is reset after
        // saving and redrawn with reason 101, so a partly answered question does not stay
        // selected; submitted answers are left alone.
        if (QuestionContainerFragment.shouldResetState(mNavigationItemAsset))
        {
            if (!mAnswerSubmitted)
            {
                Debug.v("Resetting flashcard");
                FlashcardContainerFragment.resetFlashcard(mContext, mFlashcardAsset, false);
                updateView(101);
            }
        }
    }

    /**
     * On the timed path, stored time is replaced by the time since mobileCreatedAt, capped at the
     * allowed maximum, so repeated stops never double-count: 45 s allowed and created 50 s ago
     * gives 45. On the untimed path, the open span is added to the stored seconds, truncated: 20
     * stored plus a 12.7 s span gives 32. The span is then closed.
     */
    private void updateTimeInfo()
    {
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        int timeInSeconds;
        Debug.v("timedQuestion: %b", mTimedQuestion);
        if (mTimedQuestion)
        {
            long maxTimeMillis = TimeUnit.SECONDS.toMillis(getSecondsPerQuestion());
            long deltaTimeMillis = System.currentTimeMillis() - flashcardState.getMobileCreatedAt();
            timeInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(Math.min(maxTimeMillis, deltaTimeMillis));
        }
        else
        {
            long timeMillis = System.currentTimeMillis() - mTimeStartMillis;
            timeInSeconds = flashcardState.getTimeInSeconds() + (int) TimeUnit.MILLISECONDS.toSeconds(timeMillis);
        }
        Debug.v("timeInSeconds: %s", timeInSeconds);
        flashcardState.setTimeInSeconds(timeInSeconds);

        mTimeStartMillis = 0L;
    }

    /**
     * Records time only when the question has not timed out and a span is open; timed questions
     * also persist stats at once, so the elapsed time survives leaving the card. The adapter's
     * timer is stopped in every case.
     */
    private void userTimeStop()
    {
        Debug.v("mTimesUp: %b, mTimeStartMillis: %s", mTimesUp, mTimeStartMillis);

        if (!mTimesUp)
        {
            if (mTimeStartMillis > 0L)
            {
                updateTimeInfo();
                if (mTimedQuestion)
                {
                    updateFlashcardStats();
                }
            }
        }

        FlashcardFrontAdapter frontAdapter = (FlashcardFrontAdapter) mFlashcardAdapter;
        frontAdapter.stopTimer();
    }

    /**
     * Opens a span only if none is open and time has not run out, so repeated calls do not move
     * the start forward. The adapter's timer is started in every case.
     */
    private void userTimerStart()
    {
        Debug.v("mTimesUp: %b, mTimeStartMillis: %s", mTimesUp, mTimeStartMillis);

        if (!mTimesUp)
        {
            if (mTimeStartMillis == 0L)
            {
                mStartupTimeDelayMillis = 0L;
                mCountdownView.setVisibility(View.GONE);
                mTimeStartMillis = System.currentTimeMillis();

                if (mTimedQuestion)
                {
                    FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
                    // A mobileCreatedAt of 0 marks a state that has never been started, which is
                    // when resetFlashcard is told the state is new.
                    boolean isNewFlashcardState = (flashcardState.getMobileCreatedAt() == 0L);
                    boolean shouldResetState = QuestionContainerFragment.shouldResetState(mNavigationItemAsset);
                    if (isNewFlashcardState || shouldResetState)
                    {
                        FlashcardContainerFragment.resetFlashcard(mContext, mFlashcardAsset, isNewFlashcardState);
                    }

                    int secondsPerQuestion = getSecondsPerQuestion();
                    long questionTotalTimeMillis = TimeUnit.SECONDS.toMillis(secondsPerQuestion);
                    long questionStartTimeMillis = mFlashcardAsset.getFlashcardState().getMobileCreatedAt();
                    long time = System.currentTimeMillis();
                    Debug.v("time: %s, questionTotalTimeMillis: %s, questionStartTimeMillis: %s", time, questionTotalTimeMillis, questionStartTimeMillis);
                    // Remaining time is the total minus what has passed since the state was
                    // created, floored at zero: 45 s total and started 30 s ago gives 15000 ms,
                    // started 50 s ago gives 0.
                    long remainingTimeMillis = Math.max(0L, questionTotalTimeMillis - (time - questionStartTimeMillis));
                    Debug.v("remainingTimeMillis: %s", remainingTimeMillis);

                    FlashcardFrontAdapter frontAdapter = (FlashcardFrontAdapter) mFlashcardAdapter;
                    frontAdapter.updateTimedData(mTimedQuestion, remainingTimeMillis, questionTotalTimeMillis);
                }
            }
        }

        FlashcardFrontAdapter frontAdapter = (FlashcardFrontAdapter) mFlashcardAdapter;
        frontAdapter.startTimer();
    }

    /**
     * The cancel button exists only on the countdown overlay and closes the whole activity; the
     * flip label submits; other views, such as the previous and next buttons, fall to the base
     * class.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
            case R.id.button_cancel_question:
                ((BaseActivity) mContext).finish();
                break;

            case R.id.lbl_flip:
                submitAnswers();
                break;

            default:
                super.onClick(view);
        }
    }

    /**
     * The adapter is created here so it already exists when onCreateView sets it on the
     * RecyclerView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Clear the "rationale viewed" default flag.
        QuestionContainerFragment containerFragment = getQuestionContainerFragment();
        containerFragment.mAnalyticsProperties.put(getString(R.string.property_rationale_viewed), String.valueOf(false));

        // Timing is decided from the certification's base seconds alone, before the per-card
        // delta, so a card whose delta brings the total to 0 is still treated as timed, with 0
        // seconds.
        CertificationAsset certificationAsset = getCertificationAsset();
        if (certificationAsset != null)
        {
            int seconds = certificationAsset.getSecondsPerQuestion();
            Debug.v("seconds: %d", seconds);
            if (seconds > 0)
            {
                mTimedQuestion = true;
            }
        }

        mFlashcardAdapter = new FlashcardFrontAdapter(mContext, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);

        mCountdownView = mView.findViewById(R.id.countdown_view);
        mCountdownTimerText = mCountdownView.findViewById(R.id.timer);
        mCountdownButton = mCountdownView.findViewById(R.id.button_cancel_question);

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));
        // Keep views of item type 4 out of the recycled view pool.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(4, 0);
        mRecyclerView.setAdapter(mFlashcardAdapter);
        // Only present if updateView already built it for an Ordered Response card before the view
        // was recreated.
        if (mItemTouchHelper != null)
        {
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        }

        buttonPrevious = mView.findViewById(R.id.btn_previous);
        buttonPrevious.setOnClickListener(this);
        // INVISIBLE keeps the button's space in the layout while hiding it and making it
        // unclickable.
        if (!bHasPrevious)
        {
            buttonPrevious.setVisibility(View.INVISIBLE);
            buttonPrevious.setEnabled(false);
        }

        buttonFlip = mView.findViewById(R.id.lbl_flip);
        buttonFlip.setOnClickListener(this);
        buttonNext = mView.findViewById(R.id.btn_next);
        buttonNext.setOnClickListener(this);

        NavigationItemAsset navigationItemAsset = mNavigationItemAsset;
        String navigationDestination = navigationItemAsset.getNavigationDestination();
        // Next is hidden when there is no next card and also for quiz and user-quiz destinations,
        // even if a next card exists.
        if (!bHasNext || NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination))
        {
            buttonNext.setVisibility(View.INVISIBLE);
            buttonNext.setEnabled(false);
        }

        // For certifications, both buttons are set to GONE, which overrides any earlier INVISIBLE
        // and frees their space.
        if ("internal_user_certification".equals(navigationDestination))
        {
            buttonPrevious.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
        }

        // Sets the first enabled state as soon as the flip button exists; before this point
        // updateSubmitButtonState does nothing.
        updateSubmitButtonState();

        return mView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Debug.v();
    }

    /**
     * mTimesUp is set before userTimeStop, so that call skips time recording and only stops the
     * adapter timer; the time is recorded later when the dialog's button submits. If the timer
     * expired while backgrounded, even that stop is skipped.
     */
    @Override
    public void onTimesUp(boolean expiredWhileBackgrounded)
    {
        Debug.v("expiredWhileBackgrounded: %b", expiredWhileBackgrounded);

        mTimesUp = true;

        if (!expiredWhileBackgrounded)
        {
            userTimeStop();
        }

        updateSubmitButtonState();

        showTimeIsUpDialog();
    }

    /**
     * The 3-second countdown runs only for a timed question whose state is new; resumed or untimed
     * questions start timing at once. The timer ticks every 100 ms, and onFinish opens the real
     * span.
     */
    @Override
    public void startTimer()
    {
        Debug.v("questionTimerStart");

        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        boolean isNewFlashcardState = (flashcardState.getMobileCreatedAt() == 0L);
        Debug.v("isStateNew: %b", isNewFlashcardState);
        if (mTimedQuestion && isNewFlashcardState)
        {
            mStartupTimeDelayMillis = TimeUnit.SECONDS.toMillis(3L);
            mCountdownButton.setOnClickListener(this);
            mCountdownTimerText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mStartupTimeDelayMillis)));
            mCountdownView.setVisibility(View.VISIBLE);
            mCountdownTimer = new CountDownTimer(mStartupTimeDelayMillis, 100L)
            {
                @Override
                public void onFinish()
                {
                    Debug.v();
                    userTimerStart();
                }

                @Override
                public void onTick(long millisUntilFinished)
                {
                    mStartupTimeDelayMillis = millisUntilFinished;
                    // Adding 1 makes the display round up: 2950 ms left shows 3 and 950 ms shows
                    // 1, so 0 never appears before onFinish.
                    mCountdownTimerText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mStartupTimeDelayMillis) + 1));
                }
            }.start();
        }
        else
        {
            userTimerStart();
        }
    }

    /**
     * A pending countdown is cancelled first so its onFinish cannot open a span after the card is
     * left; clearing the field lets the next startTimer build a fresh one.
     */
    @Override
    public void stopTimer()
    {
        Debug.v("questionTimerStop");

        if (mCountdownTimer != null)
        {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }

        userTimeStop();
    }

    /**
     * The order matters: the flag must be set before updateFlashcardStats, which reads it to
     * record correctness, and the time must be recorded first so the saved seconds include the
     * current span. The flip happens last, after the state is stored.
     */
    @Override
    public void submitAnswers()
    {
        Debug.v();

        buttonFlip.setEnabled(false); // Make sure that the flip button is disabled, prevent multiple calls

        // hide the keyboard if it's there
        Utils.hideKeyboard(mContext, mView);

        mAnswerSubmitted = true;
        updateTimeInfo();
        updateFlashcardStats();

        // Initiate sync if the quiz is a certification quiz.
        CertificationAsset certification = getCertificationAsset();
        // Two sync jobs are queued with separate ids only for certifications, so their results
        // reach the server without waiting for another trigger.
        if (certification != null)
        {
            SyncUserService.enqueueWork(mContext, 0);
            SyncUserService.enqueueWork(mContext, 1);
        }

        getQuestionContainerFragment().flip();
    }

    /**
     * Does nothing until both the context and the flip button exist. The button stays disabled
     * when there is no flashcard, time is up, there are no answers, or the question type matches
     * no case below.
     */
    @Override
    public void updateSubmitButtonState()
    {
        Debug.v();

        if (mContext != null && buttonFlip != null)
        {
            boolean buttonEnabled = false;
            if (mFlashcardAsset != null)
            {
                if (!mTimesUp)
                {
                    Debug.v("categoryId: %d, categoryAsset: %s", mFlashcardAsset.getCategoryId(), mCategoryAsset);
                    if (mFlashcardAsset.getAnswers() != null)
                    {
                        Debug.v("questionType: %s", mFlashcardAsset.getQuestionType());
                        switch (mFlashcardAsset.getQuestionType())
                        {
                            case "Single Correct SATA":
                            case "Blank Text Completion":
                            case "Multiple Choice":
                            {
                                boolean foundAnswer = false;
                                boolean foundAnswerAll = false;
                                int counter = 0;
                                int size = mFlashcardAsset.getAnswers().size();
                                // With columns of zero, any single selected answer enables the
                                // button. With a positive column count, the answers form
                                // consecutive groups of that size, and each group needs at least
                                // one selection. For example, with 6 answers in 3 columns, group
                                // ends are checked at counts 3 and 6: selections at indexes 1 and
                                // 4 enable the button, while a selection only at index 1 fails at
                                // count 6.
                                int columns = mFlashcardAsset.getBlankTextColumns();

                                // List through each answer
                                for (AnswerAsset eachAnswer : mFlashcardAsset.getAnswers())
                                {
                                    // Is each answer "Selected?"
                                    if (eachAnswer.isSelected())
                                    {
                                        foundAnswer = true;
                                    }
                                    // Is this type a blank-text type? If it is, check the number of answers selected using the column length
                                    if (columns > 0)
                                    {
                                        int count = counter + 1;
                                        // Check to see if the end of the list hasn't been reached
                                        if (count != size)
                                        {
                                            // Check to see the number of columns for bTextComplete
                                            if (count % columns == 0)
                                            {
                                                foundAnswerAll = foundAnswer;
                                                // Stop the loop, if a valid value has not been found
                                                if (!foundAnswerAll)
                                                {
                                                    break;
                                                }
                                                else
                                                {
                                                    // Each group's tracking starts over after it passes,
                                                    // so a selection in one group cannot count for the
                                                    // next.
                                                    foundAnswer = false;
                                                }
                                            }
                                        }
                                        else // Have we looped to the end?
                                        {
                                            foundAnswerAll = foundAnswer;
                                            break;
                                        }
                                    }
                                    else // Check all answers if this is NOT a bTextComplete type of item
                                    {
                                        if (foundAnswer)
                                        {
                                            foundAnswerAll = true;
                                            break;
                                        }
                                    }
                                    counter++;
                                }

                                buttonEnabled = foundAnswerAll;

                                break;
                            }

                            case "Hotspot":
                            case "Numeric Entry":
                            case "Fractional Numeric Entry":
                                // These types store their input as raw answer data in the state
                                // rather than as selection flags, so any non-empty answer data
                                // counts as an answer.
                                buttonEnabled = mFlashcardAsset.getFlashcardState() != null && !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData());
                                break;

                            case "Ordered Response":
                                // TODO: determine if order has changed ?
                                buttonEnabled = true;
                                break;
                        }
                    }
                }
            }
            buttonFlip.setEnabled(buttonEnabled);
        }
    }

    /**
     * After the base update, the button state is refreshed, and for Ordered Response cards a drag
     * helper is built once; the non-null check keeps repeated updates from attaching a second
     * helper.
     */
    @Override
    public void updateView(int reason)
    {
        super.updateView(reason);
        Debug.v(reason);

        if (mFlashcardAsset != null)
        {
            updateSubmitButtonState();

            // Initiate ItemTouchHelper for dragging items on ORDERED_RESPONSE questions.
            if (mItemTouchHelper == null)
            {
                if ("Ordered Response".equals(mFlashcardAsset.getQuestionType()))
                {
                    // Swiping is off and dragging starts on long press. Only items of view type 4
                    // may move, up or down, and only onto another type-4 item, so reordering stays
                    // inside that block. The adapter is told when a drag starts, when the order
                    // changes and when a dragged view is released.
                    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback()
                    {

                        @Override
                        public boolean isItemViewSwipeEnabled()
                        {
                            return false;
                        }

                        @Override
                        public boolean isLongPressDragEnabled()
                        {
                            return true;
                        }

                        @Override
                        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
                        {
                            super.onSelectedChanged(viewHolder, actionState);

                            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                            {
                                ((FlashcardFrontAdapter) mFlashcardAdapter).onItemSelected(viewHolder);
                            }
                        }


                        @Override
                        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
                        {
                            super.clearView(recyclerView, viewHolder);

                            ((FlashcardFrontAdapter) mFlashcardAdapter).onClearView(viewHolder);
                        }

                        @Override
                        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
                        {
                            int dragFlags;
                            int itemViewType = viewHolder.getItemViewType();
                            if (itemViewType == 4)
                            {
                                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                            }
                            else
                            {
                                dragFlags = 0;
                            }
                            return makeMovementFlags(dragFlags, 0);
                        }

                        @Override
                        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
                        {
                            int fromItemViewType = viewHolder.getItemViewType();
                            int toItemViewType = target.getItemViewType();
                            if (fromItemViewType == 4 && toItemViewType == 4)
                            {
                                ((FlashcardFrontAdapter) mFlashcardAdapter).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
                        {
                            // Do nothing.
                        }
                    };

                    // The paint and padding are prepared once, outside onDraw, so nothing is
                    // allocated on each frame.
                    Paint backgroundPaint = new Paint();
                    backgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                    float backgroundPaddingHorizontal = getResources().getDimensionPixelSize(R.dimen.margin_16);
                    // Before the normal drag drawing, a tinted rectangle is drawn from the first
                    // to the last visible type-4 child, inset on both sides by margin_16. Because
                    // ItemTouchHelper is an item decoration, onDraw paints beneath the item views,
                    // so the rectangle appears as a background behind the reorderable answers.
                    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback)
                    {
                        @Override
                        public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state)
                        {
                            FlashcardAdapter adapter = (FlashcardAdapter) recyclerView.getAdapter();
                            View topChild = null;
                            View bottomChild = null;
                            for (int i = 0; i < recyclerView.getChildCount(); i++)
                            {
                                View child = recyclerView.getChildAt(i);

                                int viewType = adapter.getItemViewType(recyclerView.getChildAdapterPosition(child));
                                if (viewType == 4)
                                {
                                    if (topChild == null)
                                    {
                                        topChild = child;
                                    }
                                    bottomChild = child;
                                }
                            }

                            // If no type-4 child is visible, for example when scrolled past the
                            // answers, no background is drawn.
                            if (topChild != null && bottomChild != null)
                            {
                                float left = topChild.getLeft() + backgroundPaddingHorizontal;
                                float top = topChild.getTop();
                                float right = bottomChild.getRight() - backgroundPaddingHorizontal;
                                float bottom = bottomChild.getBottom();

                                canvas.drawRect(left, top, right, bottom, backgroundPaint);
                            }

                            super.onDraw(canvas, recyclerView, state);
                        }
                    };
                    itemTouchHelper.attachToRecyclerView(mRecyclerView);
                    mItemTouchHelper = itemTouchHelper;
                }
            }
        }

        // Runs on every update, even when no flashcard is set, and shows step 2 of the category
        // onboarding tour only for the onboarding flow.
        NavigationItemAsset navigationAsset = mNavigationItemAsset;
        if ("key_onboarding_flow".equals(navigationAsset.getExtraString()))
        {
            TourHelper.checkForTour(mContext, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_2_title), mContext.getString(R.string.tour_category_onboarding_2_text), null, "tag_question_progress_holder", true, 2);
        }
    }
}
