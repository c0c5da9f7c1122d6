/*
 * Model for a flashcard tied to a user certification, holding its question type, delivery date
 * and, when read through a join, whether it was answered correctly. question_type and
 * delivery_date come from JSON through @Expose, while user_certification_id and correct are set by
 * callers or read from the database. getContentValues and the Cursor constructor map the stored
 * columns, and the delete builder addresses a row through both the user-certification id and the
 * flashcard id. The Parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

public class CertificationFlashcardAsset extends BaseAsset {

    // Date format used by the API for delivery dates.
    public static String DELIVERY_DATE_API_FORMAT = "MM/dd/yyyy";

    /**
     * Columns for a query that joins flashcards with their state rows; the last column supplies
     * the nullable correct value that the Cursor constructor reads.
     */
    public static final String[] PROJECTION_JOIN_FLASHCARD_STATE = new String[]{
            "ase_flashcards.id",
            "ase_flashcards.user_certification_id",
            "ase_flashcards.question_type",
            "ase_flashcards.delivery_date",
            "flashcard_states.correct"
    };

    @Expose private String question_type;
    @Expose private String delivery_date;

    private int user_certification_id;
    /**
     * Three-state value: null when the joined state column is SQL NULL, otherwise true or false.
     * getContentValues leaves it out, so inserts never write it.
     */
    private Boolean correct;

    public CertificationFlashcardAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
        operationArrayList.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(String.valueOf(user_certification_id), String.valueOf(id)))).build());
        return operationArrayList;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
        operationArrayList.add(
                ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                        getDatabaseUri()))
                        .withValues(getContentValues()).build());
        return operationArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds only the three flashcard columns to the base values; correct comes from the joined
        // flashcard_states table and is not written here.
        ContentValues values = super.getContentValues();
        values.put("user_certification_id", user_certification_id);
        values.put("question_type", question_type);
        values.put("delivery_date", delivery_date);
        return values;
    }

    public Boolean getCorrect() {
        return correct;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CertificationFlashcards.CONTENT_URI;
    }

    public String getDeliveryDate() {
        return delivery_date;
    }

    public String getQuestionType() {
        return question_type;
    }

    public int getUserCertificationId() {
        return user_certification_id;
    }

    public void setCorrect(@Nullable Boolean correct) {
        this.correct = correct;
    }

    public void setDeliveryDate(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public void setQuestionType(String question_type) {
        this.question_type = question_type;
    }

    public void setUserCertificationId(int user_certification_id) {
        this.user_certification_id = user_certification_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(user_certification_id);
        dest.writeString(question_type);
        dest.writeString(delivery_date);
        // writeValue keeps a null Boolean distinct from false, and the Parcel constructor reads it
        // back with readValue.
        dest.writeValue(correct);
    }

    public static final Parcelable.Creator<CertificationFlashcardAsset> CREATOR
            = new Parcelable.Creator<CertificationFlashcardAsset>() {
        @Override
        public CertificationFlashcardAsset createFromParcel(Parcel in) {
            return new CertificationFlashcardAsset(in);
        }

        @Override
        public CertificationFlashcardAsset[] newArray(int size) {
            return new CertificationFlashcardAsset[size];
        }
    };

    public CertificationFlashcardAsset(Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("user_certification_id");
        if (columnIndex != -1) {
            user_certification_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("question_type");
        if (columnIndex != -1) {
            question_type = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("delivery_date");
        if (columnIndex != -1) {
            delivery_date = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("correct");
        if (columnIndex != -1) {
            // SQL NULL stays null, 1 becomes true and any other integer becomes false.
            correct = cursor.isNull(columnIndex) ? null : Boolean.valueOf(cursor.getInt(columnIndex) == 1);
        }
    }

    public CertificationFlashcardAsset(Parcel in) {
        super(in);
        user_certification_id = in.readInt();
        question_type = in.readString();
        delivery_date = in.readString();
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
