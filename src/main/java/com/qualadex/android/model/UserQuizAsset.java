package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.provider.DatabaseHelper;

import java.util.ArrayList;

/**
 * A custom quiz built by the user from chosen flashcards. Locally it is a {@code user_quizzes} row whose
 * {@code _id} is this asset's id (and also the id of the quiz's own category, see
 * {@code UserHelper.createUserQuiz}), with its flashcards in {@code user_quizzes_flashcards}; on the server it is
 * identified by {@code quiz_id}. Quizzes are uploaded one by one and downloaded with the user's states.
 */
@Api(path = "user_quizzes")
public class UserQuizAsset extends BaseAsset {

    /**
     * Local id column of {@code user_quizzes}.
     */
    public static final String LOCAL_ID = "_id";

    /**
     * Alias of {@code category_states.category_status_id} in quiz rows joined with the quiz's category state.
     */
    public static final String CATEGORY_STATE_STATUS_ID = "category_state_status_id";

    /**
     * Alias of {@code category_states.number} in quiz rows joined with the quiz's category state.
     */
    public static final String CATEGORY_STATE_NUMBER = "category_state_number";

    /**
     * Columns of quiz rows joined with the quiz's category state ({@code user_quizzes LEFT OUTER JOIN category_states}).
     */
    public static final String[] PROJECTION_CATEGORY_STATES = new String[]{
            DatabaseHelper.Tables.USER_QUIZZES + "." + LOCAL_ID,
            DatabaseHelper.Tables.USER_QUIZZES + ".quiz_id",
            DatabaseHelper.Tables.USER_QUIZZES + ".quiz_name",
            DatabaseHelper.Tables.USER_QUIZZES + ".category_id",
            DatabaseHelper.Tables.USER_QUIZZES + ".review_after_finish",
            DatabaseHelper.Tables.USER_QUIZZES + ".synced",
            DatabaseHelper.Tables.USER_QUIZZES + ".deleted",
            DatabaseHelper.Tables.CATEGORY_STATES + ".category_status_id AS " + CATEGORY_STATE_STATUS_ID,
            DatabaseHelper.Tables.CATEGORY_STATES + ".number AS " + CATEGORY_STATE_NUMBER
    };

    public static final Parcelable.Creator<UserQuizAsset> CREATOR = new Parcelable.Creator<UserQuizAsset>() {
        @Override
        public UserQuizAsset createFromParcel(Parcel source) {
            return new UserQuizAsset(source);
        }

        @Override
        public UserQuizAsset[] newArray(int size) {
            return new UserQuizAsset[size];
        }
    };

    @Expose
    private int quiz_id;
    @Expose
    private String quiz_name;
    @Expose
    private int category_id;
    @Expose
    private boolean review_after_finish;
    @Expose
    private int[] flashcard_ids = new int[0];

    /**
     * (Not serialized) Whether the local row matches the server.
     */
    private boolean synced;

    /**
     * (Not serialized) The status id of the quiz's category state ({@code category_state_status_id} column).
     */
    private int categoryStateStatusId;

    /**
     * (Not serialized) The current question number of the quiz's category state ({@code category_state_number} column).
     */
    private int categoryStateNumber;

    /**
     * (Not serialized) The quiz's flashcards, when loaded.
     */
    private ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

    /**
     * Creates an empty quiz (used by Gson and {@code UserHelper.createUserQuiz}).
     */
    public UserQuizAsset() {
        super();
    }

    /**
     * Reads the quiz from the current row of a cursor; {@code _id} is the local id.
     *
     * @param cursor positioned on the row to read.
     */
    public UserQuizAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex(LOCAL_ID)) != -1) {
            id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("quiz_id")) != -1) {
            quiz_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("quiz_name")) != -1) {
            quiz_name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("category_id")) != -1) {
            category_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("review_after_finish")) != -1) {
            review_after_finish = cursor.getInt(index) != 0;
        }
        if ((index = cursor.getColumnIndex("synced")) != -1) {
            synced = cursor.getInt(index) != 0;
        }
        if ((index = cursor.getColumnIndex("deleted")) != -1) {
            deleted = cursor.getInt(index) != 0;
        }
        if ((index = cursor.getColumnIndex(CATEGORY_STATE_STATUS_ID)) != -1) {
            categoryStateStatusId = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(CATEGORY_STATE_NUMBER)) != -1) {
            categoryStateNumber = cursor.getInt(index);
        }
    }

    /**
     * Reads the quiz written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public UserQuizAsset(@NonNull Parcel in) {
        super(in);
        quiz_id = in.readInt();
        quiz_name = in.readString();
        category_id = in.readInt();
        review_after_finish = in.readByte() != 0;
        flashcard_ids = in.createIntArray();
        synced = in.readByte() != 0;
        deleted = in.readByte() != 0;
        categoryStateStatusId = in.readInt();
        categoryStateNumber = in.readInt();
        in.readTypedList(flashcardAssets, FlashcardAsset.CREATOR);
    }

    /**
     * Deletes the local quiz row; its {@code user_quizzes_flashcards} rows go with it (delete trigger).
     */
    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection(LOCAL_ID + "=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * Inserts the quiz row, then one {@code user_quizzes_flashcards} row per flashcard.
     */
    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.UserQuizzesFlashcards.CONTENT_URI,
                DatabaseHelper.UserQuizzesFlashcards.USER_QUIZ_ID, id, DatabaseHelper.UserQuizzesFlashcards.FLASHCARD_ID, flashcard_ids);
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The values of the {@code user_quizzes} row; the local {@code _id} is only written when the asset has an id.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        if (id != 0) {
            values.put(LOCAL_ID, id);
        }
        values.put("quiz_id", quiz_id);
        values.put("quiz_name", quiz_name);
        values.put("category_id", category_id);
        values.put("review_after_finish", review_after_finish);
        values.put("synced", synced);
        values.put("deleted", deleted);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserQuiz.CONTENT_URI;
    }

    /**
     * @return the id of the quiz's category (the local id until the server assigns one).
     */
    public int getCategoryId() {
        return category_id;
    }

    /**
     * @param categoryId the id of the quiz's category.
     */
    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    /**
     * @return the current question number of the quiz's category state.
     */
    public int getCategoryStateNumber() {
        return categoryStateNumber;
    }

    /**
     * @return the status id of the quiz's category state.
     */
    public int getCategoryStateStatusId() {
        return categoryStateStatusId;
    }

    /**
     * @return the quiz's flashcards, when loaded.
     */
    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcardAssets;
    }

    /**
     * @param flashcardAssets the quiz's flashcards.
     */
    public void setFlashcardAssets(ArrayList<FlashcardAsset> flashcardAssets) {
        this.flashcardAssets = flashcardAssets;
    }

    /**
     * @return the ids of the quiz's flashcards.
     */
    public int[] getFlashcardIds() {
        return flashcard_ids;
    }

    /**
     * @param flashcardIds the ids of the quiz's flashcards.
     */
    public void setFlashcardIds(int[] flashcardIds) {
        this.flashcard_ids = flashcardIds;
    }

    /**
     * @return the server's id of the quiz, 0 until uploaded.
     */
    public int getQuizId() {
        return quiz_id;
    }

    /**
     * @return the name the user gave the quiz.
     */
    public String getQuizName() {
        return quiz_name;
    }

    /**
     * @param quizName the name the user gave the quiz.
     */
    public void setQuizName(String quizName) {
        this.quiz_name = quizName;
    }

    /**
     * @return whether answers are reviewed after finishing the quiz (quiz style) instead of after each question.
     */
    public boolean isReviewAfterFinish() {
        return review_after_finish;
    }

    /**
     * @param reviewAfterFinish whether answers are reviewed after finishing the quiz.
     */
    public void setReviewAfterFinish(boolean reviewAfterFinish) {
        this.review_after_finish = reviewAfterFinish;
    }

    /**
     * @param synced whether the local row matches the server.
     */
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(quiz_id);
        dest.writeString(quiz_name);
        dest.writeInt(category_id);
        dest.writeByte((byte) (review_after_finish ? 1 : 0));
        dest.writeIntArray(flashcard_ids);
        dest.writeByte((byte) (synced ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeInt(categoryStateStatusId);
        dest.writeInt(categoryStateNumber);
        dest.writeTypedList(flashcardAssets);
    }
}
