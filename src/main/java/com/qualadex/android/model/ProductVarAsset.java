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
 * The value of a product variable; its key is the {@link ProductVarTypeAsset} it points to.
 * Synced from the {@code product_vars} endpoint into the {@code product_vars} table.
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {

    public static final Parcelable.Creator<ProductVarAsset> CREATOR = new Parcelable.Creator<ProductVarAsset>() {
        @Override
        public ProductVarAsset createFromParcel(Parcel source) {
            return new ProductVarAsset(source);
        }

        @Override
        public ProductVarAsset[] newArray(int size) {
            return new ProductVarAsset[size];
        }
    };

    @Expose
    private int product_var_type_id;
    @Expose
    private String value;

    /**
     * Creates an empty asset (used by Gson).
     */
    public ProductVarAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public ProductVarAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("product_var_type_id")) != -1) {
            product_var_type_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("value")) != -1) {
            value = cursor.getString(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public ProductVarAsset(@NonNull Parcel in) {
        super(in);
        product_var_type_id = in.readInt();
        value = in.readString();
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
        values.put("product_var_type_id", product_var_type_id);
        values.put("value", value);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(product_var_type_id);
        dest.writeString(value);
    }
}
