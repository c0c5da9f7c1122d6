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

/**
 * The user's overall progress ({@code user_states} row, one per user): the longest streak of
 * correct answers.
 */
@Api(path = "user_states")
public class UserState extends BaseState {

    public static final Parcelable.Creator<UserState> CREATOR = new Parcelable.Creator<UserState>() {
        @Override
        public UserState createFromParcel(Parcel in) {
            return new UserState(in);
        }

        @Override
        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };

    @Expose
    private int longest_streak;

    public UserState() {
    }

    public UserState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("longest_streak")) != -1) {
            longest_streak = cursor.getInt(index);
        }
    }

    public UserState(@NonNull Parcel in) {
        super(in);
        longest_streak = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(longest_streak);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("longest_streak", longest_streak);
        values.put(MOBILE_CREATED_AT, mobile_created_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserStates.CONTENT_URI;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longestStreak) {
        this.longest_streak = longestStreak;
    }
}
