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
 * A collapsible subtopic of a mnemonic.
 * Synced from the {@code mnemonic_subtopics} endpoint into the {@code mnemonic_subtopics} table.
 */
@Api(path = "mnemonic_subtopics")
@AssetType(type = "MnemonicSubtopic")
public class MnemonicSubtopicAsset extends BaseAsset {

    public static final Parcelable.Creator<MnemonicSubtopicAsset> CREATOR = new Parcelable.Creator<MnemonicSubtopicAsset>() {
        @Override
        public MnemonicSubtopicAsset createFromParcel(Parcel source) {
            return new MnemonicSubtopicAsset(source);
        }

        @Override
        public MnemonicSubtopicAsset[] newArray(int size) {
            return new MnemonicSubtopicAsset[size];
        }
    };

    @Expose
    private int number;
    @Expose
    private String title;
    @Expose
    private String raw_content;
    @Expose
    private int mnemonic_id;

    /**
     * Creates an empty asset (used by Gson).
     */
    public MnemonicSubtopicAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public MnemonicSubtopicAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("number")) != -1) {
            number = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("raw_content")) != -1) {
            raw_content = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("mnemonic_id")) != -1) {
            mnemonic_id = cursor.getInt(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public MnemonicSubtopicAsset(@NonNull Parcel in) {
        super(in);
        number = in.readInt();
        title = in.readString();
        raw_content = in.readString();
        mnemonic_id = in.readInt();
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
        values.put("number", number);
        values.put("title", title);
        values.put("raw_content", raw_content);
        values.put("mnemonic_id", mnemonic_id);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.MnemonicSubtopics.CONTENT_URI;
    }

    /**
     * @return the subtopic title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the subtopic content as HTML.
     */
    public String getRawContent() {
        return raw_content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(number);
        dest.writeString(title);
        dest.writeString(raw_content);
        dest.writeInt(mnemonic_id);
    }
}
