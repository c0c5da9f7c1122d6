package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseHelper;

/**
 * The user's progress on one flashcard inside one category ({@code flashcard_states} row):
 * status (red / yellow / green), whether it was answered correctly, the raw answer data, the time
 * spent and an optional scratch pad drawing.
 */
@Api(path = "flashcard_states")
public class FlashcardState extends BaseState {

    /** Cursor column of the joined drawing url ({@code images.url}, see DatabaseProvider FLASHCARD_STATES). */
    public static final String IMAGES_URL = "images_url";

    /** Cursor column telling whether the flashcard is bookmarked in its category. */
    public static final String BOOKMARKED = "bookmarked";

    /**
     * Local key of a drawing that is not uploaded yet; its file is named after the SHA1 of this key
     * like any other cached image.
     */
    private static final String LOCAL_IMAGE_URL_FORMAT = "local://flashcard_states/%d/%d";

    /**
     * Columns of a flashcard state list (flashcard states joined with their drawing).
     */
    public static final String[] PROJECTION = {
        DatabaseHelper.Tables.FLASHCARD_STATES + "._id",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".flashcard_id",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".category_id",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".flashcard_status_id",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".raw_answer_data",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".image_id",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".image_to_upload",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".time_in_seconds",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".mobile_created_at",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".correct",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".synced",
        DatabaseHelper.Tables.IMAGES + ".url AS " + IMAGES_URL,
    };

    /**
     * Columns for the filter statistics of a category: the flashcard's state and whether it is bookmarked.
     * Used on the flashcards-by-category query, which joins flashcard states and bookmarks.
     */
    public static final String[] PROJECTION_BOOKMARKS = {
        DatabaseHelper.Tables.FLASHCARD_STATES + "._id",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".flashcard_id",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".category_id",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".flashcard_status_id",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".time_in_seconds",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".mobile_created_at",
        DatabaseHelper.Tables.FLASHCARD_STATES + ".correct",
        DatabaseHelper.Tables.BOOKMARKS + "._id IS NOT NULL AS " + BOOKMARKED,
    };

    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {
        @Override
        public FlashcardState createFromParcel(Parcel in) {
            return new FlashcardState(in);
        }

        @Override
        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };

    @Expose
    private int flashcard_id;
    @Expose
    private int category_id;
    @Expose
    private int flashcard_status_id;
    @Expose
    private Boolean correct;
    @Expose
    private String raw_answer_data;
    @Expose
    private int[] answer_ids;
    @Expose
    private int time_in_seconds;
    @Expose
    private int image_id;
    /** Drawing as a {@code data:image/png;base64,...} string, only set while uploading. */
    @Expose
    private String scratch_pad_image;
    @ExcludeSerialization
    @Expose
    private String image_url;
    private boolean image_to_upload;
    private boolean bookmarked;

    public FlashcardState() {
    }

    public FlashcardState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("flashcard_id")) != -1) {
            flashcard_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("category_id")) != -1) {
            category_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("flashcard_status_id")) != -1) {
            flashcard_status_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("correct")) != -1 && !cursor.isNull(index)) {
            correct = cursor.getInt(index) == 1;
        }
        if ((index = cursor.getColumnIndex("raw_answer_data")) != -1) {
            raw_answer_data = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("answer_ids")) != -1 && !cursor.isNull(index)) {
            answer_ids = parseAnswerIds(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("time_in_seconds")) != -1) {
            time_in_seconds = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("image_id")) != -1) {
            image_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("image_to_upload")) != -1) {
            image_to_upload = cursor.getInt(index) == 1;
        }
        if ((index = cursor.getColumnIndex(IMAGES_URL)) != -1) {
            image_url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(BOOKMARKED)) != -1) {
            bookmarked = cursor.getInt(index) == 1;
        }
    }

    public FlashcardState(@NonNull Parcel in) {
        super(in);
        flashcard_id = in.readInt();
        category_id = in.readInt();
        flashcard_status_id = in.readInt();
        byte correctByte = in.readByte();
        correct = correctByte == -1 ? null : correctByte == 1;
        raw_answer_data = in.readString();
        answer_ids = in.createIntArray();
        time_in_seconds = in.readInt();
        image_id = in.readInt();
        image_url = in.readString();
        image_to_upload = in.readByte() != 0;
        bookmarked = in.readByte() != 0;
    }

    /**
     * Parses a comma separated list of answer ids (e.g. a {@code GROUP_CONCAT} column).
     */
    @NonNull
    private static int[] parseAnswerIds(@NonNull String answerIds) {
        if (TextUtils.isEmpty(answerIds)) {
            return new int[0];
        }
        String[] tokens = answerIds.split(",");
        int[] ids = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            ids[i] = Integer.parseInt(tokens[i].trim());
        }
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeInt(category_id);
        dest.writeInt(flashcard_status_id);
        dest.writeByte((byte) (correct == null ? -1 : (correct ? 1 : 0)));
        dest.writeString(raw_answer_data);
        dest.writeIntArray(answer_ids);
        dest.writeInt(time_in_seconds);
        dest.writeInt(image_id);
        dest.writeString(image_url);
        dest.writeByte((byte) (image_to_upload ? 1 : 0));
        dest.writeByte((byte) (bookmarked ? 1 : 0));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("category_id", category_id);
        values.put("flashcard_status_id", flashcard_status_id);
        values.put("correct", correct);
        values.put("raw_answer_data", raw_answer_data);
        values.put("time_in_seconds", time_in_seconds);
        values.put("image_id", image_id);
        values.put("image_to_upload", image_to_upload);
        values.put(MOBILE_CREATED_AT, mobile_created_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStates.CONTENT_URI;
    }

    /**
     * @return the ids of the answers the user selected; empty when none.
     */
    @NonNull
    public int[] getAnswerIds() {
        return answer_ids != null ? answer_ids : new int[0];
    }

    /**
     * @return true when the flashcard is bookmarked (only set by {@link #PROJECTION_BOOKMARKS} queries).
     */
    public boolean getBookmarked() {
        return bookmarked;
    }

    public int getCategoryId() {
        return category_id;
    }

    /**
     * @return true / false once answered, null while the flashcard has no answer.
     */
    @Nullable
    public Boolean getCorrect() {
        return correct;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    /**
     * @return the url of the drawing stored on the server, if any.
     */
    @Nullable
    public String getImageUrl() {
        return image_url;
    }

    /**
     * @return the key of the drawing saved on the device for this flashcard in this category.
     */
    @NonNull
    public String getLocalImageUrl() {
        return String.format(java.util.Locale.US, LOCAL_IMAGE_URL_FORMAT, flashcard_id, category_id);
    }

    @Nullable
    public String getRawAnswerData() {
        return raw_answer_data;
    }

    /**
     * @return the raw answer data of a Hotspot question; (0, 0) when there is none.
     */
    @NonNull
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        HotspotEntry entry = parseRawAnswerData(HotspotEntry.class);
        return entry != null ? entry : new HotspotEntry(0, 0);
    }

    /**
     * @return the raw answer data of a (fractional) numeric entry question; empty when there is none.
     */
    @NonNull
    public AnswerNumericEntry getRawAnswerDataAsNumericEntry() {
        AnswerNumericEntry entry = parseRawAnswerData(AnswerNumericEntry.class);
        return entry != null ? entry : new AnswerNumericEntry();
    }

    /**
     * @return the raw answer data of an Ordered Response question; no answer ids when there is none.
     */
    @NonNull
    public OrderedResponseEntry getRawAnswerDataAsOrderedResponseEntry() {
        OrderedResponseEntry entry = parseRawAnswerData(OrderedResponseEntry.class);
        return entry != null ? entry : new OrderedResponseEntry(new java.util.ArrayList<>());
    }

    @Nullable
    private <T> T parseRawAnswerData(@NonNull Class<T> entryClass) {
        Debug.v("raw_answer_data: %s", raw_answer_data);
        T entry = null;
        if (!TextUtils.isEmpty(raw_answer_data)) {
            try {
                entry = new Gson().fromJson(raw_answer_data, entryClass);
            } catch (Exception e) {
                Debug.e(e);
            }
        }
        return entry;
    }

    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    /**
     * @return true when a drawing was saved on the device and not uploaded yet.
     */
    public boolean hasImageToUpload() {
        return image_to_upload;
    }

    public void setImageUrl(String imageUrl) {
        this.image_url = imageUrl;
    }

    public void setRawAnswerData(String rawAnswerData) {
        this.raw_answer_data = rawAnswerData;
    }

    /**
     * Sets the drawing to upload as a {@code data:image/png;base64,...} string.
     */
    public void setScratchPadImage(String scratchPadImage) {
        this.scratch_pad_image = scratchPadImage;
    }

    public void setTimeInSeconds(int timeInSeconds) {
        this.time_in_seconds = timeInSeconds;
    }
}
