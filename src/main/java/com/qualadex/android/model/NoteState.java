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
 * A user's note ({@code notes} row) on a notable asset (topic, monograph, ...), optionally inside a
 * context asset. Notes have {@code created_at} / {@code updated_at} (ms) instead of
 * {@code mobile_created_at}; deleting a note marks it {@code deleted} so that the deletion is synced.
 */
@Api(path = "notes")
public class NoteState extends BaseState {

    public static final Parcelable.Creator<NoteState> CREATOR = new Parcelable.Creator<NoteState>() {
        @Override
        public NoteState createFromParcel(Parcel in) {
            return new NoteState(in);
        }

        @Override
        public NoteState[] newArray(int size) {
            return new NoteState[size];
        }
    };

    @Expose
    private int notable_id;
    @Expose
    private String notable_type;
    @Expose
    private int context_id;
    @Expose
    private String context_type;
    @Expose
    private String content;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    public NoteState() {
    }

    public NoteState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("notable_id")) != -1) {
            notable_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("notable_type")) != -1) {
            notable_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("context_id")) != -1) {
            context_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("context_type")) != -1) {
            context_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("content")) != -1) {
            content = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    public NoteState(@NonNull Parcel in) {
        super(in);
        notable_id = in.readInt();
        notable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
        content = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(notable_id);
        dest.writeString(notable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
        dest.writeString(content);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("notable_id", notable_id);
        values.put("notable_type", notable_type);
        values.put("context_id", context_id);
        values.put("context_type", context_type);
        values.put("content", content);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put(DELETED, deleted);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Notes.CONTENT_URI;
    }

    public String getContent() {
        return content;
    }

    public int getNotableId() {
        return notable_id;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContextId(int contextId) {
        this.context_id = contextId;
    }

    public void setContextType(String contextType) {
        this.context_type = contextType;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setNotableId(int notableId) {
        this.notable_id = notableId;
    }

    public void setNotableType(String notableType) {
        this.notable_type = notableType;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }
}
