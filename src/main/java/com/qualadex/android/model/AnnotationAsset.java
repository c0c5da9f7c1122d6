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
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * An annotation: a short HTML body shown in an overlay when a link inside content points to it.
 * Synced from the {@code annotations} endpoint into the {@code annotations} table.
 */
@Api(path = "annotations")
@AssetType(type = "Annotation")
public class AnnotationAsset extends BaseAsset {

    public static final Parcelable.Creator<AnnotationAsset> CREATOR = new Parcelable.Creator<AnnotationAsset>() {
        @Override
        public AnnotationAsset createFromParcel(Parcel source) {
            return new AnnotationAsset(source);
        }

        @Override
        public AnnotationAsset[] newArray(int size) {
            return new AnnotationAsset[size];
        }
    };

    @Expose
    private String body;

    /**
     * Creates an empty asset (used by Gson).
     */
    public AnnotationAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public AnnotationAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("body")) != -1) {
            body = cursor.getString(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public AnnotationAsset(@NonNull Parcel in) {
        super(in);
        body = in.readString();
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
        values.put("body", body);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Annotations.CONTENT_URI;
    }

    /**
     * @return the annotation's HTML body.
     */
    public String getBody() {
        return body;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(body);
    }
}
