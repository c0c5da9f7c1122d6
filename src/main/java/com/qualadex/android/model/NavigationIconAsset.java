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
 * An icon image referenced by navigation items.
 * Synced from the {@code navigation_icons} endpoint into the {@code navigation_icons} table.
 */
@Api(path = "navigation_icons")
public class NavigationIconAsset extends BaseAsset {

    public static final Parcelable.Creator<NavigationIconAsset> CREATOR = new Parcelable.Creator<NavigationIconAsset>() {
        @Override
        public NavigationIconAsset createFromParcel(Parcel source) {
            return new NavigationIconAsset(source);
        }

        @Override
        public NavigationIconAsset[] newArray(int size) {
            return new NavigationIconAsset[size];
        }
    };

    @Expose
    private String filename;
    @Expose
    private String url;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    /**
     * Creates an empty asset (used by Gson).
     */
    public NavigationIconAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public NavigationIconAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("filename")) != -1) {
            filename = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("url")) != -1) {
            url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public NavigationIconAsset(@NonNull Parcel in) {
        super(in);
        filename = in.readString();
        url = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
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
        values.put("filename", filename);
        values.put("url", url);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationIcons.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filename);
        dest.writeString(url);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }
}
