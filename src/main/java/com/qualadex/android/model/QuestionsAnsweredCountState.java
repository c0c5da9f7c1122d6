package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.Calendar;

/**
 * Number of questions the user answered on one day ({@code questions_answered_count_states} row).
 * The day is stored as {@link #DATE_FORMAT} text. The table has no synced flag: counts are
 * downloaded with the user stats and incremented locally.
 */
public class QuestionsAnsweredCountState extends BaseState {

    /** Format of the {@code date} column. */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final Parcelable.Creator<QuestionsAnsweredCountState> CREATOR = new Parcelable.Creator<QuestionsAnsweredCountState>() {
        @Override
        public QuestionsAnsweredCountState createFromParcel(Parcel in) {
            return new QuestionsAnsweredCountState(in);
        }

        @Override
        public QuestionsAnsweredCountState[] newArray(int size) {
            return new QuestionsAnsweredCountState[size];
        }
    };

    @Expose
    private String date;
    @Expose
    private int count;

    public QuestionsAnsweredCountState() {
    }

    public QuestionsAnsweredCountState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("date")) != -1) {
            date = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("count")) != -1) {
            count = cursor.getInt(index);
        }
    }

    public QuestionsAnsweredCountState(@NonNull Parcel in) {
        super(in);
        date = in.readString();
        count = in.readInt();
    }

    /**
     * Formats a day the way the {@code date} column stores it.
     */
    @NonNull
    public static String getFormattedDate(@NonNull Calendar calendar) {
        return DateFormatUtils.format(calendar.getTime(), DATE_FORMAT);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(date);
        dest.writeInt(count);
    }

    /**
     * The table has no synced / mobile_created_at columns, so only the row id, date and count are saved.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (_id > 0) {
            values.put(ID, _id);
        }
        values.put("date", date);
        values.put("count", count);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
    }

    public int getCount() {
        return count;
    }
}
