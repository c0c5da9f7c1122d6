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
 * A user classification (e.g. student or professional) with the purchase order preferred for it.
 * Synced from the {@code classifications} endpoint into the {@code classifications} table.
 */
@Api(path = "classifications")
public class ClassificationAsset extends BaseAsset {

    public static final Parcelable.Creator<ClassificationAsset> CREATOR = new Parcelable.Creator<ClassificationAsset>() {
        @Override
        public ClassificationAsset createFromParcel(Parcel source) {
            return new ClassificationAsset(source);
        }

        @Override
        public ClassificationAsset[] newArray(int size) {
            return new ClassificationAsset[size];
        }
    };

    @Expose
    private String name;
    @Expose
    private String display_name;
    @Expose
    private Integer preferred_purchase_order_id;

    /**
     * Creates an empty asset (used by Gson).
     */
    public ClassificationAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public ClassificationAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("display_name")) != -1) {
            display_name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("preferred_purchase_order_id")) != -1 && !cursor.isNull(index)) {
            preferred_purchase_order_id = cursor.getInt(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public ClassificationAsset(@NonNull Parcel in) {
        super(in);
        name = in.readString();
        display_name = in.readString();
        preferred_purchase_order_id = (Integer) in.readValue(Integer.class.getClassLoader());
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
        values.put("display_name", display_name);
        values.put("preferred_purchase_order_id", preferred_purchase_order_id);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Classifications.CONTENT_URI;
    }

    /**
     * @return the classification's internal name, matching {@code user.classification}.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the name shown for the classification.
     */
    public String getDisplayName() {
        return display_name;
    }

    /**
     * @return the id of the purchase order offered first to users of this classification, or null if none.
     */
    public Integer getPreferredPurchaseOrderId() {
        return preferred_purchase_order_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name);
        dest.writeValue(preferred_purchase_order_id);
    }
}
