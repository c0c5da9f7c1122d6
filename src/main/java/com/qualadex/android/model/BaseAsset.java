package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.AssetType;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Common base for synced assets, holding the server id, deleted flag and local purchased flag.
 * Subclasses supply their table URI and the insert and delete operations.
 */
public abstract class BaseAsset extends Asset implements Syncable {

    public static final String ID = "id";

    @Expose
    protected int id;
    @Expose
    protected boolean deleted;
    private boolean purchased;

    public BaseAsset() {
    }

    /**
     * Only the id is read from the cursor, so deleted and purchased start false.
     */
    public BaseAsset(Cursor cursor) {
        int index;
        if (((index = cursor.getColumnIndex(ID)) != -1)) {
            id = cursor.getInt(index);
        }
    }

    /**
     * Subclasses must call this first so their own reads line up. deleted is not parcelled.
     */
    public BaseAsset(Parcel in) {
        id = in.readInt();
        purchased = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        // The boolean is stored as byte 1 or 0.
        out.writeByte((byte) (purchased ? 1 : 0));
    }

    @NonNull
    public abstract ArrayList<ContentProviderOperation> createDeleteDatabaseOperations();

    @NonNull
    public abstract ArrayList<ContentProviderOperation> createInsertDatabaseOperations();

    /**
     * Get this asset's {@link Uri} to store in the database.
     *
     * @return the {@link Uri} used to store this asset in the database.
     */
    @NonNull
    public abstract Uri getDatabaseUri();

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Gets the asset type declared by {@link AssetType}, or null if the class has none.
     */
    @Override
    @Nullable
    public String getType() {
        // Relies on AssetType being kept at runtime; otherwise getAnnotation always returns null.
        AssetType annotation = getClass().getAnnotation(AssetType.class);
        if (annotation == null) {
            return null;
        }
        return annotation.type();
    }

    @Override
    public boolean isHighlightable() {
        // Default to not being highlightable
        return false;
    }

    /**
     * Requires the exact same class. deleted is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseAsset asset = (BaseAsset) o;

        if (id != asset.id) return false;
        return purchased == asset.purchased;
    }

    @Override
    public int hashCode() {
        // Hashing only the id stays consistent with equals, because equal assets share an id.
        return Objects.hash(id);
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Get the values to be saved to the database.
     * <br/>
     * NOTE: This is useful for {@link #createInsertDatabaseOperations()}.
     *
     * @return database values to be saved.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        // An id of 0 or below is left out. A new asset with id 0 yields values with no "id" key.
        if (id > 0) {
            values.put(ID, id);
        }

        return values;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
