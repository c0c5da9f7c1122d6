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
 * Associates an asset (flashcard, topic, attachment, grouping, ...) with a category of the product,
 * in display order and with a visibility flag.
 * Synced from the {@code product_associations} endpoint into the {@code product_associations} table.
 */
@Api(path = "product_associations")
public class ProductAssociation extends BaseAsset {

    public static final Parcelable.Creator<ProductAssociation> CREATOR = new Parcelable.Creator<ProductAssociation>() {
        @Override
        public ProductAssociation createFromParcel(Parcel source) {
            return new ProductAssociation(source);
        }

        @Override
        public ProductAssociation[] newArray(int size) {
            return new ProductAssociation[size];
        }
    };

    @Expose
    private int category_id;
    @Expose
    private int asset_id;
    @Expose
    private String asset_type;
    @Expose
    private int order;
    @Expose
    private boolean visibility;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    /**
     * Creates an empty association (used by Gson, and to link a downloaded flashcard to its category).
     */
    public ProductAssociation() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public ProductAssociation(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("category_id")) != -1) {
            category_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_id")) != -1) {
            asset_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_type")) != -1) {
            asset_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("sort_order")) != -1) {
            order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("visibility")) != -1) {
            visibility = cursor.getInt(index) != 0;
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
    public ProductAssociation(@NonNull Parcel in) {
        super(in);
        category_id = in.readInt();
        asset_id = in.readInt();
        asset_type = in.readString();
        order = in.readInt();
        visibility = in.readByte() != 0;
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
        values.put("category_id", category_id);
        values.put("asset_id", asset_id);
        values.put("asset_type", asset_type);
        values.put("sort_order", order);
        values.put("visibility", visibility);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductAssociations.CONTENT_URI;
    }

    /**
     * @param categoryId the id of the category (0 for product level).
     */
    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    /**
     * @param assetId the id of the associated asset.
     */
    public void setAssetId(int assetId) {
        this.asset_id = assetId;
    }

    /**
     * @param assetType the type of the associated asset, e.g. {@code V3Flashcard}.
     */
    public void setAssetType(String assetType) {
        this.asset_type = assetType;
    }

    /**
     * @param visibility whether the asset is visible to users who are not previewers.
     */
    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(asset_id);
        dest.writeString(asset_type);
        dest.writeInt(order);
        dest.writeByte((byte) (visibility ? 1 : 0));
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }
}
