package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseHelper;

/**
 * The user's progress in one category or quiz ({@code category_states} row): its {@link CategoryStatus},
 * the position reached ({@code number}) and the longest streak of correct answers.
 */
@Api(path = "category_states")
public class CategoryState extends BaseState {

    /**
     * Columns of a category state list (category states joined with their categories).
     */
    public static final String[] PROJECTION = {
        DatabaseHelper.Tables.CATEGORY_STATES + "._id",
        DatabaseHelper.Tables.CATEGORY_STATES + ".category_status_id",
        DatabaseHelper.Tables.CATEGORY_STATES + ".category_id",
        DatabaseHelper.Tables.CATEGORY_STATES + ".number",
        DatabaseHelper.Tables.CATEGORY_STATES + ".longest_streak",
        DatabaseHelper.Tables.CATEGORY_STATES + ".mobile_created_at",
        DatabaseHelper.Tables.CATEGORY_STATES + ".synced",
    };

    public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {
        @Override
        public CategoryState createFromParcel(Parcel in) {
            return new CategoryState(in);
        }

        @Override
        public CategoryState[] newArray(int size) {
            return new CategoryState[size];
        }
    };

    @Expose
    private int category_status_id;
    @Expose
    private int category_id;
    @Expose
    private int number;
    @Expose
    private int longest_streak;

    public CategoryState() {
    }

    public CategoryState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("category_status_id")) != -1) {
            category_status_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("category_id")) != -1) {
            category_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("number")) != -1) {
            number = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("longest_streak")) != -1) {
            longest_streak = cursor.getInt(index);
        }
    }

    public CategoryState(@NonNull Parcel in) {
        super(in);
        category_status_id = in.readInt();
        category_id = in.readInt();
        number = in.readInt();
        longest_streak = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category_status_id);
        dest.writeInt(category_id);
        dest.writeInt(number);
        dest.writeInt(longest_streak);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("category_status_id", category_status_id);
        values.put("category_id", category_id);
        values.put("number", number);
        values.put("longest_streak", longest_streak);
        values.put(MOBILE_CREATED_AT, mobile_created_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStates.CONTENT_URI;
    }

    public int getCategoryId() {
        return category_id;
    }

    public int getCategoryStatusId() {
        return category_status_id;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    /**
     * @return the index of the last flashcard reached in the quiz.
     */
    public int getNumber() {
        return number;
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public void setCategoryStatusId(int categoryStatusId) {
        this.category_status_id = categoryStatusId;
    }

    public void setLongestStreak(int longestStreak) {
        this.longest_streak = longestStreak;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
