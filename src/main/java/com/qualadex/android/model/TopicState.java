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
 * A status the user reached on a topic ({@code topic_states} row), e.g. {@code "viewed"}.
 */
@Api(path = "topic_states")
public class TopicState extends BaseState {

    public static final Parcelable.Creator<TopicState> CREATOR = new Parcelable.Creator<TopicState>() {
        @Override
        public TopicState createFromParcel(Parcel in) {
            return new TopicState(in);
        }

        @Override
        public TopicState[] newArray(int size) {
            return new TopicState[size];
        }
    };

    @Expose
    private int topic_id;
    @Expose
    private String status;

    public TopicState() {
    }

    public TopicState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("topic_id")) != -1) {
            topic_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("status")) != -1) {
            status = cursor.getString(index);
        }
    }

    public TopicState(@NonNull Parcel in) {
        super(in);
        topic_id = in.readInt();
        status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(topic_id);
        dest.writeString(status);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("topic_id", topic_id);
        values.put("status", status);
        values.put(MOBILE_CREATED_AT, mobile_created_at);
        values.put(DELETED, deleted);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TopicStates.CONTENT_URI;
    }

    public String getStatus() {
        return status;
    }

    public int getTopicId() {
        return topic_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTopicId(int topicId) {
        this.topic_id = topicId;
    }
}
