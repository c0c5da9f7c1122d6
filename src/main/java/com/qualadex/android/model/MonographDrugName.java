package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.provider.DatabaseHelper;

import java.util.ArrayList;

/**
 * A drug name (generic or trade name) of a monograph, as found by the monograph search. Rows of
 * {@code monograph_drug_names} are written by {@link MonographAsset}; this asset only reads them, with the
 * monograph's id as its own id so that opening a result opens the monograph.
 */
public class MonographDrugName extends BaseAsset {

    /**
     * Columns read by {@link #MonographDrugName(Cursor)}: the monograph id as {@code id}, and the name.
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter(DatabaseHelper.Tables.MONOGRAPH_DRUG_NAMES + ".monograph_id AS " + ID),
            DatabaseHelper.Tables.MONOGRAPH_DRUG_NAMES + ".name"
    };

    public static final Parcelable.Creator<MonographDrugName> CREATOR = new Parcelable.Creator<MonographDrugName>() {
        @Override
        public MonographDrugName createFromParcel(Parcel source) {
            return new MonographDrugName(source);
        }

        @Override
        public MonographDrugName[] newArray(int size) {
            return new MonographDrugName[size];
        }
    };

    private String name;

    /**
     * Creates an empty drug name.
     */
    public MonographDrugName() {
        super();
    }

    /**
     * Reads the drug name from the current row of a cursor; the {@code id} column holds the monograph id.
     *
     * @param cursor positioned on the row to read.
     */
    public MonographDrugName(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }
    }

    /**
     * Reads the drug name written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public MonographDrugName(@NonNull Parcel in) {
        super(in);
        name = in.readString();
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("name=?", new String[]{name})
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

    /**
     * The values of a {@code monograph_drug_names} row: the name and the monograph (this asset's id).
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("monograph_id", id);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.MonographDrugNames.CONTENT_URI;
    }

    /**
     * @return the drug name.
     */
    public String getDrugName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }
}
