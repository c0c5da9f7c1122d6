/*
 * Model for one answer record: Gson fills the @Expose fields from the "answers" API,
 * getContentValues flattens them into a row, and the two create methods wrap that row in an insert
 * or an id-based delete on the Answers URI. The Cursor constructor reads the same column names
 * back and skips any the cursor lacks. The text field may hold JSON, which getAnswerAsDateFormat
 * and getAnswerAsNumericEntry parse on demand. Parcel support goes through BaseAsset alone.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * The annotation values tie this class to the "answers" path with a limit of 10000 and to the
 * asset type label "Answer".
 */
@Api(path = "answers", limit = 10000)
@AssetType(type = "Answer")
public class AnswerAsset extends BaseAsset {

    @Expose
    private int flashcard_id;

    @Expose
    private int v2_answer_id;

    @Expose
    private String text;

    @Expose
    private String raw_content;

    @Expose
    private boolean correct;

    @Expose
    private int sort_order;

    @Expose
    private String raw_rationale;

    @Expose
    private int correct_order;

    /**
     * The JSON key is "navigation_item" but the database column is "navigation_item_id", so both
     * names must be kept in step.
     */
    @Expose
    @SerializedName("navigation_item")
    private int navigation_item_id;

    /* No @Expose, local state only. */
    private boolean selected;
    private boolean hidden;

    public AnswerAsset() {
        // Nothing to do.
    }

    /* (non-Javadoc)
     * @see BaseAsset#createDeleteDatabaseOperations()
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Rows are matched on the inherited id only, passed as a string argument, e.g. id 42 gives
        // selection id=? with argument "42".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    /* (non-Javadoc)
     * @see BaseAsset#createInsertDatabaseOperations()
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // The inserted values come straight from getContentValues, so a column added there is
        // inserted here too.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Answer text is stored as a JSON string.
     *
     * @return The "date_format" value of the answer text, or {@code null} if it can't be read.
     */
    @Nullable
    public String getAnswerAsDateFormat() {
        String dateTimeFormat = null;

        try {
            // text must be a JSON object with a "date_format" key, e.g.
            // {"date_format":"MM/dd/yyyy"} yields "MM/dd/yyyy"; null text, non-object JSON or a
            // missing key throws.
            final JsonObject jsonAnswer = JsonParser.parseString(text).getAsJsonObject();
            dateTimeFormat = jsonAnswer.get("date_format").getAsString();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return dateTimeFormat;
    }

    @NonNull
    public AnswerNumericEntry getAnswerAsNumericEntry() {
        // Gson returns null for null or empty text and parse errors are caught, so both cases fall
        // through to a default-constructed entry, which keeps the @NonNull promise.
        AnswerNumericEntry result = null;
        try {
            result = new Gson().fromJson(text, AnswerNumericEntry.class);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            result = new AnswerNumericEntry();
        }

        return result;
    }

    /**
     * Gets the {@link ContentValues} containing all data for this asset.
     *
     * @return A {@link ContentValues} instance containing all data.
     */
    @Override
    public ContentValues getContentValues() {
        // Starts from the base-class values; each key added here must match the name the Cursor
        // constructor reads back.
        final ContentValues contentValues = super.getContentValues();
        contentValues.put("flashcard_id", flashcard_id);
        contentValues.put("v2_answer_id", v2_answer_id);
        contentValues.put("text", text);
        contentValues.put("raw_content", raw_content);
        // Stored as a boolean; the Cursor constructor reads it back as an int and treats only 1 as
        // true.
        contentValues.put("correct", correct);
        contentValues.put("sort_order", sort_order);
        contentValues.put("raw_rationale", raw_rationale);
        contentValues.put("correct_order", correct_order);
        contentValues.put("navigation_item_id", navigation_item_id);
        return contentValues;
    }

    public boolean getCorrect() {
        return correct;
    }

    public int getCorrectOrder() {
        return correct_order;
    }

    /**
     * Gets the Uri for a Database query for this asset.
     *
     * @return A {@link Uri} instance.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public int getNavigationItemId() {
        return navigation_item_id;
    }

    public String getRawContent() {
        return raw_content;
    }

    public String getRawRationale() {
        return raw_rationale;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public String getText() {
        return text;
    }

    public int getV2AnswerId() {
        return v2_answer_id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public void setCorrectOrder(int correctOrder) {
        this.correct_order = correctOrder;
    }

    public void setFlashcardId(int flashcardId) {
        this.flashcard_id = flashcardId;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setNavigationItemId(int navigationItemId) {
        this.navigation_item_id = navigationItemId;
    }

    public void setRawContent(String rawContent) {
        this.raw_content = rawContent;
    }

    public void setRawRationale(String rawRationale) {
        this.raw_rationale = rawRationale;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSortOrder(int sortOrder) {
        this.sort_order = sortOrder;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setV2AnswerId(int v2AnswerId) {
        this.v2_answer_id = v2AnswerId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * Each column is optional: getColumnIndex returns -1 when absent and the field keeps its
     * default of 0, null or false, so cursors with partial projections still work.
     */
    public AnswerAsset(Cursor in) {
        super(in);

        final int flashcardIdColumn = in.getColumnIndex("flashcard_id");
        if (flashcardIdColumn != -1) {
            flashcard_id = in.getInt(flashcardIdColumn);
        }

        final int v2AnswerIdColumn = in.getColumnIndex("v2_answer_id");
        if (v2AnswerIdColumn != -1) {
            v2_answer_id = in.getInt(v2AnswerIdColumn);
        }

        final int textColumn = in.getColumnIndex("text");
        if (textColumn != -1) {
            text = in.getString(textColumn);
        }

        final int rawContentColumn = in.getColumnIndex("raw_content");
        if (rawContentColumn != -1) {
            raw_content = in.getString(rawContentColumn);
        }

        final int correctColumn = in.getColumnIndex("correct");
        if (correctColumn != -1) {
            // Any stored value other than 1, such as 0 or 2, gives false.
            correct = (in.getInt(correctColumn) == 1);
        }

        final int sortOrderColumn = in.getColumnIndex("sort_order");
        if (sortOrderColumn != -1) {
            sort_order = in.getInt(sortOrderColumn);
        }

        final int rawRationaleColumn = in.getColumnIndex("raw_rationale");
        if (rawRationaleColumn != -1) {
            raw_rationale = in.getString(rawRationaleColumn);
        }

        final int correctOrderColumn = in.getColumnIndex("correct_order");
        if (correctOrderColumn != -1) {
            correct_order = in.getInt(correctOrderColumn);
        }

        final int navigationItemIdColumn = in.getColumnIndex("navigation_item_id");
        if (navigationItemIdColumn != -1) {
            navigation_item_id = in.getInt(navigationItemIdColumn);
        }
    }

    /**
     * Rebuilds an instance from a {@link Parcel}.
     *
     * @param in The {@link android.os.Parcel} containing the data to read.
     */
    public AnswerAsset(Parcel in) {
        // Reads exactly what writeToParcel writes, which is the BaseAsset part alone.
        super(in);
    }

    /**
     * {@link android.os.Parcelable.Creator} used by the Android framework to create
     * instances of this class from a {@link Parcel}.
     */
    public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {

        @Override
        public AnswerAsset createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so fields of this class start at defaults.
            return new AnswerAsset(source);
        }

        @Override
        public AnswerAsset[] newArray(int size) {
            return new AnswerAsset[size];
        }
    };
}
