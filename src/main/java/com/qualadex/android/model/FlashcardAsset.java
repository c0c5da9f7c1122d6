package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.provider.DatabaseHelper;

import java.util.ArrayList;

/**
 * A flashcard (question): its question and rationale, question type, answers, images, mnemonics,
 * attachments, case, exhibits and asset associations, and the user's state for the category it was loaded in.
 * Synced from the {@code flashcards} endpoint into the {@code flashcards} table; {@code image_ids},
 * {@code mnemonic_ids} and {@code attachment_ids} fill {@code flashcards_images}, {@code flashcards_mnemonics} and
 * {@code flashcards_attachments}. Rows joined with a grouping carry the grouping in {@code grouping_id} and the
 * order inside it in {@code asset_association_order}.
 */
@Api(path = "flashcards")
@AssetType(type = "Flashcard")
public class FlashcardAsset extends BaseAsset implements AssetAssociable {

    /**
     * Column holding the category a flashcard row was loaded in.
     */
    public static final String CATEGORY_ID = "category_id";

    /**
     * Alias of the grouping id ({@code asset_associations.asset_a_id}) in flashcard rows joined with their grouping.
     */
    public static final String GROUPING_ID = "grouping_id";

    /**
     * Columns of flashcard rows loaded through {@code product_associations} (with {@code categories} and the
     * grouping's {@code asset_associations} row joined).
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter(DatabaseHelper.Tables.FLASHCARDS + ".id"),
            DatabaseHelper.Tables.FLASHCARDS + ".v2_flashcard_id",
            DatabaseHelper.Tables.FLASHCARDS + ".question",
            DatabaseHelper.Tables.FLASHCARDS + ".rationale",
            DatabaseHelper.Tables.FLASHCARDS + ".case_id",
            DatabaseHelper.Tables.FLASHCARDS + ".case_order",
            DatabaseHelper.Tables.FLASHCARDS + ".question_type",
            DatabaseHelper.Tables.FLASHCARDS + ".blank_text_columns",
            DatabaseHelper.Tables.FLASHCARDS + ".exhibit_id",
            DatabaseHelper.Tables.FLASHCARDS + ".seconds_per_question_delta",
            DatabaseHelper.Tables.CATEGORIES + ".id AS " + CATEGORY_ID,
            DatabaseHelper.Tables.ASSET_ASSOCIATIONS + ".asset_a_id AS " + GROUPING_ID,
            DatabaseHelper.Tables.ASSET_ASSOCIATIONS + ".sort_order AS asset_association_order"
    };

    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
        @Override
        public FlashcardAsset createFromParcel(Parcel source) {
            return new FlashcardAsset(source);
        }

        @Override
        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    @Expose
    private int v2_flashcard_id;
    @Expose
    private String question;
    @Expose
    private String rationale;
    @Expose
    private int case_id;
    @Expose
    private int case_order;
    @Expose
    private String question_type = "";
    @Expose
    private int blank_text_columns;
    @Expose
    private int exhibit_id;
    @Expose
    private int seconds_per_question_delta;
    @Expose
    private int[] image_ids = new int[0];
    @Expose
    private int[] mnemonic_ids = new int[0];
    @Expose
    private int[] attachment_ids = new int[0];

    /**
     * (Not serialized) The category the flashcard was loaded in ({@code category_id} column).
     */
    private int categoryId;

    /**
     * (Not serialized) The grouping holding the flashcard ({@code grouping_id} column), 0 for none.
     */
    private int groupingId;

    /**
     * (Not serialized) The order of the flashcard in an asset association ({@code asset_association_order} column).
     */
    private int asset_association_order;

    /**
     * (Not serialized) The button text of an asset association to the flashcard.
     */
    private String asset_association_button_text;

    /**
     * (Not serialized) The asset A context of an asset association to the flashcard.
     */
    private String asset_association_asset_a_context;

    /**
     * (Not serialized) The user's state of the flashcard in {@link #categoryId}, when loaded.
     */
    private FlashcardState flashcardState = new FlashcardState();

    /**
     * (Not serialized) The flashcard's answers.
     */
    private ArrayList<AnswerAsset> answers = new ArrayList<>();

    /**
     * (Not serialized) The flashcard's images.
     */
    private ArrayList<ImageAsset> images = new ArrayList<>();

    /**
     * (Not serialized) The flashcard's mnemonics.
     */
    private ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();

    /**
     * (Not serialized) The flashcard's attachments.
     */
    private ArrayList<AttachmentAsset> attachments = new ArrayList<>();

    /**
     * (Not serialized) The flashcard's case, or null for none.
     */
    private CaseAsset caseAsset;

    /**
     * (Not serialized) The items of the flashcard's exhibit.
     */
    private ArrayList<ExhibitAsset> exhibits = new ArrayList<>();

    /**
     * (Not serialized) The topics of the flashcard's exhibit grouping (used when exhibit ids are disabled).
     */
    private ArrayList<TopicAsset> exhibitTopics = new ArrayList<>();

    /**
     * (Not serialized) The text of the button opening the exhibit grouping.
     */
    private String exhibitButtonText;

    /**
     * (Not serialized) The assets associated with the flashcard (attachments, topics, flashcards).
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

    /**
     * Creates an empty flashcard (used by Gson, and as a holder of a flashcard id and category id to load).
     */
    public FlashcardAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public FlashcardAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("v2_flashcard_id")) != -1) {
            v2_flashcard_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("question")) != -1) {
            question = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("rationale")) != -1) {
            rationale = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("case_id")) != -1) {
            case_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("case_order")) != -1) {
            case_order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("question_type")) != -1) {
            question_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("blank_text_columns")) != -1) {
            blank_text_columns = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("exhibit_id")) != -1) {
            exhibit_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("seconds_per_question_delta")) != -1) {
            seconds_per_question_delta = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(CATEGORY_ID)) != -1) {
            categoryId = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(GROUPING_ID)) != -1) {
            groupingId = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_association_order")) != -1) {
            asset_association_order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_association_button_text")) != -1) {
            asset_association_button_text = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("asset_association_asset_a_context")) != -1) {
            asset_association_asset_a_context = cursor.getString(index);
        }

        // Flashcard state support: rows joined with flashcard_states carry the user's state.
        if (cursor.getColumnIndex("flashcard_status_id") != -1) {
            flashcardState = new FlashcardState(cursor);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public FlashcardAsset(@NonNull Parcel in) {
        super(in);
        v2_flashcard_id = in.readInt();
        question = in.readString();
        rationale = in.readString();
        case_id = in.readInt();
        case_order = in.readInt();
        question_type = in.readString();
        blank_text_columns = in.readInt();
        exhibit_id = in.readInt();
        seconds_per_question_delta = in.readInt();
        image_ids = in.createIntArray();
        mnemonic_ids = in.createIntArray();
        attachment_ids = in.createIntArray();
        categoryId = in.readInt();
        groupingId = in.readInt();
        asset_association_order = in.readInt();
        asset_association_button_text = in.readString();
        asset_association_asset_a_context = in.readString();
        flashcardState = in.readParcelable(FlashcardState.class.getClassLoader());
        in.readTypedList(answers, AnswerAsset.CREATOR);
        in.readTypedList(images, ImageAsset.CREATOR);
        in.readTypedList(mnemonics, MnemonicAsset.CREATOR);
        in.readTypedList(attachments, AttachmentAsset.CREATOR);
        caseAsset = in.readParcelable(CaseAsset.class.getClassLoader());
        in.readTypedList(exhibits, ExhibitAsset.CREATOR);
        in.readTypedList(exhibitTopics, TopicAsset.CREATOR);
        exhibitButtonText = in.readString();
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.FlashcardsImages.CONTENT_URI,
                DatabaseHelper.FlashcardsImages.FLASHCARD_ID, id, DatabaseHelper.FlashcardsImages.IMAGE_ID, image_ids);
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.FlashcardsMnemonics.CONTENT_URI,
                DatabaseHelper.FlashcardsMnemonics.FLASHCARD_ID, id, DatabaseHelper.FlashcardsMnemonics.MNEMONIC_ID, mnemonic_ids);
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.FlashcardsAttachments.CONTENT_URI,
                DatabaseHelper.FlashcardsAttachments.FLASHCARD_ID, id, DatabaseHelper.FlashcardsAttachments.ATTACHMENT_ID, attachment_ids);
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("v2_flashcard_id", v2_flashcard_id);
        values.put("question", question);
        values.put("rationale", rationale);
        values.put("case_id", case_id);
        values.put("case_order", case_order);
        values.put("question_type", question_type);
        values.put("blank_text_columns", blank_text_columns);
        values.put("exhibit_id", exhibit_id);
        values.put("seconds_per_question_delta", seconds_per_question_delta);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    /**
     * @return the question as HTML.
     */
    public String getQuestion() {
        return question;
    }

    /**
     * @return the rationale (explanation) as HTML.
     */
    public String getRationale() {
        return rationale;
    }

    /**
     * @return the id of the flashcard's case, 0 for none.
     */
    public int getCaseId() {
        return case_id;
    }

    /**
     * @return the position of the flashcard in its case.
     */
    public int getCaseOrder() {
        return case_order;
    }

    /**
     * @return the question type, e.g. {@code Multiple Choice} or {@code Hotspot}.
     */
    public String getQuestionType() {
        return question_type;
    }

    /**
     * @return the number of columns of a blank text completion question.
     */
    public int getBlankTextColumns() {
        return blank_text_columns;
    }

    /**
     * @return the seconds added to or removed from the time allowed per question.
     */
    public int getSecondsPerQuestionDelta() {
        return seconds_per_question_delta;
    }

    /**
     * @return the flashcard's answers.
     */
    public ArrayList<AnswerAsset> getAnswers() {
        return answers;
    }

    /**
     * @param answers the flashcard's answers.
     */
    public void setAnswers(ArrayList<AnswerAsset> answers) {
        this.answers = answers;
    }

    /**
     * @return the assets associated with the flashcard.
     */
    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    /**
     * @param assetAssociables the assets associated with the flashcard.
     */
    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    @Override
    public int getAssetId() {
        return getId();
    }

    /**
     * @return the flashcard's attachments.
     */
    public ArrayList<AttachmentAsset> getAttachments() {
        return attachments;
    }

    /**
     * @param attachments the flashcard's attachments.
     */
    public void setAttachments(ArrayList<AttachmentAsset> attachments) {
        this.attachments = attachments;
    }

    /**
     * @return the flashcard's case, or null for none.
     */
    @Nullable
    public CaseAsset getCase() {
        return caseAsset;
    }

    /**
     * @param caseAsset the flashcard's case.
     */
    public void setCase(@Nullable CaseAsset caseAsset) {
        this.caseAsset = caseAsset;
    }

    /**
     * @return the category the flashcard was loaded in.
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * @param categoryId the category the flashcard is shown in.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Whether the user's last answer in this category was correct.
     *
     * @return true or false once answered, null when unanswered (or no state is loaded).
     */
    @Nullable
    public Boolean getCorrect() {
        return flashcardState == null ? null : flashcardState.getCorrect();
    }

    /**
     * @return the text of the button opening the exhibit grouping.
     */
    public String getExhibitButtonText() {
        return exhibitButtonText;
    }

    /**
     * @param exhibitButtonText the text of the button opening the exhibit grouping.
     */
    public void setExhibitButtonText(String exhibitButtonText) {
        this.exhibitButtonText = exhibitButtonText;
    }

    /**
     * @return the topics of the flashcard's exhibit grouping.
     */
    public ArrayList<TopicAsset> getExhibitTopics() {
        return exhibitTopics;
    }

    /**
     * @param exhibitTopics the topics of the flashcard's exhibit grouping.
     */
    public void setExhibitTopics(ArrayList<TopicAsset> exhibitTopics) {
        this.exhibitTopics = exhibitTopics;
    }

    /**
     * @return the items of the flashcard's exhibit.
     */
    public ArrayList<ExhibitAsset> getExhibits() {
        return exhibits;
    }

    /**
     * @param exhibits the items of the flashcard's exhibit.
     */
    public void setExhibits(ArrayList<ExhibitAsset> exhibits) {
        this.exhibits = exhibits;
    }

    /**
     * @return the user's state of the flashcard, or null when not loaded.
     */
    @Nullable
    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    /**
     * @param flashcardState the user's state of the flashcard.
     */
    public void setFlashcardState(@Nullable FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }

    /**
     * @return the grouping holding the flashcard, 0 for none.
     */
    public int getGroupingId() {
        return groupingId;
    }

    /**
     * @return the flashcard's images.
     */
    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    /**
     * @param images the flashcard's images.
     */
    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    /**
     * @return the flashcard's mnemonics.
     */
    public ArrayList<MnemonicAsset> getMnemonics() {
        return mnemonics;
    }

    /**
     * @param mnemonics the flashcard's mnemonics.
     */
    public void setMnemonics(ArrayList<MnemonicAsset> mnemonics) {
        this.mnemonics = mnemonics;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(v2_flashcard_id);
        dest.writeString(question);
        dest.writeString(rationale);
        dest.writeInt(case_id);
        dest.writeInt(case_order);
        dest.writeString(question_type);
        dest.writeInt(blank_text_columns);
        dest.writeInt(exhibit_id);
        dest.writeInt(seconds_per_question_delta);
        dest.writeIntArray(image_ids);
        dest.writeIntArray(mnemonic_ids);
        dest.writeIntArray(attachment_ids);
        dest.writeInt(categoryId);
        dest.writeInt(groupingId);
        dest.writeInt(asset_association_order);
        dest.writeString(asset_association_button_text);
        dest.writeString(asset_association_asset_a_context);
        dest.writeParcelable(flashcardState, flags);
        dest.writeTypedList(answers);
        dest.writeTypedList(images);
        dest.writeTypedList(mnemonics);
        dest.writeTypedList(attachments);
        dest.writeParcelable(caseAsset, flags);
        dest.writeTypedList(exhibits);
        dest.writeTypedList(exhibitTopics);
        dest.writeString(exhibitButtonText);
    }
}
