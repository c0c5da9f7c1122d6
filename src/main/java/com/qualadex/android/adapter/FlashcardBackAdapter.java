/*
 * Renders the back of a flashcard in a RecyclerView after it has been answered: a
 * correct/incorrect status banner, a row that shows or hides the question, the answers marked
 * against the user's response, and the rationale when there is one. Row layout is index
 * arithmetic. getItemViewType, getItemCount and getAnswersItemOffset all depend on
 * mQuestionCollapsed, so toggleQuestion must flip that flag before it sends its insert or remove
 * notifications. Rationale locking (bLockRationale) and answer statistics
 * (mFlashcardMetaDataAsset) are adapter-wide state read during every bind. updateLockedRationales
 * and startStatsAnimations change that state and then refresh or animate the rows already on
 * screen.
 */
package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.dialog.MnemonicsDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends FlashcardAdapter with rows for the result banner, the toggle and the rationale. It
 * overrides the answer renderers so they show graded results rather than editable input.
 */
public class FlashcardBackAdapter extends FlashcardAdapter {

    /**
     * When true, the rationale row shows a purchase/upgrade overlay and each answer rationale is
     * dimmed under its own overlay. It is set only through updateLockedRationales.
     */
    private boolean bLockRationale;

    /**
     * Holder for view type 1, the banner at adapter position 0. startStatsAnimations looks it up
     * at position 0 and casts it to this type.
     */
    public class QuestionStatusHolder extends RecyclerView.ViewHolder
    {
        View questionStatusHolder;
        TextView questionStatus;
        TextView totalAnswered;
        TextView percentCorrect;

        QuestionStatusHolder(View itemView) {
            super(itemView);
            questionStatusHolder = itemView.findViewById(R.id.question_status_holder);
            questionStatus = itemView.findViewById(R.id.question_status);
            totalAnswered = itemView.findViewById(R.id.total_answered);
            percentCorrect = itemView.findViewById(R.id.percent_correct);
        }
    }

    /**
     * Holder for view type 2, the row that expands or collapses the question. As an inner class it
     * reads the adapter's mContext and calls toggleQuestion directly.
     */
    class ToggleQuestionViewHolder extends RecyclerView.ViewHolder
    {
        View toggleQuestionButton;
        TextView toggleTextView;

        ToggleQuestionViewHolder(View itemView) {
            super(itemView);

            toggleQuestionButton = itemView.findViewById(R.id.toggle_button);
            // Each tap flips mQuestionCollapsed and shifts the rows below the toggle by one
            // position.
            toggleQuestionButton.setOnClickListener(v->{
                toggleQuestion();
            });
            toggleQuestionButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_toggle_question));
            toggleTextView = itemView.findViewById(R.id.toggle_text);
        }
    }

    /**
     * Holder for view type 5, the card-level rationale. Besides the rationale it holds the helper
     * buttons, the associations strip and the lock overlay.
     */
    private class ExplanationHolder extends RecyclerView.ViewHolder {

        ContentSmartView explanation;
        ImageView mnemonicButton;
        ImageView imageButton;
        ImageView scratchpadButton;

        ViewGroup rationaleOverlayLockView;
        TextView rationaleOverlayLockTitleView;
        TextView rationaleOverlayLockMessageView;
        Button rationaleOverlayLockButton;

        AssetAssociationFlexboxLayout associationsHolderView;

        ExplanationHolder(View itemView) {
            super(itemView);
            explanation = itemView.findViewById(R.id.explanation);
            mnemonicButton = itemView.findViewById(R.id.btn_view_mnemonics);
            imageButton = itemView.findViewById(R.id.btn_view_image);
            scratchpadButton = itemView.findViewById(R.id.scratchpad_button);

            // The title, message and button are looked up inside the overlay rather than the whole
            // item, so these IDs only need to be unique within the overlay layout.
            rationaleOverlayLockView = itemView.findViewById(R.id.rationale_overlay_lock);
            rationaleOverlayLockTitleView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_title);
            rationaleOverlayLockMessageView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_message);
            rationaleOverlayLockButton = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_button);

            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }
    }

    /**
     * Starts collapsed, so the question row is absent at first and position 1 is the toggle.
     */
    boolean mQuestionCollapsed = true;
    /**
     * May be null. When present it is mutated by rationale association taps and passed to the
     * show-question analytics event, so both share one property map.
     */
    HashMap<String, String> mAnalyticsProperties;

    /**
     * Null until startStatsAnimations supplies it. After that, every bind of the banner and of the
     * multiple-choice rows draws their final statistics state directly.
     */
    private FlashcardMetaDataAsset mFlashcardMetaDataAsset;

    /**
     * Remembers the most recently bound rationale scratchpad button so updateCategory can
     * re-render it without rebinding the row. It stays null until a rationale row has been bound.
     */
    private View mExplanationScratchpadButton;

    /**
     * The analytics map is kept by reference, not copied.
     */
    public FlashcardBackAdapter(@NonNull Context context, @Nullable HashMap<String, String> analyticsProperties) {
        super(context);
        mAnalyticsProperties = analyticsProperties;
    }

    /**
     * Fills the rationale row from mFlashcardAsset. The mnemonic and image buttons are styled by
     * whether the card was answered correctly. The lock overlay is then shown or hidden from
     * bLockRationale.
     */
    private void bindExplanationView(ExplanationHolder explanationHolder)
    {
        Debug.v();
        explanationHolder.explanation.setContent(mFlashcardAsset, mFlashcardAsset.getRationale());
        explanationHolder.itemView.setContentDescription(mFlashcardAsset.getRationale());
        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        renderMnemonicButton(explanationHolder.mnemonicButton, answeredCorrectly);
        renderImageButton(explanationHolder.imageButton, answeredCorrectly);
        // When an associated asset is tapped, its id is recorded in the shared analytics map under
        // the viewed-in-rationale key. With a null map nothing is recorded.
        explanationHolder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "rationale", mFlashcardAsset.getId(), v -> {
            if (mAnalyticsProperties != null) mAnalyticsProperties.put(mContext.getString(R.string.property_viewed_asset_in_rationale), String.valueOf(v.getAssetId()));
        });

        // The button is stored before rendering so a later updateCategory call targets this same
        // view.
        mExplanationScratchpadButton = explanationHolder.scratchpadButton;
        renderScratchpadButton(mExplanationScratchpadButton);

        // The lock branch fills every overlay text on each bind because holders are recycled
        // between states. The unlocked branch only hides the overlay.
        if(bLockRationale)
        {
            explanationHolder.rationaleOverlayLockView.setVisibility(View.VISIBLE);
            final AppAsset appAsset = App.getInstance(mContext);

            // The title comes from a product variable, falling back to the built-in "explanation
            // locked" string.
            explanationHolder.rationaleOverlayLockTitleView.setText(AssetHelper.loadProductVar(
                    mContext,
                    mContext.getString(R.string.locked_rationale_alert_title),
                    mContext.getString(R.string.explanation_locked))
            );

            // The message and button wording depend on the purchase model. A "Subscription" app
            // with a trial period above zero offers the trial. A subscription without one offers
            // to subscribe. Every other order type gets the unlock wording.
            if ("Subscription".equals(appAsset.getPurchaseOrderTypeName()))
            {
                if (appAsset.getSubscriptionTrialPeriod() > 0)
                {
                    explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.start_free_trial_to_access_explanations));
                    explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.start_trial_now));
                }
                else
                {
                    explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.subscribe_to_access_explanations));
                    explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.subscribe_now));
                }
            }
            else
            {
                explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.upgrade_now_to_access_explanation));
                explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.unlock_now));
            }

            // An optional product-configured body. When it is non-null it replaces whichever
            // message the branch above chose. The button text is left as chosen there.
            String alertBody = AssetHelper.loadProductVar(
                    mContext,
                    mContext.getString(R.string.locked_rationale_alert_body),
                    null);

            if(alertBody != null) explanationHolder.rationaleOverlayLockMessageView.setText(alertBody);

            // Opens the upgrade screen tagged with the locked-rationale source and this card's id.
            explanationHolder.rationaleOverlayLockButton.setOnClickListener(v -> {
                FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_locked_rationale),
                        String.valueOf(mFlashcardAsset.getId()));
            });
        }
        else
        {
            explanationHolder.rationaleOverlayLockView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the correct/incorrect banner and, once statistics exist, swaps its label for the
     * answer totals. Cards with no answers leave the row as inflated.
     */
    private void bindQuestionStatusHolder(QuestionStatusHolder questionStatusHolder)
    {
        Debug.v();
        if(!mFlashcardAsset.getAnswers().isEmpty()) {
            Boolean answeredCorrect;
            // The first bind of a holder caches the graded result in the item's tag, and later
            // binds reuse it instead of grading again. The cached value therefore belongs to the
            // holder, not to the card.
            if (questionStatusHolder.itemView.getTag() == null) {
                answeredCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
                questionStatusHolder.itemView.setTag(answeredCorrect);
            } else {
                answeredCorrect = (Boolean) questionStatusHolder.itemView.getTag();
            }

            Debug.v("Answered correctly: %b", answeredCorrect);

            questionStatusHolder.questionStatusHolder.setBackgroundResource(answeredCorrect ? R.color.accent_four : R.color.accent_two);
            questionStatusHolder.questionStatusHolder.setContentDescription(mContext.getString(answeredCorrect ? R.string.correct : R.string.incorrect));
            questionStatusHolder.questionStatus.setText(answeredCorrect ? R.string.correct : R.string.incorrect);
            questionStatusHolder.questionStatus.setCompoundDrawablesWithIntrinsicBounds(answeredCorrect ? R.drawable.icon_correct : R.drawable.icon_incorrect, 0, 0, 0);
            questionStatusHolder.questionStatus.setTag("tag_question_status");

            // With statistics already loaded, this jumps to the end state of startStatsAnimations.
            // The status label is hidden and the totals are fully visible, so rebinding after the
            // animation does not restart it.
            if (mFlashcardMetaDataAsset != null) {
                setupStatsBanner(questionStatusHolder);
                questionStatusHolder.questionStatus.setAlpha(0.0f);
                questionStatusHolder.totalAnswered.setAlpha(1.0f);
                questionStatusHolder.percentCorrect.setAlpha(1.0f);
            }
        }
    }

    /**
     * Sets the toggle's text and arrow to match mQuestionCollapsed: "view question" with a down
     * arrow when collapsed, "hide question" with an up arrow when expanded.
     */
    private void bindToggleItem(ToggleQuestionViewHolder toggleQuestionViewHolder)
    {
        if(mQuestionCollapsed) toggleViewCollapse(toggleQuestionViewHolder.toggleTextView);
        else toggleViewExpand(toggleQuestionViewHolder.toggleTextView);
    }

    @Override
    int getAnswersItemOffset() {
        // The first answer row follows the banner and the toggle, plus the question row when
        // expanded. Collapsed: 1 + 0 + 1 = 2. Expanded: 1 + 1 + 1 = 3.
        return 1 + (!mQuestionCollapsed ? 1 : 0) + ((hasQuestionStatusView() ? 1 : 0));
    }

    /**
     * The number of rows that toggleQuestion inserts or removes at position 1. Only the question
     * row is involved.
     */
    int getCollapsibleItemCount() {
        return 1;
    }

    @Override
    public int getItemCount() {
        // Adds this class's rows to the superclass count: one for a non-empty rationale, one for
        // the expanded question, one for the banner. Because it reads mQuestionCollapsed, the
        // count changes the moment toggleQuestion flips the flag.
        return      super.getItemCount() +
                (hasExplanationView() ? 1 : 0) +
                (!mQuestionCollapsed ? 1 : 0) +
                (hasQuestionStatusView() ? 1 : 0);
    }

    // View types: 1 = question status, 2 = toggle question, 3 = question, 5 = explanation
    @Override
    public int getItemViewType(int position)
    {
        switch(position)
        {
            case 0 : return 1;
            // Position 1 is the question when expanded and the toggle when collapsed.
            case 1 : return !mQuestionCollapsed ? 3 : 2;
            // When expanded, the toggle is pushed to position 2. When collapsed, position 2 is
            // already the first answer row (offset 2), so the superclass decides.
            case 2 : return mQuestionCollapsed ? super.getItemViewType(position) : 2;
        }
        // The rationale is recognised only at the second-to-last position, and only when the card
        // has rationale text. Every other position is delegated.
        if(position == getItemCount() - 2 && hasExplanationView()) return 5;
        return super.getItemViewType(position);
    }

    boolean hasExplanationView() {
        // A null or empty rationale both count as absent, which removes the row from getItemCount
        // and from the type mapping.
        return !TextUtils.isEmpty(mFlashcardAsset.getRationale());
    }

    boolean hasQuestionStatusView() {
        // The banner row is always counted here, which is why the offset and count formulas
        // include it.
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        // Types 1, 2 and 5 are bound here. All other types, including the question (3) and the
        // answers, go to the superclass, which calls back into the render overrides below.
        switch(getItemViewType(position))
        {
            case 1 : bindQuestionStatusHolder((QuestionStatusHolder)viewHolder); break;
            case 2 : bindToggleItem((ToggleQuestionViewHolder)viewHolder); break;
            case 5 : bindExplanationView((ExplanationHolder)viewHolder); break;
            default : super.onBindViewHolder(viewHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        // Creates holders only for this class's own types. Every other type is inflated by the
        // superclass.
        switch(viewType)
        {
            case 1 : return new QuestionStatusHolder(mLayoutInflater.inflate(R.layout.question_status, viewGroup, false));
            case 2 : return new ToggleQuestionViewHolder(mLayoutInflater.inflate(R.layout.toggle_view_item, viewGroup, false));
            case 5 : return new ExplanationHolder(mLayoutInflater.inflate(R.layout.flashcard_explanation, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder answerHolder)
    {
        Debug.v();

        /** USER'S ANSWER **/

        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        // The user's numerator and denominator are recoloured and disabled so the fraction reads
        // as a result rather than an input.
        answerHolder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        answerHolder.userAnswerStatus.setImageResource(answeredCorrectly ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        answerHolder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));
        int textColor = ContextCompat.getColor(mContext, R.color.text_primary);
        int backgroundColor = answeredCorrectly ? R.color.accent_four : R.color.accent_two;
        answerHolder.userAnswerNumerator.setTextColor(textColor);
        answerHolder.userAnswerNumerator.setBackgroundResource(backgroundColor);
        answerHolder.userAnswerNumerator.setEnabled(false);
        answerHolder.userAnswerDenominator.setTextColor(textColor);
        answerHolder.userAnswerDenominator.setBackgroundResource(backgroundColor);
        answerHolder.userAnswerDenominator.setEnabled(false);


        /** CORRECT ANSWER **/

        if(!answeredCorrectly)
        {
            // The correct fraction is taken from the first answer entry, so a numeric-entry card
            // is expected to have at least one answer.
            answerHolder.correctAnswerHolder.setVisibility(View.VISIBLE);
            answerHolder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            answerHolder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);
            AnswerNumericEntry fraction = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
            answerHolder.correctAnswerNumerator.setText(fraction.getNumerator());
            answerHolder.correctAnswerDenominator.setText(fraction.getDenominator());
        }
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder answerHolder, @NonNull AnswerAsset answerAsset, int answersOffset, int answersItemCount)
    {
        Debug.v();

        // An activated item with its hide view removed is the revealed state for every choice,
        // whichever branch follows.
        answerHolder.itemView.setActivated(true);
        answerHolder.answerHideView.setVisibility(View.GONE);

        // Three cases. The right answer is marked correct even when the user did not pick it. A
        // wrong choice the user picked is marked incorrect. Any other choice is left unselected.
        // mIsSata picks checkbox rather than radio backgrounds.
        if(answerAsset.getCorrect())
        {
            answerHolder.answerStatusView.setImageState(new int[] { R.attr.state_correct }, true);
            answerHolder.answerStatusHolder.setContentDescription("Correct");
            answerHolder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_correct : R.drawable.bg_radio_correct);
            answerHolder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            setAnswerStatusTag(answerHolder.answerStatusView, answersOffset, answersItemCount, "correct");
        }

        else if(answerAsset.isSelected())
        {
            answerHolder.answerStatusView.setImageState(new int[] { R.attr.state_incorrect }, true);
            answerHolder.answerStatusHolder.setContentDescription("Incorrect");
            answerHolder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_incorrect : R.drawable.bg_radio_incorrect);
            answerHolder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            setAnswerStatusTag(answerHolder.answerStatusView, answersOffset, answersItemCount, "incorrect");
        }

        else
        {
            // Unselected choices get no status tag, unlike the two branches above.
            answerHolder.answerStatusView.setSelected(false);
            answerHolder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_unselected : R.drawable.bg_radio_unselected);
        }

        // With statistics loaded, the percentage bar is drawn at full width and fully opaque, the
        // end state of the grow and fade animations.
        if (mFlashcardMetaDataAsset != null) {
            setupAnswerStat(answerHolder, answerAsset);
            answerHolder.answerCompareStatHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            answerHolder.answerCompareStatView.setAlpha(1.0f);
        }

        // don't have an answer rationale
        if(TextUtils.isEmpty(answerAsset.getRawRationale())) return;

        // Locked rationales stay visible at half opacity under an overlay. Unlocked ones render at
        // full opacity. Both properties are set each time because holders are recycled.
        if(bLockRationale)
        {
            answerHolder.answerRationaleView.setTextAlpha(0.5f);
            answerHolder.answerRationaleViewOverlay.setVisibility(View.VISIBLE);
        }
        else
        {
            answerHolder.answerRationaleView.setTextAlpha(1.0f);
            answerHolder.answerRationaleViewOverlay.setVisibility(View.GONE);
        }

        // The holder is revealed only after its content is set. Answers without rationale text
        // returned earlier and never reach this point.
        answerHolder.answerRationaleView.setContent(answerAsset, answerAsset.getRawRationale());

        answerHolder.answerRationaleHolder.setVisibility(View.VISIBLE);
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder answerHolder, AnswerNumericEntry answer)
    {
        Debug.v();

        /** USER'S ANSWER **/

        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        // Same treatment as the fraction answer: the user's value is tinted by correctness and
        // disabled.
        answerHolder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        answerHolder.userAnswerStatus.setImageResource(answeredCorrectly ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        answerHolder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));
        answerHolder.userAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
        answerHolder.userAnswer.setBackgroundResource(answeredCorrectly ? R.color.accent_four : R.color.accent_two);
        answerHolder.userAnswer.setEnabled(false);


        /** CORRECT ANSWER **/

        if(!answeredCorrectly)
        {
            answerHolder.correctAnswerHolder.setVisibility(View.VISIBLE);
            answerHolder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            answerHolder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);
            // The correct-answer holder is revealed even when answer is null; only its value and
            // unit are then left unset.
            if (answer != null) {
                answerHolder.correctAnswer.setText(answer.getNumeric());
                answerHolder.correctAnswerUnit.setText(answer.getUnit());
            }
        }
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int position, int answersOffset)
    {
        // Converts the adapter position to an index into the answer list. With offset 2, position
        // 4 maps to answer 2, which is marked correct only if its correct order is also 2.
        int answerPosition = position - answersOffset;
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(answerPosition);
        int imageRes = answerAsset.getCorrectOrder() == answerPosition ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect;
        answerStatusView.setImageResource(imageRes);
        // The drawable id is stored as the tag so the result can be read back from the view.
        answerStatusView.setTag(imageRes);
    }

    @Override
    void renderQuestion(@NonNull QuestionHolder questionHolder)
    {
        Debug.v();
        // Only the content description is set here. The question's visible content is left to the
        // superclass.
        questionHolder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
    }

    @Override
    void setupHotspotImageView(@NonNull HotSpotHolder hotSpotHolder, @NonNull HotspotAsset hotspotAsset, int imageHolderWidth)
    {
        Debug.v();
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        // Without a saved state no target is drawn at all.
        if(flashcardState != null)
        {
            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();
            Debug.v("hotspot: %s", hotspotEntry);
            boolean correct = hotspotEntry.isAnsweredCorrectly(hotspotAsset);
            Debug.v("correct: %b", correct);
            // Pixel size of the target icon. Half of it is subtracted from each coordinate so the
            // icon is centred on the point rather than placed with its top-left corner there.
            int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);
            // Adjust the hotspot location to the displayed image scale.
            float scale = ((float) imageHolderWidth) / hotspotAsset.getWidth();
            Debug.v("Scale: %s", scale);

            hotSpotHolder.hotspotTarget.setVisibility(View.VISIBLE);
            // Example: holder width 540 and image width 1080 give a scale of 0.5. A tap at (400,
            // 300) maps to (200, 150), and with a 48 px target the icon's corner goes to (176,
            // 126).
            hotSpotHolder.hotspotTarget.setX((int)(hotspotEntry.getX() * scale) - (targetSize / 2));
            hotSpotHolder.hotspotTarget.setY((int)(hotspotEntry.getY() * scale) - (targetSize / 2));
            hotSpotHolder.hotspotTarget.setImageResource(correct ? R.drawable.ic_target_correct : R.drawable.ic_target_incorrect);
            hotSpotHolder.hotspotTarget.setContentDescription(
                    String.valueOf(hotspotEntry.getX() * scale) + "," +
                    String.valueOf(hotspotEntry.getY() * scale));

            if(!correct)
            {
                // Position the hotspot correct answer overlay
                hotSpotHolder.hotspotTargetCorrect.setVisibility(View.VISIBLE);
                // The correct target is centred on the middle of the hotspot rectangle. With x1 =
                // 100 and x2 = 300 the middle is 200, which at scale 0.5 and a 48 px target gives
                // x = 76.
                hotSpotHolder.hotspotTargetCorrect.setX(((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2)) * scale) - (targetSize / 2));
                hotSpotHolder.hotspotTargetCorrect.setY(((hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2)) * scale) - (targetSize / 2));
                hotSpotHolder.hotspotTargetCorrect.setContentDescription(
                        String.valueOf((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2)) * scale) + "," +
                        String.valueOf((hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2)) * scale));
            }
        }
    }

    /**
     * Shows the picture button when images are not disabled by a product variable and the card has
     * images or image-typed attachments. Its background tracks correctness.
     */
    private void renderImageButton(@NonNull ImageView imageButton, boolean answeredCorrectly)
    {
        Debug.v();
        boolean disableImages = AssetHelper.loadProductVar(mContext,
                mContext.getString(R.string.flashcards_disable_image_ids), false);
        Debug.v("disableImages: %s", disableImages);
        if(!disableImages)
        {
            // Card images and image attachments are merged into one list, so the dialog receives
            // both.
            ArrayList images = new ArrayList<>();
            images.addAll(mFlashcardAsset.getImages());
            for(AttachmentAsset attachmentAsset : mFlashcardAsset.getAttachments())
            {
                if(MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType()))
                {
                    images.add(attachmentAsset);
                }
            }
            // Visibility is only ever set to visible here.
            if(images.size() > 0)
            {
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setBackgroundResource(answeredCorrectly ? R.drawable.btn_icon_pic_correct : R.drawable.btn_icon_pic_incorrect);
                imageButton.setOnClickListener((View v) ->
                {
                    Debug.v("View image");
                    // The cast requires mContext to be a FragmentActivity, because the dialog is
                    // shown through its support fragment manager.
                    ImagesDialogFragment.newInstance(images).show(((FragmentActivity) mContext)
                            .getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                });
            }
        }
    }

    /**
     * Shows the mnemonic button when a product variable does not hide it and the card has
     * mnemonics. A tap opens them in a dialog.
     */
    private void renderMnemonicButton(@NonNull ImageView mnemonicButton, boolean answeredCorrectly)
    {
        Debug.v();
        boolean hideMnemonics = AssetHelper.loadProductVar(mContext,
                mContext.getString(R.string.practice_questions_rationale_mnemonic_button_hide), false);
        ArrayList mnemonics = mFlashcardAsset.getMnemonics();
        // The list captured here is the one the dialog later receives.
        if(!hideMnemonics && mnemonics.size() > 0)
        {
            mnemonicButton.setVisibility(View.VISIBLE);
            mnemonicButton.setBackgroundResource(answeredCorrectly ? R.drawable.btn_icon_mnemonic_correct : R.drawable.btn_icon_mnemonic_incorrect);
            mnemonicButton.setOnClickListener((View v) ->
            {
                Debug.v("View mnemonics");
                MnemonicsDialogFragment.newInstance(mnemonics).show(((FragmentActivity) mContext)
                        .getSupportFragmentManager(), MnemonicsDialogFragment.class.getSimpleName());
            });
        }
    }

    /**
     * Looks up this answer's percentage by answer id, using 0 when no statistic matches. It then
     * replaces the status icon with the percentage text.
     */
    private void setupAnswerStat(@NonNull MultipleChoiceAnswerHolder answerHolder, @NonNull AnswerAsset answerAsset) {
        int percentage = 0;
        for (FlashcardMetaDataAsset.AnswerStat stat : mFlashcardMetaDataAsset.answer_stats) {
            if (stat.answer_id == answerAsset.getId()) {
                percentage = stat.percentage;
                break;
            }
        }

        answerHolder.answerStatusView.setVisibility(View.GONE);
        answerHolder.answerCompareStatHolder.setVisibility(View.VISIBLE);
        answerHolder.answerCompareStatView.setText(mContext.getString(R.string.value_percent, percentage));
    }

    /**
     * Fills the banner with the localized answer count and the rounded percentage answered
     * correctly.
     */
    private void setupStatsBanner(@NonNull QuestionStatusHolder holder) {
        holder.totalAnswered.setText(
                mContext.getString(R.string.answered_x_times,
                        NumberFormat.getNumberInstance().format(mFlashcardMetaDataAsset.num_answered)));
        int percentCorrect = 0;
        // The zero guard avoids division by zero for an unanswered card, which shows 0%. Example:
        // 7 correct out of 9 gives 77.8, rounded to 78.
        if (mFlashcardMetaDataAsset.num_answered > 0) {
            percentCorrect = Math.round(((100f * mFlashcardMetaDataAsset.num_answered_correctly) / mFlashcardMetaDataAsset.num_answered));
        }
        holder.percentCorrect.setText(
                mContext.getString(R.string.x_percent_correct,
                        percentCorrect));
    }

    /**
     * The order matters. The flag is flipped first, so the getItemViewType and getItemCount calls
     * triggered by the notifications below already see the new layout.
     */
    private void toggleQuestion()
    {
        Debug.v();
        mQuestionCollapsed = !mQuestionCollapsed;

        int collapsibleItemCount = getCollapsibleItemCount();
        if(mQuestionCollapsed)
        {
            Debug.v("Removing question and status");
            // Collapsing removes the question row at position 1, which moves the toggle from 2
            // back to 1.
            notifyItemRangeRemoved(1, collapsibleItemCount);
        }
        else
        {
            Debug.v("Inserting question and status");
            // Expanding inserts the question at position 1, which moves the toggle to 2. Only
            // expanding is reported to analytics.
            notifyItemRangeInserted(1, collapsibleItemCount);

            Analytics.getInstance().trackEvent(R.string.event_tapped_show_question, mAnalyticsProperties);
        }
        // Rebinds the toggle at its new position so its text and arrow flip: position 1 after
        // collapsing, position 2 after expanding.
        notifyItemChanged((mQuestionCollapsed ? 0 : collapsibleItemCount) + 1);
    }

    private void toggleViewCollapse(@NonNull TextView toggleText)
    {
        toggleText.setText(mContext.getString(R.string.view_question));
        toggleText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_arrow_drop_down,0);
    }

    private void toggleViewExpand(@NonNull TextView toggleText)
    {
        toggleText.setText(mContext.getString(R.string.hide_question));
        toggleText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_arrow_drop_up,0);
    }

    @Override
    public void updateCategory(@NonNull CategoryAsset categoryAsset)
    {
        super.updateCategory(categoryAsset);
        // The rationale scratchpad button is re-rendered for the new category because it lives
        // outside the superclass's own rebinding.
        renderScratchpadButton(mExplanationScratchpadButton);
    }

    /**
     * Sets up the answer stat of the given adapter; called when an answer's stat animation starts.
     *
     * @param answerHolder The view holder for the answer animation.
     * @param answerAsset The answer to be animated.
     */
    static void setupAnswerStatOnAnimationStart(FlashcardBackAdapter viewHolder, MultipleChoiceAnswerHolder answerHolder, AnswerAsset answerAsset) {
        // The static method simply forwards to the private instance method on the adapter it is
        // given.
        viewHolder.setupAnswerStat(answerHolder, answerAsset);
    }

    /**
     * Toggles the question of the given adapter.
     */
    static void onToggleQuestionClicked(FlashcardBackAdapter viewHolder) {
        // Same effect as tapping the toggle row.
        viewHolder.toggleQuestion();
    }

    /**
     * Stores the statistics and animates the rows currently on screen in three steps. First the
     * banner's status label fades out and the answer status icons start. Next every answer's
     * percentage bar grows. Last the percentages and banner totals fade in. Rows bound later read
     * the stored statistics and skip straight to the end state.
     */
    public void startStatsAnimations(@NonNull RecyclerView recyclerView, @NonNull FlashcardMetaDataAsset metaDataAsset) {
        // Stored first, so any bind that happens while the animation runs already draws final
        // values.
        mFlashcardMetaDataAsset = metaDataAsset;

        Resources resources = recyclerView.getResources();
        long componentDuration = resources.getInteger(R.integer.answer_status_animation_component_duration);

        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        AnimatorSet statsSequence = new AnimatorSet();
        AnimatorSet answerBarsGrow = new AnimatorSet();
        AnimatorSet statsFadeIn = new AnimatorSet();

        // The duration set on each AnimatorSet is applied to all its children, so every bar and
        // fade in a phase takes the same time.
        answerBarsGrow.setDuration(componentDuration);
        statsFadeIn.setDuration(componentDuration);

        // Collected here and started together when the banner fade begins.
        ArrayList<AnimatedVectorDrawable> vectorDrawables = new ArrayList<>();

        int answersOffset = getAnswersItemOffset();
        int answersItemCount = getAnswersItemCount();
        for (int pos = 0; pos < answersItemCount; pos++) {
            // Only answers with a holder at this adapter position are animated. Positions without
            // one yield no holder and are skipped.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos + answersOffset);
            if (viewHolder instanceof MultipleChoiceAnswerHolder) {
                final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(pos);
                final MultipleChoiceAnswerHolder answerHolder = (MultipleChoiceAnswerHolder) viewHolder;
                // The status image is expected to be a StateListDrawable. Its current state
                // drawable is animated only if it is an AnimatedVectorDrawable.
                StateListDrawable answerStatusDrawable = (StateListDrawable)answerHolder.answerStatusView.getDrawable();
                Drawable vectorDrawable = answerStatusDrawable.getCurrent();
                if (vectorDrawable instanceof AnimatedVectorDrawable) {
                    vectorDrawables.add((AnimatedVectorDrawable) vectorDrawable);
                }
                // The bar grows from its current width to its parent's width.
                ValueAnimator animator = ValueAnimator.ofInt(answerHolder.answerCompareStatHolder.getWidth(), ((View)answerHolder.answerCompareStatHolder.getParent()).getWidth());
                // At the start of its growth each bar switches from the status icon to the
                // percentage text through setupAnswerStat.
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setupAnswerStatOnAnimationStart(FlashcardBackAdapter.this, answerHolder, answerAsset);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                // Each animation frame writes the new width into the layout params and requests a
                // layout so the change is drawn.
                animator.addUpdateListener(animation -> {
                    answerHolder.answerCompareStatHolder.getLayoutParams().width = (int) animator.getAnimatedValue();
                    answerHolder.answerCompareStatHolder.requestLayout();
                });
                // Play calls with no ordering run together, so all bars grow at once and all fades
                // in statsFadeIn run at once.
                answerBarsGrow.play(animator);
                statsFadeIn.play(ObjectAnimator.ofFloat(answerHolder.answerCompareStatView, "alpha", 1.0f));
            }
        }

        // Position 0 always has view type 1, so the cast holds whenever a holder exists there.
        // When the banner is off screen it is null and this phase is skipped.
        QuestionStatusHolder questionStatusHolder = (QuestionStatusHolder)recyclerView.findViewHolderForAdapterPosition(0);
        if (questionStatusHolder != null) {
            setupStatsBanner(questionStatusHolder);
            // The status label fades to transparent. Its start also starts the collected icon
            // animations, unless one is already running.
            ObjectAnimator animator = ObjectAnimator.ofFloat(questionStatusHolder.questionStatus, "alpha", 0.0f);
            animator.setDuration(componentDuration);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    for (AnimatedVectorDrawable vectorDrawable : vectorDrawables) {
                        if (!vectorDrawable.isRunning()) {
                            vectorDrawable.start();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {}

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            // Added before the other phases so playSequentially runs it first.
            animatorArrayList.add(animator);
            statsFadeIn.play(ObjectAnimator.ofFloat(questionStatusHolder.totalAnswered, "alpha", 1.0f));
            statsFadeIn.play(ObjectAnimator.ofFloat(questionStatusHolder.percentCorrect, "alpha", 1.0f));
        }
        animatorArrayList.add(answerBarsGrow);
        animatorArrayList.add(statsFadeIn);
        // The phases run one after another in list order. When the banner holder is missing, the
        // bars grow immediately.
        statsSequence.playSequentially(animatorArrayList);
        statsSequence.start();
    }

    /**
     * Changes the lock state and rebinds every row, so both the rationale overlay and each
     * answer's rationale overlay reflect it.
     */
    public void updateLockedRationales(boolean bLock)
    {
        bLockRationale = bLock;
        notifyDataSetChanged();
    }
}
