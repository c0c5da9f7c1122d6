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

import java.util.ArrayList;

/**
 * A category (quiz) status name, e.g. not started / in progress / completed.
 * Synced from the {@code category_statuses} endpoint into the {@code category_statuses} table.
 */
@Api(path = "category_statuses")
public class CategoryStatusAsset extends BaseAsset {

    public static final Parcelable.Creator<CategoryStatusAsset> CREATOR = new Parcelable.Creator<CategoryStatusAsset>() {
        @Override
        public CategoryStatusAsset createFromParcel(Parcel source) {
            return new CategoryStatusAsset(source);
        }

        @Override
        public CategoryStatusAsset[] newArray(int size) {
            return new CategoryStatusAsset[size];
        }
    };

    @Expose
    private String name;

    /**
     * Creates an empty asset (used by Gson).
     */
    public CategoryStatusAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public CategoryStatusAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public CategoryStatusAsset(@NonNull Parcel in) {
        super(in);
        name = in.readString();
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("name", name);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStatuses.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }
}
