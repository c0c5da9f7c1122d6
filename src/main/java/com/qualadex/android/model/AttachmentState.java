package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's playback progress on an attachment ({@code attachment_states} row): where playback
 * stopped ({@code current_timestamp}, seconds) and the time listened since the last sync
 * ({@code elapsed_seconds}).
 */
@Api(path = "attachment_states")
public class AttachmentState extends BaseState {

    public static final Parcelable.Creator<AttachmentState> CREATOR = new Parcelable.Creator<AttachmentState>() {
        @Override
        public AttachmentState createFromParcel(Parcel in) {
            return new AttachmentState(in);
        }

        @Override
        public AttachmentState[] newArray(int size) {
            return new AttachmentState[size];
        }
    };

    @Expose
    private int attachment_id;
    @Expose
    private int elapsed_seconds;
    @Expose
    private Integer current_timestamp;
    @Expose
    private int total_time;

    public AttachmentState() {
    }

    /**
     * Reads the state columns; the cursor may be an attachment row joined with its state, in which
     * case {@link #getCurrentTimestamp()} stays null when the attachment has no state.
     */
    public AttachmentState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("attachment_id")) != -1) {
            attachment_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("elapsed_seconds")) != -1) {
            elapsed_seconds = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("current_timestamp")) != -1 && !cursor.isNull(index)) {
            current_timestamp = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("total_time")) != -1) {
            total_time = cursor.getInt(index);
        }
    }

    public AttachmentState(@NonNull Parcel in) {
        super(in);
        attachment_id = in.readInt();
        elapsed_seconds = in.readInt();
        current_timestamp = (Integer) in.readValue(Integer.class.getClassLoader());
        total_time = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(attachment_id);
        dest.writeInt(elapsed_seconds);
        dest.writeValue(current_timestamp);
        dest.writeInt(total_time);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("attachment_id", attachment_id);
        values.put("elapsed_seconds", elapsed_seconds);
        values.put("current_timestamp", current_timestamp);
        values.put("total_time", total_time);
        values.put(MOBILE_CREATED_AT, mobile_created_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AttachmentStates.CONTENT_URI;
    }

    public int getAttachmentId() {
        return attachment_id;
    }

    /**
     * @return where playback stopped in seconds, or null when the attachment was never played.
     */
    @Nullable
    public Integer getCurrentTimestamp() {
        return current_timestamp;
    }

    public int getElapsedSeconds() {
        return elapsed_seconds;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachment_id = attachmentId;
    }

    public void setCurrentTimestamp(int currentTimestamp) {
        this.current_timestamp = currentTimestamp;
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsed_seconds = elapsedSeconds;
    }
}
