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
 * A study strategy page (HTML content).
 * Synced from the {@code study_strategies} endpoint into the {@code study_strategies} table.
 */
@Api(path = "study_strategies")
@AssetType(type = "StudyStrategy")
public class StudyStrategyAsset extends BaseAsset {

    public static final Parcelable.Creator<StudyStrategyAsset> CREATOR = new Parcelable.Creator<StudyStrategyAsset>() {
        @Override
        public StudyStrategyAsset createFromParcel(Parcel source) {
            return new StudyStrategyAsset(source);
        }

        @Override
        public StudyStrategyAsset[] newArray(int size) {
            return new StudyStrategyAsset[size];
        }
    };

    @Expose
    private String content;
    @Expose
    private String raw_content;

    /**
     * Creates an empty asset (used by Gson).
     */
    public StudyStrategyAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public StudyStrategyAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("content")) != -1) {
            content = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("raw_content")) != -1) {
            raw_content = cursor.getString(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public StudyStrategyAsset(@NonNull Parcel in) {
        super(in);
        content = in.readString();
        raw_content = in.readString();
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
        values.put("content", content);
        values.put("raw_content", raw_content);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.StudyStrategies.CONTENT_URI;
    }

    /**
     * @return the strategy as plain content.
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the strategy as HTML.
     */
    public String getRawContent() {
        return raw_content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(raw_content);
    }
}
