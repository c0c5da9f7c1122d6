/*
 * Models a link between two assets, each one given by an id, a type and a context, together with a
 * button label, timestamps and a sort position. Data comes in as JSON through Gson's @Expose
 * fields, from a Cursor row, or from a Parcel, and goes out as ContentValues and
 * ContentProviderOperation lists for the asset_associations table. The state field stands apart:
 * it is read only from a query joined with asset_association_states, as in
 * PROJECTION_ASSETS_WITH_STATES, and it is left out of exposure, parcels, inserts, equals and
 * hashCode. Parcel writes and reads must follow the same field order, after the base class's own
 * fields.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "asset_associations")
public class AssetAssociation extends BaseAsset {

    /**
     * Column list for a query that joins associations with their states, selecting the id, the B
     * side, the button text and the state; the constructor looks up the state column under this
     * same qualified name.
     */
    public static final String[] PROJECTION_ASSETS_WITH_STATES = new String[] {
            "asset_associations.id",
            "asset_associations.asset_b_id",
            "asset_associations.asset_b_type",
            "asset_associations.button_text",
            "asset_association_states.state"
    };

    /**
     * Creator interface required to create an AssetAssociation from a {@link Parcel}.
     */
    @SuppressWarnings("unused")
    public static final Creator<AssetAssociation> CREATOR = new Creator<AssetAssociation>() {

        // Delegates to the Parcel constructor, which reads the fields in the order writeToParcel
        // wrote them.
        public AssetAssociation createFromParcel(Parcel in) {
            return new AssetAssociation(in);
        }

        // Parcel uses this to size typed arrays; the entries start out null.
        public AssetAssociation[] newArray(int size) {
            return new AssetAssociation[size];
        }

    };

    @Expose
    private int asset_a_id;

    @Expose
    private String asset_a_type;

    @Expose
    private String asset_a_context;

    @Expose
    private int asset_b_id;

    @Expose
    private String asset_b_type;

    @Expose
    private String asset_b_context;

    @Expose
    private String button_text;

    /**
     * Both timestamps stay 0 when the cursor lacks the column or the JSON leaves out the key.
     */
    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * The JSON key order maps here, but the table column is sort_order, so {"order": 5} gives
     * order 5 and column sort_order = 5.
     */
    @Expose
    private int order;

    /**
     * Not annotated with @Expose; read from the asset_association_states join.
     */
    private String state;


    public AssetAssociation() {
        super();
    }

    // Builds an association from a database row.
    public AssetAssociation(Cursor cursor) {
        // Base fields come from the same row; each column below is optional.
        super(cursor);

        int columnIndex;

        // asset_a_id
        columnIndex = cursor.getColumnIndex("asset_a_id");
        // -1 means the projection left out the column, and the field then keeps its default, 0 for
        // numbers or null for strings.
        if(columnIndex != -1) {
            this.asset_a_id = cursor.getInt(columnIndex);
        }

        // asset_a_type
        columnIndex = cursor.getColumnIndex("asset_a_type");
        if(columnIndex != -1) {
            this.asset_a_type = cursor.getString(columnIndex);
        }

        // asset_a_context
        columnIndex = cursor.getColumnIndex("asset_a_context");
        if(columnIndex != -1) {
            this.asset_a_context = cursor.getString(columnIndex);
        }

        // asset_b_id
        columnIndex = cursor.getColumnIndex("asset_b_id");
        if(columnIndex != -1) {
            this.asset_b_id = cursor.getInt(columnIndex);
        }

        // asset_b_type
        columnIndex = cursor.getColumnIndex("asset_b_type");
        if(columnIndex != -1) {
            this.asset_b_type = cursor.getString(columnIndex);
        }

        // asset_b_context
        columnIndex = cursor.getColumnIndex("asset_b_context");
        if(columnIndex != -1) {
            this.asset_b_context = cursor.getString(columnIndex);
        }

        // button_text
        columnIndex = cursor.getColumnIndex("button_text");
        if(columnIndex != -1) {
            this.button_text = cursor.getString(columnIndex);
        }

        // created_at
        columnIndex = cursor.getColumnIndex("created_at");
        if(columnIndex != -1) {
            this.created_at = cursor.getLong(columnIndex);
        }

        // updated_at
        columnIndex = cursor.getColumnIndex("updated_at");
        if(columnIndex != -1) {
            this.updated_at = cursor.getLong(columnIndex);
        }

        // sort_order
        columnIndex = cursor.getColumnIndex("sort_order");
        // The sort position is read from column sort_order, not from order.
        if(columnIndex != -1) {
            this.order = cursor.getInt(columnIndex);
        }

        // state
        columnIndex = cursor.getColumnIndex("asset_association_states.state");
        // Looked up by its table-qualified name, the same one listed in
        // PROJECTION_ASSETS_WITH_STATES; a row without that column leaves state null.
        if(columnIndex != -1) {
            this.state = cursor.getString(columnIndex);
        }

    }

    // Constructor used by AssetAssociation.CREATOR (Parcelable interface).
    public AssetAssociation(Parcel in) {
        super(in);

        // Reads must mirror writeToParcel exactly: the base fields first, then these ten values in
        // the same order and types; any mismatch shifts every later read.
        asset_a_id = in.readInt();
        asset_a_type = in.readString();
        asset_a_context = in.readString();
        asset_b_id = in.readInt();
        asset_b_type = in.readString();
        asset_b_context = in.readString();
        button_text = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        order = in.readInt();
        // State is not parcelled.
    }

    /**
     * Builds, without running, a single delete that selects the row by id on the
     * asset_associations URI.
     */
    @Override
    @NonNull
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation contentProviderOperation;

        // Asset Associations table
        contentProviderOperation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build();
        contentProviderOperations.add(contentProviderOperation);

        return contentProviderOperations;
    }

    /**
     * Returns one insert built from getContentValues; nothing is applied here.
     */
    @Override
    @NonNull
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation contentProviderOperation;

        // AssetAssociations
        contentProviderOperation = ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build();
        contentProviderOperations.add(contentProviderOperation);

        // States are not inserted here.

        return contentProviderOperations;
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality needs the same class, equal base fields and all ten exposed fields; state is
     * ignored, so two associations that differ only in state count as equal.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        // BaseAsset's own comparison runs first, so the fields it holds count as well.
        if (!super.equals(other)) {
            return false;
        }

        AssetAssociation that = (AssetAssociation) other;

        return asset_a_id == that.asset_a_id
                && asset_b_id == that.asset_b_id
                && created_at == that.created_at
                && updated_at == that.updated_at
                && order == that.order
                && Objects.equals(asset_a_type, that.asset_a_type)
                && Objects.equals(asset_a_context, that.asset_a_context)
                && Objects.equals(asset_b_type, that.asset_b_type)
                && Objects.equals(asset_b_context, that.asset_b_context)
                && Objects.equals(button_text, that.button_text);
    }

    public String getAssetAContext() {
        return this.asset_a_context;
    }

    public int getAssetAId() {
        return this.asset_a_id;
    }

    public String getAssetAType() {
        return this.asset_a_type;
    }

    public String getAssetBContext() {
        return this.asset_b_context;
    }

    public int getAssetBId() {
        return this.asset_b_id;
    }

    public String getAssetBType() {
        return this.asset_b_type;
    }

    public String getButtonText() {
        return this.button_text;
    }

    /**
     * Column names match the fields except for order, which is written as sort_order; state is
     * left out because it comes from the joined states table.
     */
    @Override
    @NonNull
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        contentValues.put("asset_a_id", asset_a_id);
        contentValues.put("asset_a_type", asset_a_type);
        contentValues.put("asset_a_context", asset_a_context);
        contentValues.put("asset_b_id", asset_b_id);
        contentValues.put("asset_b_type", asset_b_type);
        contentValues.put("asset_b_context", asset_b_context);
        contentValues.put("button_text", button_text);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);
        contentValues.put("sort_order", order);

        return contentValues;
    }

    public long getCreatedAt() {
        return this.created_at;
    }

    @Override
    @NonNull
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociations.CONTENT_URI;
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * Null unless the row came from the state join or setState was called.
     */
    public String getState() {
        return this.state;
    }

    public long getUpdatedAt() {
        return this.updated_at;
    }

    /**
     * Combines super.hashCode with the same ten fields that equals uses, leaving state out, so
     * equal objects always have equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), asset_a_id, asset_a_type, asset_a_context, asset_b_id, asset_b_type, asset_b_context, button_text, created_at, updated_at, order);
    }

    public void setAssetAContext(String assetAContext) {
        this.asset_a_context = assetAContext;
    }

    public void setAssetAId(int assetAId) {
        this.asset_a_id = assetAId;
    }

    public void setAssetAType(String assetAType) {
        this.asset_a_type = assetAType;
    }

    public void setAssetBContext(String assetBContext) {
        this.asset_b_context = assetBContext;
    }

    public void setAssetBId(int assetBId) {
        this.asset_b_id = assetBId;
    }

    public void setAssetBType(String assetBType) {
        this.asset_b_type = assetBType;
    }

    public void setButtonText(String buttonText) {
        this.button_text = buttonText;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Set only in memory; neither getContentValues nor writeToParcel writes state.
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    /**
     * The order here defines the parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(asset_a_id);
        dest.writeString(asset_a_type);
        dest.writeString(asset_a_context);
        dest.writeInt(asset_b_id);
        dest.writeString(asset_b_type);
        dest.writeString(asset_b_context);
        dest.writeString(button_text);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(order);
        // State is not parcelled.
    }
}
