/*
 * Renders the question side of a flashcard and records the user's in-progress answer. Each kind of
 * interaction writes its answer into the flashcard state's raw answer data and then asks the
 * owning fragment to refresh the submit button: a tap or drag-drop on the hotspot image, a reorder
 * of ordered-response rows, or a select or hide of a multiple-choice row. The timer is configured
 * in two steps. updateTimedData stores the timing values, and renderQuestion captures the timer
 * view, so setupTimer shows the timer only after both have happened, whichever runs last.
 */
package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.fragment.FlashcardFrontFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.OrderedResponseEntry;
import com.qualadex.android.ui.QuestionTimer;

import java.util.Collections;

public class FlashcardFrontAdapter extends FlashcardAdapter implements ItemTouchHelperAdapter {

    /**
     * Both callbacks point at the same fragment passed to the constructor; either may be
     * null-checked before use, as updateSubmitButtonState does.
     */
    private SubmitButtonStateCallback mSubmitButtonStateCallback;
    private QuestionTimer.QuestionTimerNotifications mQuestionTimerNotifications;

    /**
     * Set only when the question row is bound in renderQuestion, so startTimer and stopTimer do
     * nothing until then.
     */
    private QuestionTimer mQuestionTimerView;
    /**
     * Filled by updateTimedData; setupTimer reads these three values and ignores them while
     * mTimedQuestion is false.
     */
    private boolean mTimedQuestion;
    private long mQuestionTotalTimeMillis;
    private long mQuestionRemainingTimeMillis;

    // used to save the current height of an answer cell so it can be locked when its answer text hidden/shown
    private SparseIntArray mMinAnswerCellHeights = new SparseIntArray();

    /**
     * The fragment must implement both SubmitButtonStateCallback and QuestionTimerNotifications,
     * since it is stored as each.
     */
    public FlashcardFrontAdapter(@NonNull Context context, @NonNull FlashcardFrontFragment flashcardFrontFragment) {
        super(context);
        mSubmitButtonStateCallback = flashcardFrontFragment;
        mQuestionTimerNotifications = flashcardFrontFragment;
    }

    /**
     * Takes X and Y in displayed-image pixels, moves the target so it is centred on that point,
     * and stores the point scaled to the asset's own pixel size as a HotspotEntry.
     */
    private void setImageHotspot(@NonNull View hotSpotView, @NonNull HotspotAsset hotspotAsset, int imageWidth, int X, int Y) {
        Debug.v("x: %d, y: %d", X, Y);
        int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);
        hotSpotView.setVisibility(View.VISIBLE);
        // Subtracting half the target size centres the marker on the tap, e.g. a 48px target at
        // (150, 80) is placed at (126, 56).
        hotSpotView.setX((X - targetSize/2));
        hotSpotView.setY((Y - targetSize/2));
        hotSpotView.setContentDescription(X + "," + Y);
        // The ratio maps screen pixels to asset pixels: an asset 2000 wide shown 1000 wide gives
        // 2.0, so (150, 80) is stored as (300, 160); the casts truncate fractions.
        float ratio =  (float) hotspotAsset.getWidth()/ (float) imageWidth;
        int imageAbsoluteX = (int) (X*ratio);
        int imageAbsoluteY = (int) (Y*ratio);
        HotspotEntry hotspotEntry = new HotspotEntry(imageAbsoluteX, imageAbsoluteY);
        Debug.v("hotspotEntry: %s", hotspotEntry);
        // With no flashcard state the marker still moves, but no answer is saved.
        if (mFlashcardAsset.getFlashcardState() != null) mFlashcardAsset.getFlashcardState().setRawAnswerData(hotspotEntry.toString());
        updateSubmitButtonState();
    }

    /**
     * Called from both renderQuestion and updateTimedData; it needs the timed flag and a bound
     * timer view, otherwise it leaves the timer untouched.
     */
    private void setupTimer() {
        Debug.v();

        // setup the timer (if applicable)
        if (mTimedQuestion && mQuestionTimerView != null) {
            mQuestionTimerView.setVisibility(View.VISIBLE);
            mQuestionTimerView.setupTimer(mQuestionRemainingTimeMillis, mQuestionTotalTimeMillis, mQuestionTimerNotifications);
        }
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
        // Drops the elevation that onItemSelected raised once a dragged row is released; the cast
        // assumes only ordered-response rows are draggable.
        OrderedResponseAnswerHolder answerHolder = (OrderedResponseAnswerHolder) viewHolder;
        answerHolder.answerHolder.setElevation(0);
    }

    @Override
    public void onItemDismiss(int position, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout) {
        //do nothing
    }

    /**
     * Adapter positions are one ahead of answer list indexes, so a row at position p is answer
     * p-1. Adjacent swaps bubble the moved answer along the list, e.g. moving from 2 to 4 swaps
     * (1,2) then (2,3), carrying answer 1 to index 3.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i);
            }
        } else {
            // Moving up, e.g. from 4 to 2, swaps (3,2) then (2,1), carrying answer 3 to index 1.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i - 2);
            }
        }

        // save the updated answer order, for the current flashcard
        OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(mFlashcardAsset.getAnswers());
        // Every move overwrites the saved answer with the full current order.
        if (mFlashcardAsset.getFlashcardState() != null) mFlashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
        // The swaps have already changed the list, so this only animates the row to its new
        // position.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        OrderedResponseAnswerHolder answerHolder = (OrderedResponseAnswerHolder) viewHolder;
        // Lifts the row being dragged by the default elevation; onClearView resets it to zero.
        answerHolder.answerHolder.setElevation(mContext.getResources().getDimensionPixelSize(R.dimen.default_elevation));
    }

    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {
        Debug.v();

        // On the front the user's answer label and correctness status are hidden.
        fractionNumericEntryAnswerHolder.userAnswerLabel.setVisibility(View.GONE);
        fractionNumericEntryAnswerHolder.userAnswerStatus.setVisibility(View.GONE);

        // build the expected answer strings to set as the content descriptions
        AnswerAsset answerAsset= mFlashcardAsset.getAnswers().get(0);
        // Fraction questions read the first answer only, and its expected numerator and
        // denominator become the input fields' content descriptions.
        AnswerNumericEntry fractionAnswer = answerAsset.getAnswerAsNumericEntry();

        fractionNumericEntryAnswerHolder.userAnswerNumerator.setContentDescription(fractionAnswer.getNumerator());
        fractionNumericEntryAnswerHolder.userAnswerDenominator.setContentDescription(fractionAnswer.getDenominator());
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull AnswerAsset answer, int answerIndex,
                                     int secondAnswerIndex) {
        Debug.v();

        // Captured at bind time, so the hide button's listener toggles from the state shown in
        // this binding; the rebind from notifyItemChanged installs a fresh listener.
        final boolean hidden = answer.isHidden();

        if (hidden) {
            multipleChoiceAnswerHolder.itemView.setActivated(false);
            multipleChoiceAnswerHolder.answerView.setTextAlpha(0.6f);
            multipleChoiceAnswerHolder.answerHideView.setRotation(45f);
            multipleChoiceAnswerHolder.answerHideView.setContentDescription(mContext.getString(R.string.answer_hidden));
        } else {
            multipleChoiceAnswerHolder.itemView.setActivated(true);
            multipleChoiceAnswerHolder.answerView.setTextAlpha(1f);
            multipleChoiceAnswerHolder.answerHideView.setRotation(0);
            multipleChoiceAnswerHolder.answerHideView.setContentDescription(null);
        }

        // lock the current height of the cell (so that it doesn't resize if its text is shown/hidden)
        multipleChoiceAnswerHolder.itemView.setMinimumHeight(mMinAnswerCellHeights.get(answerIndex, 0));

        multipleChoiceAnswerHolder.answerHideView.setOnClickListener(view -> {
            // Hiding or unhiding an answer also deselects it.
            answer.setSelected(false);

            answer.setHidden(!hidden);
            notifyItemChanged(answerIndex);
            updateSubmitButtonState();
        });

        multipleChoiceAnswerHolder.itemView.setOnClickListener(view -> {
            // In single-answer mode every answer is cleared first and each previously selected one
            // is refreshed at its list index plus secondAnswerIndex; in select-all-that-apply mode
            // other answers are left alone.
            for (AnswerAsset answerButton : mFlashcardAsset.getAnswers()) {
                int index = mFlashcardAsset.getAnswers().indexOf(answerButton);
                final boolean selected = answerButton.isSelected();

                if (!mIsSata) {
                    answerButton.setSelected(false);
                    if (selected) {
                        notifyItemChanged(index + secondAnswerIndex);
                    }
                }

                // Single-answer mode always selects the clicked answer; select-all mode toggles
                // it, so a second click deselects it.
                if (index == mFlashcardAsset.getAnswers().indexOf(answer)) answer.setSelected((!mIsSata) || (!selected));
            }

            // Clicking an answer always reveals it, even if it was hidden.
            answer.setHidden(false);
            // Stores the row's current height before the rebind so the row keeps its size when its
            // text alpha changes.
            mMinAnswerCellHeights.put(answerIndex, multipleChoiceAnswerHolder.itemView.getHeight());
            notifyItemChanged(answerIndex);

            updateSubmitButtonState();
        });
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder, AnswerNumericEntry userAnswer) {
        Debug.v();

        // As with fractions, the user's answer label and status are hidden on the front.
        numericEntryAnswerHolder.userAnswerLabel.setVisibility(View.GONE);
        numericEntryAnswerHolder.userAnswerStatus.setVisibility(View.GONE);
        // When an expected answer is supplied, its numeric value becomes the input's content
        // description.
        if (userAnswer != null) {
            //set expected answer as content description
            numericEntryAnswerHolder.userAnswer.setContentDescription(userAnswer.getNumeric());
        }
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView answerImage, int originalAnswerIndex, int numericalAnswerIndex) {
        // Ordered-response rows show a reorder handle instead of any answer-specific image.
        answerImage.setImageResource(R.drawable.icon_reorder);
    }

    @Override
    void renderQuestion(@NonNull QuestionHolder questionHolder) {
        Debug.v();
        // add the question timer (if applicable)
        mQuestionTimerView = questionHolder.questionTimer;

        // Produces descriptions such as "sata4::" followed by the question type for a select-all
        // question with four answers, or "4::" followed by the type without the prefix.
        questionHolder.questionContainer.setContentDescription((mIsSata ? "sata" : "") + String.valueOf(mFlashcardAsset.getAnswers().size()) + "::" + mFlashcardAsset.getQuestionType());
        questionHolder.question.setContentDescription(mFlashcardAsset.getId() + "::" + mFlashcardAsset.getQuestion());

        // Runs again here because updateTimedData may have arrived before this view existed.
        setupTimer();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    void setupHotspotImageView(@NonNull HotSpotHolder hotSpotHolder, @NonNull HotspotAsset hotspotAsset, int fullDisplayWidth) {
        Debug.v();
        // Only a completed single tap returns true, so the image's touch listener places the
        // hotspot on taps but not on scrolls or long presses.
        GestureDetector gesture = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            //set the target any where on the screen
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                Debug.v();
                return true;
            }
        });

        // Handles drags of the hotspot target started by the target's touch listener below; the
        // local state is the target view itself.
        hotSpotHolder.hotspotImage.setOnDragListener((v, event) -> {
            Debug.v();
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Debug.v("drag started");
                    View targetH = (View) event.getLocalState();
                    // Hides the original marker while its drag shadow follows the finger.
                    targetH.setVisibility(View.INVISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DROP:
                    Debug.v("drag drop");
                    // Drop coordinates are relative to the image, the same space as tap
                    // coordinates, so both paths feed setImageHotspot alike.
                    int flasWidth = (int) event.getX();
                    int posHeight = (int) event.getY();
                    // get the target used
                    targetH = (View) event.getLocalState();
                    targetH.setVisibility(View.VISIBLE);
                    setImageHotspot(hotSpotHolder.hotspotTarget, hotspotAsset, fullDisplayWidth, flasWidth, posHeight);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Debug.v("drag ended");
                    targetH = (View) event.getLocalState();
                    // Re-shows the marker even if the drop landed outside the image, so the marker
                    // is never left hidden after a drag.
                    targetH.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        });

        hotSpotHolder.hotspotTarget.setOnTouchListener((view, event) -> {
            Debug.v();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The view's tag is cast to String and used as both the clip label and its text
                // item.
                ClipData.Item item = new ClipData.Item((String)view.getTag());
                String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                ClipData data = new ClipData((String)view.getTag(), mimeTypes, item);
                View.DragShadowBuilder dragshadow = new View.DragShadowBuilder(view);
                // Passes the target view as local state so the image's drag listener can hide and
                // re-show it.
                view.startDrag(data, dragshadow, view, 0);
                return true;
            } else {
                return false;
            }
        });

        hotSpotHolder.hotspotImage.setOnTouchListener((View v, MotionEvent ev) -> {
            // The listener returns true for every event, so the image consumes all touches whether
            // or not a tap was detected.
            final boolean handledHere = gesture.onTouchEvent(ev);
            if (handledHere) {
                Debug.v();
                int flasWidth = (int) ev.getX();
                int posHeight = (int) ev.getY();
                setImageHotspot(hotSpotHolder.hotspotTarget, hotspotAsset, fullDisplayWidth, flasWidth, posHeight);
            }

            return true;
        });

        // load the saved hotspot answer (if re)displaying the current flashcard
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        // Restores a saved answer by converting it back to display pixels with the inverse ratio,
        // e.g. (300, 160) at 1000/2000 becomes (150, 80). setImageHotspot then converts it to
        // asset pixels again and saves it.
        if (flashcardState != null && flashcardState.getRawAnswerData() != null) {
            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();
            float ratio =  (float) fullDisplayWidth/ (float) hotspotAsset.getWidth();
            int imageRelativeX = (int) (hotspotEntry.getX()*ratio);
            int imageRelativeY = (int) (hotspotEntry.getY()*ratio);
            setImageHotspot(hotSpotHolder.hotspotTarget, hotspotAsset, fullDisplayWidth, imageRelativeX, imageRelativeY);
        }
    }

    public void startTimer() {
        Debug.v();
        if (mQuestionTimerView != null) {
            mQuestionTimerView.startTimer();
        }
    }

    public void stopTimer() {
        Debug.v();
        if (mQuestionTimerView != null) {
            mQuestionTimerView.stopTimer();
        }
    }

    @Override
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        super.updateFlashcard(flashcardAsset);
        // Saves the initial order as the answer at once, so submitting without moving any row
        // still records an ordered response.
        if ("Ordered Response".equals(flashcardAsset.getQuestionType())) {
            // save the initial ordered response answer
            // this way if the user doesn't move the order of the answers, then save the default answer order
            OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(flashcardAsset.getAnswers());
            if (flashcardAsset.getFlashcardState() != null) flashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
        }
    }

    @Override
    void updateSubmitButtonState() {
        // Null-checked even though the constructor sets it, in case it is ever cleared.
        if (mSubmitButtonStateCallback != null) {
            mSubmitButtonStateCallback.updateSubmitButtonState();
        }
    }

    public void updateTimedData(boolean timedQuestion, long questionRemainingTimeMillis, long questionTotalTimeMillis) {
        Debug.v("timedQuestion: %b, questionRemainingTimeMillis: %s, questionTotalTimeMillis: %s", timedQuestion, questionRemainingTimeMillis, questionTotalTimeMillis);
        mTimedQuestion = timedQuestion;
        mQuestionTotalTimeMillis = questionTotalTimeMillis;
        mQuestionRemainingTimeMillis = questionRemainingTimeMillis;
        // Applies the new timing at once if the question row has already been bound.
        setupTimer();
    }

}
