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
 * A bookmark ({@code bookmarks} row) on a bookmarkable asset (flashcard, topic, monograph, ...),
 * optionally inside a context asset (e.g. the flashcard's category). Removing a bookmark marks it
 * {@code deleted} so that the deletion is synced.
 */
@Api(path = "bookmarks")
public class BookmarkState extends BaseState {

    public static final Parcelable.Creator<BookmarkState> CREATOR = new Parcelable.Creator<BookmarkState>() {
        @Override
        public BookmarkState createFromParcel(Parcel in) {
            return new BookmarkState(in);
        }

        @Override
        public BookmarkState[] newArray(int size) {
            return new BookmarkState[size];
        }
    };

    @Expose
    private int bookmarkable_id;
    @Expose
    private String bookmarkable_type;
    @Expose
    private int context_id;
    @Expose
    private String context_type;

    public BookmarkState() {
    }

    public BookmarkState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("bookmarkable_id")) != -1) {
            bookmarkable_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("bookmarkable_type")) != -1) {
            bookmarkable_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("context_id")) != -1) {
            context_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("context_type")) != -1) {
            context_type = cursor.getString(index);
        }
    }

    public BookmarkState(@NonNull Parcel in) {
        super(in);
        bookmarkable_id = in.readInt();
        bookmarkable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(bookmarkable_id);
        dest.writeString(bookmarkable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("bookmarkable_id", bookmarkable_id);
        values.put("bookmarkable_type", bookmarkable_type);
        values.put("context_id", context_id);
        values.put("context_type", context_type);
        values.put(MOBILE_CREATED_AT, mobile_created_at);
        values.put(DELETED, deleted);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Bookmarks.CONTENT_URI;
    }

    public void setBookmarkableId(int bookmarkableId) {
        this.bookmarkable_id = bookmarkableId;
    }

    public void setBookmarkableType(String bookmarkableType) {
        this.bookmarkable_type = bookmarkableType;
    }

    public void setContextId(int contextId) {
        this.context_id = contextId;
    }

    public void setContextType(String contextType) {
        this.context_type = contextType;
    }
}
