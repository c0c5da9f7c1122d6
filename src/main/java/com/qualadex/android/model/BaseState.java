package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * Base of every per-user state row (flashcard states, bookmarks, notes, purchase receipts, ...).
 * <br/>
 * A state lives in its own table keyed by a local {@code _id}, carries a {@code synced} flag telling
 * whether the server already has it, and usually {@code mobile_created_at} (ms) and {@code deleted}.
 * States are uploaded and downloaded by {@link com.qualadex.android.sync.SyncUtils}; the JSON keys are
 * the exposed field names, which match the database columns.
 */
public abstract class BaseState extends Asset {

    public static final String ID = "_id";
    public static final String SYNCED = "synced";
    public static final String MOBILE_CREATED_AT = "mobile_created_at";
    public static final String DELETED = "deleted";

    /** Local row id ({@code _id}); never sent to the server. */
    protected int _id;
    /** Whether the server already has this state; never sent to the server. */
    protected boolean synced;
    @Expose
    protected long mobile_created_at;
    @Expose
    protected boolean deleted;

    public BaseState() {
    }

    /**
     * Reads the common columns that are present in the cursor.
     */
    public BaseState(@NonNull Cursor cursor) {
        int index;
        if ((index = cursor.getColumnIndex(ID)) != -1) {
            _id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(SYNCED)) != -1) {
            synced = cursor.getInt(index) == 1;
        }
        if ((index = cursor.getColumnIndex(MOBILE_CREATED_AT)) != -1) {
            mobile_created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex(DELETED)) != -1) {
            deleted = cursor.getInt(index) == 1;
        }
    }

    public BaseState(@NonNull Parcel in) {
        _id = in.readInt();
        synced = in.readByte() != 0;
        mobile_created_at = in.readLong();
        deleted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(_id);
        out.writeByte((byte) (synced ? 1 : 0));
        out.writeLong(mobile_created_at);
        out.writeByte((byte) (deleted ? 1 : 0));
    }

    /**
     * Get the values to be saved to the database: the row id (when known) and the synced flag.
     * Subclasses add their own columns.
     *
     * @return database values to be saved.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (_id > 0) {
            values.put(ID, _id);
        }
        values.put(SYNCED, synced);
        return values;
    }

    /**
     * Get this state's {@link Uri} to store it in the database.
     *
     * @return the {@link Uri} used to store this state in the database.
     */
    public abstract Uri getDatabaseUri();

    /**
     * @return the local row id ({@code _id}).
     */
    public int getId() {
        return _id;
    }

    /**
     * @return the creation time on the device in milliseconds.
     */
    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
