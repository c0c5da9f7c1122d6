/*
 * Builds the RecyclerView rows for one flashcard: a question row at position 0, one answer row per
 * answer (or one per blank-text row, or a single hotspot row), and a footer at the last position.
 * The question type string on the current FlashcardAsset picks both the answer holder that is
 * inflated and the setup routine that binds it, so those two switches must stay in step.
 * updateFlashcard and updateCategory replace the shared card and category state and redraw. The
 * empty package-private render and set hooks are left for subclasses to override. Answer input
 * from the holders is written into the card's flashcard state, and then updateSubmitButtonState is
 * called.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.qualadex.android.dialog.CaseDialogFragment;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.AnswerButtonType;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.QuestionTimer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Abstract class that can be extended to support different question
 * types and the UI that displays.
 */
public abstract class FlashcardAdapter  extends BaseRecyclerViewAdapter {

    /**
     * Row view types. getItemViewType only returns TYPE_QUESTION, TYPE_ANSWER and TYPE_FOOTER, and
     * onCreateViewHolder only builds holders for those three.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_QUESTION_STATUS = 1;
    public static final int TYPE_TOGGLE_QUESTION = 2;
    public static final int TYPE_QUESTION = 3;
    public static final int TYPE_ANSWER = 4;
    public static final int TYPE_EXPLANATION = 5;
    public static final int TYPE_DISCUSSION_ITEM = 6;
    public static final int TYPE_FOOTER = 7;

    Context mContext;
    /**
     * Starts as a fresh FlashcardAsset rather than null. updateFlashcard replaces it, and every
     * bind reads the question type and answers from it.
     */
    FlashcardAsset mFlashcardAsset = new FlashcardAsset();
    LayoutInflater mLayoutInflater;
    /**
     * Computed in updateFlashcard. It switches the answer icons from radio to checkbox styles and
     * shows the select-all-that-apply hint on the question row.
     */
    boolean mIsSata; // single correct answer or multiple correct answers
    /**
     * Replaced by updateCategory. It is only read to decide whether the scratchpad button is
     * shown.
     */
    private CategoryAsset mCategoryAsset = new CategoryAsset();
    private boolean mUsesMultipleChoiceLetters;
    /**
     * The scratchpad view of the most recently bound question row, kept so updateCategory can
     * re-render it after binding. It is null until a question row has been bound.
     */
    private View mScratchPadButton;

    FlashcardAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Read once, at construction. When true, setMultipleChoiceStates uses the lettered icon
        // sets, whose resource names include the answer index, instead of the plain radio and
        // checkbox sets.
        mUsesMultipleChoiceLetters = AssetHelper.loadProductVar(mContext, context.getString(R.string.uses_answer_choice_letters), false);
    }

    /**
     * Renders the answers section of the flashcard.
     */
    private RecyclerView.ViewHolder createAnswerViewHolder(@NonNull ViewGroup parent) {
        // The holder class chosen here must match the cast in setupAnswerViewHolder for the same
        // question type. Unknown types fall to the multiple-choice holder. The instanceof flag
        // passed to the numeric holders decides whether their user fields get a text watcher, so
        // only the front adapter collects typed answers.
        RecyclerView.ViewHolder viewHolder;

        switch (mFlashcardAsset.getQuestionType()) {
            case "Fractional Numeric Entry":
                viewHolder = new FractionNumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_fraction_entry, parent, false), (this instanceof FlashcardFrontAdapter));
                break;
            case "Numeric Entry":
                viewHolder = new NumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_numeric_entry, parent, false), (this instanceof FlashcardFrontAdapter));
                break;
            case "Blank Text Completion":
                // The blank-text holder inflates one cell per column at creation.
                // setupBlankTextCompletionAnswers later reads cell i for each i below the column
                // count.
                viewHolder = new BlankTextCompletionAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_row, parent, false), mFlashcardAsset.getBlankTextColumns());
                break;
            case "Ordered Response":
                viewHolder = new OrderedResponseAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_ordered_response_answer_row, parent, false));
                break;
            case "Hotspot":
                viewHolder = new HotSpotHolder(mLayoutInflater.inflate(R.layout.flashcard_hotspot_answer, parent, false));
                break;
            case "Single Correct SATA":
            case "Multiple Choice":
            default:
                viewHolder = new MultipleChoiceAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_multiple_choice_answer_row, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * A StateListDrawable uses the first entry whose states all match, so the order here is the
     * priority order. Correct and incorrect win over any selection state, selected-and-focused or
     * selected-and-pressed win over plain focus or press, and the empty-state "_hidden" entry is
     * the catch-all, so it must stay last. Entries whose image resource is not found are skipped
     * by setupState.
     */
    private void createButtonStates(@NonNull StateListDrawable states, @NonNull String key, @Nullable String index) {
        Debug.v(key);
        setupState(states, key, index, "_correct", false, new int[] {R.attr.state_correct} );
        setupState(states, key, index, "_incorrect", false, new int[] {R.attr.state_incorrect} );
        setupState(states, key, index, "_selected", true, new int[] {android.R.attr.state_selected, android.R.attr.state_focused} );
        setupState(states, key, index, "_selected", true, new int[] {android.R.attr.state_selected, android.R.attr.state_pressed} );
        setupState(states, key, index, "_unselected", true, new int[] {android.R.attr.state_focused} );
        setupState(states, key, index, "_unselected", true, new int[] {android.R.attr.state_pressed} );
        setupState(states, key, index, "_selected", false, new int[] {android.R.attr.state_selected} );
        setupState(states, key, index, "_unselected", false, new int[] {android.R.attr.state_activated} );
        setupState(states, key, index, "_hidden", false, new int[] { } );
    }

    /**
     * Static click handler for a blank-text cell. It marks exactly one answer in the cell's row as
     * selected, redraws the row, and refreshes the submit button.
     */
    public static void onBlankTextAnswerClick(FlashcardAdapter adapter, ViewGroup cellHolderView, int offsetPosition, final int columnCount, final int adapterPosition, BlankTextCompletionAnswerHolder holder, View view) {
        // Get tag (the index of the cell position among mFlashcardAsset's answers) assigned during bindViewHolder and set.
        // Only one cell per row can be selected at a time. Disable all but the one that was selected.

        int selectedIndex = (int) cellHolderView.getTag();

        // The row's answers sit contiguously in the answer list. For example, row 2 with 3 columns
        // starts at 6 and covers answers 6, 7 and 8, so a clicked tag of 7 selects answer 7 and
        // clears 6 and 8.
        int firstAnswerIndexInRow = offsetPosition * columnCount;

        for (int j = firstAnswerIndexInRow; j < (firstAnswerIndexInRow + columnCount); j++) {
            // Assumes the answer list holds a full row of columnCount answers for this row. A
            // short list makes get throw IndexOutOfBoundsException.
            AnswerAsset currentCell = adapter.mFlashcardAsset.getAnswers().get(j);
            currentCell.setSelected(selectedIndex == j);
        }

        adapter.notifyItemChanged(adapterPosition, holder.itemView.getHeight()); // Need height to animate height change

        // Selection changed, so the subclass hook can re-evaluate whether the answer is
        // submittable.
        adapter.updateSubmitButtonState();
    }

    /**
     * Resets the holder before filling it because the question row can be recycled. Only audio and
     * video attachments produce a row, and the holder becomes visible only when at least one row
     * was added.
     */
    private void renderAttachments(@NonNull ViewGroup attachmentHolderView) {
        Debug.v();
        attachmentHolderView.setVisibility(View.GONE);
        attachmentHolderView.removeAllViews();

        // When this product variable is true, nothing is added and the holder stays GONE.
        boolean disableAttachments = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_attachment_ids), false);
        Debug.v("disableAttachments: %s", disableAttachments);

        if (disableAttachments == false) {
            ArrayList<AttachmentAsset> attachments = mFlashcardAsset.getAttachments();

            for (AttachmentAsset attachment : attachments) {
                // Both values stay 0 for any media type that is neither audio nor video, and the
                // check below then skips that attachment.
                int iconRes = 0;
                int descriptionRes = 0;
                String mediaType = attachment.getContentContentType();

                if (MediaHelper.isMediaTypeAudio(mediaType)) {
                    iconRes = R.drawable.icon_play;
                    descriptionRes = R.string.listen_to_audio_clip;
                } else if (MediaHelper.isMediaTypeVideo(mediaType)) {
                    iconRes = R.drawable.icon_play_video;
                    descriptionRes = R.string.watch_video_clip;
                }

                if (iconRes != 0 && descriptionRes != 0) {
                    // Captured by the click listener below, so each row opens its own attachment.
                    AttachmentAsset currentAttachment = attachment;

                    View attachmentView = mLayoutInflater.inflate(R.layout.attachment, attachmentHolderView, false);
                    attachmentHolderView.addView(attachmentView);

                    View attachmentClickHolder = attachmentView.findViewById(R.id.attachment_clickable);
                    attachmentClickHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click on an attachment with a null URL does nothing.
                            if (currentAttachment.getUrl() != null) {
                                MediaHelper.startMediaAttachments(mContext, currentAttachment, null);
                            }
                        }
                    });

                    String imagePreviewUrl = Utils.getImagePreviewUrl(mContext, currentAttachment, 1);
                    // The thumbnail is loaded only when a preview URL exists. Otherwise the image
                    // view keeps whatever the layout gives it.
                    if (!TextUtils.isEmpty(imagePreviewUrl)) {
                        ImageView attachmentImage = attachmentView.findViewById(R.id.attachment_thumb);
                        Picasso.get().load(imagePreviewUrl).into(attachmentImage);
                    }

                    ImageView attachmentPlayIcon = attachmentView.findViewById(R.id.attachment_play);
                    TextView attachmentText = attachmentView.findViewById(R.id.attachment_description);

                    attachmentPlayIcon.setImageResource(iconRes);
                    attachmentText.setText(mContext.getString(descriptionRes));
                }
            }
        }

        if(attachmentHolderView.getChildCount() > 0){
            attachmentHolderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the case button only when the card has a case. The layout's button text is replaced
     * only by non-empty case text. This method never hides the button.
     */
    private void renderCaseButton(Button caseButton) {
        Debug.v();

        CaseAsset caseAsset = mFlashcardAsset.getCase();

        Debug.v("caseAsset: %s", caseAsset);

        if (caseAsset != null) {
            if (!TextUtils.isEmpty(caseAsset.getButtonText())) {
                caseButton.setText(caseAsset.getButtonText());
            }

            caseButton.setVisibility(View.VISIBLE);
            caseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click casts mContext to FragmentActivity, so the adapter must have been
                    // built with one. The flashcard id is passed as a string.
                    CaseDialogFragment.newInstance(caseAsset, String.valueOf(mFlashcardAsset.getId())).show(((FragmentActivity) mContext).getSupportFragmentManager(), CaseDialogFragment.class.getSimpleName());
                }
            });
        }
    }

    private void renderExhibitButton(Button exhibitButton) {
        Debug.v();

        // This product flag chooses the source list. When false, the card's exhibits are used.
        // When true, its exhibit topics are used and the button takes the card's exhibit button
        // text.
        boolean disableExhibitIds = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_exhibit_ids), false);
        Debug.v("disableExhibitIds: %b", disableExhibitIds);

        final ArrayList<BaseAsset> assets = new ArrayList<>();

        if (!disableExhibitIds) {
            assets.addAll(mFlashcardAsset.getExhibits());
        } else {
            assets.addAll(mFlashcardAsset.getExhibitTopics());
            exhibitButton.setText(mFlashcardAsset.getExhibitButtonText());
        }

        Debug.v("exhibits: %s", assets);

        // The button is shown only for a non-empty list, and the list is captured by the click
        // listener for showExhibit.
        if (assets.size() > 0) {
            exhibitButton.setVisibility(View.VISIBLE);
            exhibitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExhibit(assets);
                }
            });
        }
    }

    /**
     * Builds a new icon StateListDrawable for one answer row on every bind. Radio is the default.
     * mIsSata switches to checkbox, and the letters product setting switches to the abcd variants,
     * which add "_" plus the answer index to each name. For example, with letters on, SATA and
     * index 2, the correct-state image is icon_abcd_checkbox_2_correct.
     */
    private void setMultipleChoiceStates(@NonNull final ImageView answerStatusView, final int answerIndex) {
        Debug.v();

        StateListDrawable checkStates = new StateListDrawable();
        String type;

        // Start from radio (plain or lettered) and override to checkbox only when multiple answers
        // may be chosen.
        AnswerButtonType answerButtonType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_RADIO : AnswerButtonType.TYPE_RADIO;
        if (mIsSata) {
            answerButtonType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_CHECKBOX : AnswerButtonType.TYPE_CHECKBOX;
        }

        switch (answerButtonType) {
            case TYPE_CHECKBOX:
                type = "checkbox";
                createButtonStates(checkStates, type, null);
                break;
            case TYPE_ABCD_RADIO:
                type = "abcd_radio";
                createButtonStates(checkStates, type, "_" + answerIndex);
                break;
            case TYPE_ABCD_CHECKBOX:
                type = "abcd_checkbox";
                createButtonStates(checkStates, type, "_" + answerIndex);
                break;
            case TYPE_RADIO:
            default:
                type = "radio";
                createButtonStates(checkStates, type, null);
                break;
        }

        answerStatusView.setImageDrawable(checkStates);
    }

    /**
     * Each cast relies on createAnswerViewHolder having built the matching holder for the same
     * question type. If the type changed between creating and binding a holder, the cast would
     * throw ClassCastException.
     */
    private void setupAnswerViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position, int positionOffset) {
        switch (mFlashcardAsset.getQuestionType()) {
            case "Fractional Numeric Entry":
                setupFractionNumericEntryAnswer((FractionNumericEntryAnswerHolder) viewHolder);
                break;
            case "Numeric Entry":
                setupNumericEntryAnswer((NumericEntryAnswerHolder) viewHolder);
                break;
            case "Blank Text Completion":
                setupBlankTextCompletionAnswers((BlankTextCompletionAnswerHolder) viewHolder, position, positionOffset, (this instanceof FlashcardFrontAdapter));
                break;
            case "Ordered Response":
                setupOrderedResponseAnswers((OrderedResponseAnswerHolder) viewHolder, position, positionOffset);
                break;
            case "Hotspot":
                setupHotSpotAnswer((HotSpotHolder) viewHolder);
                break;
            case "Single Correct SATA":
            case "Multiple Choice":
            default:
                setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) viewHolder, position, positionOffset);
                break;
        }
    }

    private void setupBlankTextCompletionAnswers(@NonNull BlankTextCompletionAnswerHolder viewHolder, int position, int positionOffset, boolean selectable) {
        Debug.v("Position %s; Selectable: %s", position, (selectable ? "true" : "false"));

        // Row index within the answer rows. With the single question row before the answers,
        // position 1 is row 0.
        final int offsetPosition = position - positionOffset;
        final int adapterPosition = position;

        final int columnCount = mFlashcardAsset.getBlankTextColumns();
        ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();

        StringBuilder indexes = new StringBuilder();

        // Runs offsetPosition + 1 times, so row 0 gets "i", row 1 gets "ii" and row 2 gets "iii"
        // for the header string.
        for (int i = 0; i <= offsetPosition; i++) {
            indexes.append("i");
        }

        String description = mContext.getString(R.string.blank_text_completion_header, indexes.toString());
        viewHolder.rowDescription.setText(description);
        viewHolder.answerChoiceHolder.setContentDescription("Answer Row: " + offsetPosition);
        // A weight sum equal to the column count lets the inflated cells share the row width,
        // presumably one weight each.
        viewHolder.answerChoiceHolder.setWeightSum(columnCount);

        for (int i = 0; i < columnCount; i++) {
            int answerIndex = offsetPosition * columnCount + i; // Need to know Index in mFlashcardAsset Answers. Will get set to tag so knows which index selected when clicked.
            AnswerAsset currentCell = answers.get(answerIndex);

            boolean isSelected = currentCell.isSelected();

            // Relies on the layout built by BlankTextCompletionAnswerHolder: child i of the row is
            // a cell holder whose first child is a ContentSmartView.
            ViewGroup cellHolderView = (ViewGroup) viewHolder.answerChoiceHolder.getChildAt(i);
            ContentSmartView cellView = (ContentSmartView) cellHolderView.getChildAt(0);

            // Background, selection, font and color are reset on every bind because recycled cells
            // keep their previous look.
            cellHolderView.setBackgroundResource(R.drawable.btn_blank_text_completion);
            cellHolderView.setSelected(isSelected);

            cellView.setTextTypeFace(isSelected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            cellView.setTextColor(ContextCompat.getColor(mContext, (isSelected? R.color.text_primary : R.color.text_tertiary)));
            cellView.setClickable(false);

            if (selectable) {
                // Set tag to the index in mFlashcardAsset Answers. Only need during this pass.
                cellHolderView.setTag(answerIndex);
                cellHolderView.setOnClickListener(view -> onBlankTextAnswerClick(this, cellHolderView, offsetPosition, columnCount, adapterPosition, viewHolder, view));
            } else {
                // Read-only mode disables the cell and sets no tag or listener. Correct answers
                // are then highlighted whether or not they were chosen, and a chosen wrong answer
                // gets the incorrect background.
                cellHolderView.setEnabled(false);

                if (currentCell.getCorrect()) {
                    cellHolderView.setBackgroundResource(R.drawable.btn_blank_text_completion_correct);
                    cellView.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                } else if (isSelected) {
                    cellHolderView.setBackgroundResource(R.drawable.btn_blank_text_completion_incorrect);
                    // Text color is tertiary so shouldn't need to change.
                }
            }

            // Content is set after styling for each cell.
            cellView.setContent(currentCell, currentCell.getRawContent());
        }
    }

    private void setupFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {
        Debug.v();

        // With no flashcard state, the fields keep their current text. When the state exists,
        // calling setText on the user fields also fires the holder's text watcher if one was
        // attached, which writes the raw answer back and calls updateSubmitButtonState.
        if (mFlashcardAsset.getFlashcardState() != null) {
            // Set the user's answer
            AnswerNumericEntry answerFractionNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            fractionNumericEntryAnswerHolder.userAnswerNumerator.setText(answerFractionNumericEntry.getNumerator());
            fractionNumericEntryAnswerHolder.userAnswerDenominator.setText(answerFractionNumericEntry.getDenominator());
        }

        // Show state
        renderFractionNumericEntryAnswer(fractionNumericEntryAnswerHolder);
    }

    private void setupHotSpotAnswer(@NonNull HotSpotHolder hotSpotHolder) {

        // Loads the hotspot by flashcard id, then its image, through the content resolver. A null
        // hotspot, a null image or an empty URL each end the method without showing anything.
        final HotspotAsset hotspotAsset = AssetHelper.loadHotspot(mContext.getContentResolver(), mFlashcardAsset.getId());
        Debug.v("Hotspot: %s", hotspotAsset);

        if (hotspotAsset != null) {
            final ImageAsset imageAsset = AssetHelper.loadImage(mContext.getContentResolver(), hotspotAsset.getImageId());
            Debug.v("Image: %s", imageAsset);

            if (imageAsset != null) {
                String imageUrl = imageAsset.getUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, imageUrl);
                    Debug.v("Image path: %s", imageUrl);

                    // The target width is the screen width minus the global padding on both sides.
                    // For example, with a 1080 px screen and 48 px padding, the image is resized
                    // to 1080 - 96 = 984 px.
                    final int marginWidth = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2;
                    final int imageWidth = mContext.getResources().getDisplayMetrics().widthPixels - marginWidth;
                    Debug.v("Image width: %s", imageWidth);

                    // A height of 0 makes Picasso scale the height to keep the aspect ratio. The
                    // hook runs only after a successful load, so it can rely on the image being in
                    // place. A failed load is only logged.
                    Picasso.get().load(imageUrl).resize(imageWidth, 0).into(hotSpotHolder.hotspotImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Debug.v();
                            if (mContext != null) {
                                hotSpotHolder.hotspotImage.setContentDescription("Image id: " + hotspotAsset.getImageId());
                                setupHotspotImageView(hotSpotHolder, hotspotAsset, imageWidth);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Debug.v();
                        }
                    });
                }
            }
        }
    }

    private void setupMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder viewHolder, int position, int positionOffset) {
        // Answer index from adapter position. For example, position 3 with offset 1 binds answer
        // 2.
        final int offsetPosition = position - positionOffset;

        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(offsetPosition);
        Debug.v("Multiple choice answer: %s", answerAsset);

        viewHolder.itemView.setContentDescription("Answer row: " + offsetPosition);

        // Set answer status view
        setMultipleChoiceStates(viewHolder.answerStatusView, mFlashcardAsset.getAnswers().indexOf(answerAsset));
        boolean isChecked = answerAsset.isSelected();
        viewHolder.itemView.setSelected(isChecked);
        viewHolder.answerStatusView.setSelected(isChecked);
        viewHolder.answerStatusHolder.setContentDescription(isChecked ? "Selected" : "Unselected");

        // Set answer view
        viewHolder.answerView.setTextTypeFace(isChecked ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        viewHolder.answerView.setClickable(false);
        String answerStatTag = isChecked ? "selected" : "unselected";
        // Passes "selected" or "unselected" to the subclass hook.
        setAnswerStatusTag(viewHolder.answerStatusView, position, positionOffset, answerStatTag);

        // Render multiple choice answers specific to each adapter
        renderMultipleChoiceAnswers(viewHolder, answerAsset, position, positionOffset);

        // Set answer view content at the end because it can cause layout to refresh
        viewHolder.answerView.setContent(answerAsset, answerAsset.getRawContent());
    }

    private void setupNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder) {
        Debug.v();

        // As with fractions, setText on an editable field fires this holder's watcher, which
        // writes the raw answer back into the flashcard state.
        if (mFlashcardAsset.getFlashcardState() != null) {
            // Set the user's answer
            AnswerNumericEntry answerAnswerNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            numericEntryAnswerHolder.userAnswer.setText(answerAnswerNumericEntry.getNumeric());
        }

        // Set the correct answer unit
        AnswerAsset correctAnswerAsset = mFlashcardAsset.getAnswers().get(0); // Numeric questions will always have one (maybe blank) answer.
        AnswerNumericEntry correctNumericAnswer = correctAnswerAsset.getAnswerAsNumericEntry();

        // The unit comes from the correct answer and is shown beside the user's field, so the user
        // enters a number in that unit.
        numericEntryAnswerHolder.userAnswerUnit.setText(correctNumericAnswer.getUnit());

        // Show state
        renderNumericEntryAnswer(numericEntryAnswerHolder, correctNumericAnswer);
    }

    private void setupOrderedResponseAnswers(@NonNull OrderedResponseAnswerHolder orderedResponseAnswerHolder, int position, int positionOffset) {
        // Same index rule as the other answer types: position minus the offset of the question
        // row.
        AnswerAsset answer = mFlashcardAsset.getAnswers().get(position - positionOffset);
        Debug.v("Ordered response answer: %s", answer);
        orderedResponseAnswerHolder.answerView.setContent(answer, answer.getRawContent());
        // The raw content doubles as the accessibility description of the row.
        orderedResponseAnswerHolder.answerView.setContentDescription(answer.getRawContent());
        // Show state
        renderOrderedResponseAnswers(orderedResponseAnswerHolder.answerStatusView, position, positionOffset);
    }

    /**
     * Binds the question row in a fixed order: content, the select-all hint from mIsSata, the
     * renderQuestion hook, then attachments, case and exhibit buttons, associations and the
     * scratchpad button.
     */
    private void setupQuestionHolder(@NonNull QuestionHolder questionHolder) {
        Debug.v();

        // Set question content
        questionHolder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
        questionHolder.selectAllThatApply.setVisibility(mIsSata ? View.VISIBLE : View.GONE);
        renderQuestion(questionHolder);
        renderAttachments(questionHolder.attachmentHolder);
        renderCaseButton(questionHolder.caseButton);
        renderExhibitButton(questionHolder.exhibitButton);
        questionHolder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "question", mFlashcardAsset.getId(), null);

        // Stored so updateCategory can show the button if a category arrives after this bind.
        mScratchPadButton = questionHolder.scratchPadButton;
        renderScratchpadButton(mScratchPadButton);

        switch (mFlashcardAsset.getQuestionType()) {
            case "Ordered Response":
                // Edits the row's RecyclerView layout params in place to add the margin_20 bottom
                // margin for ordered responses.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) questionHolder.itemView.getLayoutParams();
                params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_20);
                break;

            case "Blank Text Completion":
                // Integer division gives whole rows. For example, 6 answers in 3 columns give 2
                // rows and a description of "2::Blank Text Completion". A column count of 0 would
                // throw ArithmeticException.
                int rowCount = mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns();
                questionHolder.questionContainer.setContentDescription(rowCount + "::Blank Text Completion");
                break;
        }
    }

    /**
     * Builds an image name "icon_" + key + optional index + suffix and resolves it by name. If
     * suffix is null, the bare key is used. If no resource is found, no entry is added and that
     * state falls through to a later entry. With usePressedState, "icon_" + key + "_pressed" (no
     * index) is layered on top. For example, key "radio" with suffix "_selected" gives
     * icon_radio_selected with icon_radio_pressed over it.
     */
    private void setupState(@NonNull StateListDrawable states, @NonNull String key, @Nullable String index, @Nullable String suffix, boolean usePressedState, int[] state) {
        String name = (suffix == null ? key : "icon_" + key + (index == null ? "" : index) + suffix);
        Debug.v("name: %s", name);
        int resId = Utils.getResourceDrawableFromString(mContext, name);
        if (resId > 0) {
            Drawable drawable = ContextCompat.getDrawable(mContext, resId);
            Drawable selector = null;
            if (usePressedState == true) {
                name = "icon_" + key + "_pressed";
                Debug.v("pressed: %s", name);
                resId = Utils.getResourceDrawableFromString(mContext, name);
                if (resId > 0) {
                    selector = ContextCompat.getDrawable(mContext, resId);
                }
            }

            // The pressed overlay is drawn above the base image only when it exists. Otherwise the
            // base image is added alone.
            if (selector != null) {
                Drawable[] layers = new Drawable[2];
                layers[0] = drawable;
                layers[1] = selector;
                drawable = new LayerDrawable(layers);
            }

            states.addState(state, drawable);
        }
    }

    /**
     * Opens the exhibit screen by building a navigation item to "internal_exhibit" with the
     * flashcard id as resource id and passing it with the asset list to FragmentFactory. mContext
     * must be an Activity for the cast.
     */
    private void showExhibit(final ArrayList<BaseAsset> assets) {
        Debug.v();

        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_exhibit");
        navigationItemAsset.setResourceId(mFlashcardAsset.getId());

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, assets);
    }

    /**
     * Number of answer rows for the current question type.
     */
    int getAnswersItemCount() {
        int count = 0;

        switch (mFlashcardAsset.getQuestionType()) {
            case "Fractional Numeric Entry":
                if (mFlashcardAsset.getAnswers().size() > 1) {
                    Debug.w("Question type does not support multiple answers");
                }
                count = mFlashcardAsset.getAnswers().size();
                break;
            // There is no break here: after the warning, Numeric Entry falls through to the
            // default case and counts every answer, like Fractional Numeric Entry above.
            case "Numeric Entry":
                if (mFlashcardAsset.getAnswers().size() > 1) {
                    Debug.w("Question type does not support multiple answers");
                }
            case "Single Correct SATA":
            case "Multiple Choice":
            case "Ordered Response":
            default:
                count = mFlashcardAsset.getAnswers().size();
                break;
            // Hotspot always uses a single image row, however many answers exist.
            case "Hotspot":
                count = 1;
                break;
            case "Blank Text Completion": {
                // One row per full group of columns. For example, 9 answers in 3 columns give 3
                // rows.
                int rowCount = mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns();
                count = rowCount;
                break;
            }
        }
        return count;
    }

    int getAnswersItemOffset() {
        // Always 1, because only the question row precedes the answers. Every answer setup
        // subtracts this from the position to get the answer or row index.
        int offset = 0;
        // Layout starts with question
        offset++;
        return offset;
    }

    /**
     * Overridable switch for the trailing footer row. It is counted in getItemCount.
     */
    boolean hasFooterView() {
        return true;
    }

    @Override
    public int getItemCount() {
        // For example, 4 multiple-choice answers give 1 + 4 + 1 = 6 items: the question at 0,
        // answers at 1 to 4, and the footer at 5.
        return 1 + getAnswersItemCount() + (hasFooterView() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;

        // Position 0 is the question and the last position is the footer. Everything between is an
        // answer row. With no answers, position 1 is the footer.
        if (position == 0) {
            itemViewType = TYPE_QUESTION;
        } else if (position == getItemCount() - 1) {
            itemViewType = TYPE_FOOTER;
        } else {
            itemViewType = TYPE_ANSWER;
        }

        return itemViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows need no binding, and other types are ignored.
        switch (viewHolder.getItemViewType()) {
            case TYPE_QUESTION:
                setupQuestionHolder((QuestionHolder) viewHolder);
                break;
            case TYPE_ANSWER:
                setupAnswerViewHolder(viewHolder, position, getAnswersItemOffset());
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemViewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (itemViewType) {
            case TYPE_QUESTION:
                viewHolder = new QuestionHolder(mLayoutInflater.inflate(R.layout.flashcard_question, parent, false));
                break;
            case TYPE_ANSWER:
                viewHolder = createAnswerViewHolder(parent);
                break;
            case TYPE_FOOTER:
                viewHolder = new FooterHolder(mLayoutInflater.inflate(R.layout.flashcard_footer, parent, false));
                break;
        }

        // Each created holder is recorded as a weak reference in the list inherited from
        // BaseRecyclerViewAdapter. For an unmatched view type, the holder is still null at this
        // point.
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));

        return viewHolder;
    }

    /**
     * Hook called at the end of setupFractionNumericEntryAnswer, after any saved answer has been
     * filled in.
     */
    void renderFractionNumericEntryAnswer(FractionNumericEntryAnswerHolder fractionEntryHolder) {
        // Override method
    }

    /**
     * Override this method to perform actions after the answers are
     * rendered.
     */
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder viewHolder, @NonNull AnswerAsset answer, int position, int positionOffset) {
        // Override method
    }

    /**
     * Hook called after the user's unit has been set. It receives the correct answer parsed from
     * the first answer.
     */
    void renderNumericEntryAnswer(NumericEntryAnswerHolder numericAnswerHolder, AnswerNumericEntry correctNumericEntryAnswer) {
        // Override method
    }

    /**
     * Hook called after the answer content is set. It receives the row's status icon.
     */
    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int position, int positionOffset) {
        // Override method
    }

    /**
     * Override this method to perform actions after the question is
     * rendered.
     */
    void renderQuestion(@NonNull QuestionHolder questionHolder) {
        // Override method
    }

    /**
     * Shows the button and sets its listener only when the category enables the scratchpad and a
     * view exists. It never hides the button. The click opens a DrawDialogFragment for the card's
     * flashcard state and requires mContext to be a FragmentActivity.
     */
    void renderScratchpadButton(View scratchPadButton) {
        Debug.v();

        if (mCategoryAsset.isScratchpadEnabled() && scratchPadButton != null) {
            scratchPadButton.setVisibility(View.VISIBLE);
            scratchPadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DrawDialogFragment drawDialogFragment = DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true);
                    drawDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), DrawDialogFragment.class.getSimpleName());
                }
            });
        }
    }

    /**
     * Hook called while binding a multiple-choice row, with "selected" or "unselected" as the tag.
     */
    void setAnswerStatusTag(@NonNull ImageView answerStatusView, int position, int positionOffset, String tag) {
        // Override method
    }

    /**
     * Hook called only after the hotspot image has loaded. It receives the computed display width.
     */
    void setupHotspotImageView(@NonNull HotSpotHolder hotSpotHolder, @NonNull HotspotAsset hotspot, int minimumImageSize) {
        // Override method
    }

    /**
     * Sets the CategoryAsset data provided to the adapter.
     */
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        // Before any question row is bound, the stored button is null and rendering does nothing.
        mCategoryAsset = categoryAsset;

        // Update scratchpad button if exists
        renderScratchpadButton(mScratchPadButton);
    }

    /**
     * Sets the FlashcardAsset data provided to the adapter.
     */
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        // Replaces the card, recomputes mIsSata and redraws every row.
        mFlashcardAsset = flashcardAsset;

        Debug.v("answers: %d", mFlashcardAsset.getAnswers().size());

        final String questionType = mFlashcardAsset.getQuestionType();

        // Enable mIsSata if there are multiple correct answers
        mIsSata = !"Blank Text Completion".equals(questionType) &&
            ("Single Correct SATA".equals(questionType) ||
                    Utils.hasMultipleCorrectAnswers(mFlashcardAsset.getAnswers()));

        // Must come after mIsSata is set, because the rebinds read it for icons and the hint.
        notifyDataSetChanged();
    }

    /**
     * Hook called after a blank-text selection and after every numeric or fractional text change.
     */
    void updateSubmitButtonState() {
        // Override method
    }

    /**
     * Footer row with no views bound by this adapter.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {

        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the left and right tag text views looked up from its layout.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        TextView tagLeft;
        TextView tagRight;

        HeaderHolder(View itemView) {
            super(itemView);

            tagLeft = itemView.findViewById(R.id.tag_left);
            tagRight = itemView.findViewById(R.id.tag_right);
        }
    }

    /**
     * Looks up every question-row view once. setupQuestionHolder and the renderQuestion hook fill
     * them on each bind.
     */
    class QuestionHolder extends RecyclerView.ViewHolder {

        QuestionTimer questionTimer;
        View questionContainer;
        ViewGroup attachmentHolder;
        ContentSmartView question;
        Button caseButton;
        Button exhibitButton;
        View scratchPadButton;
        View selectAllThatApply;
        AssetAssociationFlexboxLayout associationsHolderView;

        QuestionHolder(View itemView) {
            super(itemView);

            questionTimer = itemView.findViewById(R.id.question_timer);
            questionContainer = itemView.findViewById(R.id.question_container);
            attachmentHolder = itemView.findViewById(R.id.attachments_holder);
            question = itemView.findViewById(R.id.question);
            caseButton = itemView.findViewById(R.id.btn_case);
            exhibitButton = itemView.findViewById(R.id.btn_exhibit);
            scratchPadButton = itemView.findViewById(R.id.scratchpad_button);
            selectAllThatApply = itemView.findViewById(R.id.select_all_that_apply);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }
    }

    class HotSpotHolder extends RecyclerView.ViewHolder {

        ImageView hotspotImage;
        ImageView hotspotTarget;
        ImageView hotspotTargetCorrect;

        HotSpotHolder(View itemView) {
            super(itemView);

            hotspotImage = itemView.findViewById(R.id.hotspot_image);
            hotspotTarget = itemView.findViewById(R.id.hotspot_target);
            hotspotTargetCorrect = itemView.findViewById(R.id.hotspot_target_correct);
        }
    }

    /**
     * Looks up the multiple-choice row views and gives the answer item a background that follows
     * the row's state.
     */
    class MultipleChoiceAnswerHolder extends RecyclerView.ViewHolder {

        View answerStatusHolder;
        ImageView answerStatusView;
        View answerCompareStatHolder;
        TextView answerCompareStatView;
        ContentSmartView answerView;
        ImageView answerHideView;
        ViewGroup answerRationaleHolder;
        ContentSmartView answerRationaleView;
        View answerRationaleViewOverlay;
        View answerItem;

        MultipleChoiceAnswerHolder(View itemView) {
            super(itemView);

            answerStatusHolder = itemView.findViewById(R.id.answer_status_holder);
            answerStatusView = itemView.findViewById(R.id.answer_status_view);
            answerCompareStatHolder = itemView.findViewById(R.id.answer_compare_stat_holder);
            answerCompareStatView = itemView.findViewById(R.id.answer_compare_stat_view);
            answerView = itemView.findViewById(R.id.answer_view);
            answerHideView = itemView.findViewById(R.id.answer_hide);
            answerRationaleHolder = itemView.findViewById(R.id.answer_rationale_holder);
            answerRationaleView = itemView.findViewById(R.id.answer_rationale);
            answerRationaleViewOverlay = itemView.findViewById(R.id.view_overlay);
            answerItem = itemView.findViewById(R.id.answer_item);

            int white = ContextCompat.getColor(mContext, R.color.white);

            int selectedColor = ContextCompat.getColor(mContext, R.color.primary_10_transparent);
            // Blends the translucent primary tint over white to get an opaque color.
            selectedColor = Utils.convertARGBToRGB(selectedColor, white); // Need opaque color for overLay

            int unselectedColor = ContextCompat.getColor(mContext, R.color.accent_one_10_transparent);

            // Entry order matters. Selected wins over activated, which shows white. The
            // empty-state entry is the fallback, using the translucent accent tint.
            StateListDrawable answerItemBackgroundDrawable = new StateListDrawable();
            answerItemBackgroundDrawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(selectedColor));
            answerItemBackgroundDrawable.addState(new int[] {android.R.attr.state_activated}, new ColorDrawable(white));
            answerItemBackgroundDrawable.addState(new int[] { }, new ColorDrawable(unselectedColor));

            answerItem.setBackground(answerItemBackgroundDrawable);
        }
    }

    /**
     * Numeric answer row with a disabled correct-answer field and a user field. The user field
     * only gets this watcher when editable, so only then are typed answers saved.
     */
    class NumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {

        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswer;
        TextView correctAnswerUnit;

        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswer;
        TextView userAnswerUnit;

        NumericEntryAnswerHolder(View itemView, boolean editable) {
            super(itemView);

            correctAnswerHolder = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswer = correctAnswerHolder.findViewById(R.id.numeric);
            correctAnswer.setEnabled(false);
            correctAnswerUnit = correctAnswerHolder.findViewById(R.id.unit);

            userAnswerHolder = itemView.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswer = userAnswerHolder.findViewById(R.id.numeric);
            userAnswerUnit = userAnswerHolder.findViewById(R.id.unit);

            if (editable == true) {
                userAnswer.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable inputText) {
            // Converts the typed text into the saved raw answer. Empty text, or text that fails
            // hasValidNumericEntryData, saves an empty string, so incomplete input counts as no
            // answer.
            Debug.v(inputText);

            String data = inputText.toString();

            String answer = "";

            if (!TextUtils.isEmpty(data)) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumeric(data);
                if (answerNumericEntry.hasValidNumericEntryData()) {
                    answer = answerNumericEntry.toString();
                }
            }

            Debug.v("Raw answer: %s", answer);

            // The answer is stored only when the card has a flashcard state. The submit hook is
            // called either way.
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(answer);
            }

            updateSubmitButtonState();
        }
    }

    /**
     * Fraction answer row. One watcher is shared by numerator and denominator, and when editable
     * both fields use it.
     */
    class FractionNumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {

        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswerNumerator;
        EditText correctAnswerDenominator;

        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswerNumerator;
        EditText userAnswerDenominator;

        FractionNumericEntryAnswerHolder(View itemView, boolean editable) {
            super(itemView);

            correctAnswerHolder = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswerNumerator = correctAnswerHolder.findViewById(R.id.numerator);
            correctAnswerNumerator.setEnabled(false);
            correctAnswerDenominator = correctAnswerHolder.findViewById(R.id.denominator);
            correctAnswerDenominator.setEnabled(false);

            userAnswerHolder = itemView.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswerNumerator = userAnswerHolder.findViewById(R.id.numerator);
            userAnswerDenominator = userAnswerHolder.findViewById(R.id.denominator);

            if (editable == true) {
                userAnswerNumerator.addTextChangedListener(this);
                userAnswerDenominator.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable inputText) {
            // Only the edited field is checked for emptiness, but both fields are read and
            // validated together. For example, clearing the numerator saves "" even if a
            // denominator remains, and an answer is saved only when hasValidFractionalEntryData
            // accepts the pair.
            Debug.v(inputText);

            String answer = "";
            String data = inputText.toString();

            if (!TextUtils.isEmpty(data)) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumerator(userAnswerNumerator.getText().toString());
                answerNumericEntry.setDenominator(userAnswerDenominator.getText().toString());
                if (answerNumericEntry.hasValidFractionalEntryData()) {
                    answer = answerNumericEntry.toString();
                }
            }

            Debug.v("Raw answer: %s", answer);

            // As with numeric entry, the answer is stored only when a flashcard state exists, and
            // the submit hook always runs.
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(answer);
            }

            updateSubmitButtonState();
        }
    }

    /**
     * Blank-text row holding a description and a horizontal holder of cells.
     */
    class BlankTextCompletionAnswerHolder extends RecyclerView.ViewHolder {

        TextView rowDescription;
        LinearLayout answerChoiceHolder;

        BlankTextCompletionAnswerHolder(View itemView, int columnCount) {
            super(itemView);

            rowDescription = itemView.findViewById(R.id.row_description);
            answerChoiceHolder = itemView.findViewById(R.id.answer_choice_holder);

            // Inflates one cell per column now. Binding later reuses these cells by index and
            // never adds or removes any.
            for (int i = 0; i < columnCount; i++) {
                answerChoiceHolder.addView(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_answer, answerChoiceHolder, false));
            }
        }
    }

    /**
     * Ordered-response row with a status icon and an answer view.
     */
    class OrderedResponseAnswerHolder extends RecyclerView.ViewHolder {

        View answerHolder;
        ImageView answerStatusView;
        ContentSmartView answerView;

        OrderedResponseAnswerHolder(View itemView) {
            super(itemView);

            answerHolder = itemView.findViewById(R.id.answer_holder);
            answerStatusView = itemView.findViewById(R.id.answer_status_view);
            answerView = itemView.findViewById(R.id.answer_view);
            // Made non-clickable, matching the other answer content views, which also turn off
            // clicking on their content view.
            answerView.setClickable(false);
        }
    }
}
