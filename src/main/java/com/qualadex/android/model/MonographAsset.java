/*
 * Represents one monograph record and moves it between three forms: rows in the content provider,
 * an Android Parcel and, through the Gson-annotated fields, JSON. createInsertDatabaseOperations
 * and createDeleteDatabaseOperations each build a batch of provider operations. Each batch touches
 * the monographs table, one drug-name row per generic or trade name, and the category link rows.
 * Every URI in both batches is marked as called from the sync adapter. The comma-separated
 * trade_names string is split by getSplitTradeNames, which both batches share. writeToParcel and
 * the Parcel constructor must write and read fields in the same order, after the superclass's own
 * fields.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "monographs")
@AssetType(type = "Monograph")
public class MonographAsset extends BaseAsset {

    @Expose
    private String publisher_id;

    @Expose
    private String description;

    @Expose
    private long publisher_last_updated_at;

    @Expose
    private long updated_at;

    /**
     * Arbitrary JSON tree kept as parsed Gson elements in memory, but stored as JSON text both in
     * the data_attributes column and in a Parcel, so each boundary crossing serializes or parses
     * it again.
     */
    @Expose
    private JsonElement data_attributes;

    private String generic_name;
    private String trade_names;
    private String lrc_rating;

    /**
     * Starts as an empty array, so an asset built by the no-argument or Cursor constructor adds no
     * category link rows on insert; a setter or Parcel can still make it null, which the insert
     * path checks.
     */
    @Expose
    private int[] category_ids = new int[0];

    public MonographAsset() {
    }

    /**
     * Builds removals for every row that createInsertDatabaseOperations adds for this monograph:
     * the main row by id, name rows addressed by the name string itself rather than by id, and
     * category links by selection. The names come from the current generic_name and trade_names,
     * so they must still match what was inserted for the old rows to be found.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete from "Monographs" table.
        final Uri monographsUri = DatabaseContract.Monographs.buildMonographUri(String.valueOf(id));
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(monographsUri)).build());

        // Delete from "MonographDrugNames" table.
        final Uri monographDrugNamesUri = DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(generic_name);
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(monographDrugNamesUri)).build());

        // One delete per split trade name, e.g. "Alpha, Beta" deletes the name rows for "Alpha"
        // and "Beta".
        for (String tradeName : getSplitTradeNames()) {
            final Uri tradeNameUri = DatabaseContract.MonographDrugNames.buildMonographDrugNameUri(tradeName);

            operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(tradeNameUri)).build());
        }

        // Delete from "MonographsCategories" table.
        final Uri monographsCategoriesUri = DatabaseContract.MonographsCategories.CONTENT_URI;
        // Category links have no per-row URI here, so the whole table URI is filtered by
        // monograph_id to remove every link of this monograph at once.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(monographsCategoriesUri))
                .withSelection("monograph_id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * Order is main row, then generic name, then trade names, then category links, each as its own
     * insert. Name rows and category rows carry this monograph's id in monograph_id so they point
     * back to the main row.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Insert into "Monographs" table.
        final Uri monographsUri = DatabaseContract.Monographs.CONTENT_URI;
        final ContentValues monographsValues = getContentValues();

        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(monographsUri)).withValues(monographsValues).build());

        // A null or empty generic name produces no name row at all rather than a blank one.
        if (!TextUtils.isEmpty(generic_name)) {
            // Insert generic drug name into "MonographDrugNames" table.
            final Uri monographDrugNamesUri = DatabaseContract.MonographDrugNames.CONTENT_URI;

            final ContentValues monographDrugNamesValues = new ContentValues();
            monographDrugNamesValues.put("name", generic_name);
            monographDrugNamesValues.put("monograph_id", id);

            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(monographDrugNamesUri)).withValues(monographDrugNamesValues).build());
        }

        for (String tradeName : getSplitTradeNames()) {
            // String.split can yield an empty piece, e.g. ",Alpha" splits to "" and "Alpha"; the
            // empty one is skipped here so no blank name is inserted.
            if (!TextUtils.isEmpty(tradeName)) {
                // Insert trade name into "MonographDrugNames" table.
                final Uri monographDrugNamesUri = DatabaseContract.MonographDrugNames.CONTENT_URI;

                final ContentValues monographDrugNamesValues = new ContentValues();
                monographDrugNamesValues.put("name", tradeName);
                monographDrugNamesValues.put("monograph_id", id);

                operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(monographDrugNamesUri)).withValues(monographDrugNamesValues).build());
            }
        }

        // The field can be null after setCategoryIds(null) or a Parcel that carried a null array;
        // then no link rows are added.
        if (category_ids != null) {
            for (int categoryId : category_ids) {
                // Insert category ID into "MonographsCategories" table.
                final Uri monographsCategoriesUri = DatabaseContract.MonographsCategories.CONTENT_URI;

                final ContentValues monographsCategoriesValues = new ContentValues();
                monographsCategoriesValues.put("monograph_id", id);
                monographsCategoriesValues.put("category_id", categoryId);

                operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(monographsCategoriesUri)).withValues(monographsCategoriesValues).build());
            }
        }

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equal only when the runtime classes match exactly, the inherited id matches and the
     * superclass's equals also agrees; the monograph-specific fields take no part in the
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MonographAsset that = (MonographAsset) o;

        return id == that.id && super.equals(o);
    }

    public int[] getCategoryIds() {
        return category_ids;
    }

    /**
     * Extends the superclass's column set with this class's columns; the keys must match the
     * monographs table and the names the Cursor constructor reads back. data_attributes is written
     * as JSON text produced by Gson.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("publisher_id", publisher_id);
        values.put("description", description);
        values.put("publisher_last_updated_at", publisher_last_updated_at);
        values.put("updated_at", updated_at);
        values.put("data_attributes", new Gson().toJson(data_attributes));
        values.put("generic_name", generic_name);
        values.put("trade_names", trade_names);
        values.put("lrc_rating", lrc_rating);

        return values;
    }

    public JsonElement getDataAttributes() {
        return data_attributes;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Monographs.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public String getGenericName() {
        return generic_name;
    }

    public String getLrcRating() {
        return lrc_rating;
    }

    public String getPublisherId() {
        return publisher_id;
    }

    public long getPublisherLastUpdatedAt() {
        return publisher_last_updated_at;
    }

    /**
     * The pattern eats a comma and at most one following whitespace character: "Alpha, Beta,Gamma"
     * gives Alpha, Beta, Gamma, while "Alpha,  Beta" gives "Alpha" and " Beta" with one leading
     * space left. Trailing empty pieces are dropped by String.split.
     */
    @NonNull
    public String[] getSplitTradeNames() {
        // Null or empty trade names yield an empty array.
        return TextUtils.isEmpty(getTradeNames()) ? new String[]{} : getTradeNames().split(",\\s?");
    }

    public String getTradeNames() {
        return trade_names;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public boolean isHighlightable() {
        return true;
    }

    public void setCategoryIds(int[] categoryIds) {
        this.category_ids = categoryIds;
    }

    public void setDataAttributes(JsonElement dataAttributes) {
        this.data_attributes = dataAttributes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGenericName(String genericName) {
        this.generic_name = genericName;
    }

    public void setLrcRating(String lrcRating) {
        this.lrc_rating = lrcRating;
    }

    public void setPublisherId(String publisherId) {
        this.publisher_id = publisherId;
    }

    public void setPublisherLastUpdatedAt(long publisherLastUpdatedAt) {
        this.publisher_last_updated_at = publisherLastUpdatedAt;
    }

    public void setTradeNames(String tradeNames) {
        this.trade_names = tradeNames;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    /**
     * Superclass fields come first, then this class's fields in a fixed order that the Parcel
     * constructor reads in exactly the same sequence; inserting or reordering a write here without
     * the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(publisher_id);
        dest.writeString(description);
        dest.writeLong(publisher_last_updated_at);
        dest.writeLong(updated_at);
        // A null tree is written as a null string rather than as JSON text, so the reader can
        // restore null instead of a parsed JSON null element.
        dest.writeString(data_attributes == null ? null : new Gson().toJson(data_attributes));
        dest.writeString(generic_name);
        dest.writeString(trade_names);
        dest.writeString(lrc_rating);
        // Parcel.writeIntArray records a null array distinctly, so createIntArray on the reading
        // side returns null again and the insert path's null check still applies.
        dest.writeIntArray(category_ids);
    }

    /**
     * Parcelable.Creator used by Android to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MonographAsset> CREATOR = new Parcelable.Creator<MonographAsset>() {
        @Override
        public MonographAsset createFromParcel(Parcel in) {
            return new MonographAsset(in);
        }

        @Override
        public MonographAsset[] newArray(int size) {
            return new MonographAsset[size];
        }
    };

    /**
     * Fills only the columns present in the cursor: getColumnIndex returns -1 for a missing
     * column, and that field keeps its default (null or 0). A cursor over a narrow projection such
     * as PROJECTION_SIMPLE therefore yields a partly filled asset. category_ids is not read here
     * and stays the empty array from its field initializer.
     */
    public MonographAsset(Cursor cursor) {
        super(cursor);

        int publisherIdIndex = cursor.getColumnIndex("publisher_id");
        if (publisherIdIndex != -1) {
            this.publisher_id = cursor.getString(publisherIdIndex);
        }

        int descriptionIndex = cursor.getColumnIndex("description");
        if (descriptionIndex != -1) {
            this.description = cursor.getString(descriptionIndex);
        }

        int publisherLastUpdatedAtIndex = cursor.getColumnIndex("publisher_last_updated_at");
        if (publisherLastUpdatedAtIndex != -1) {
            this.publisher_last_updated_at = cursor.getLong(publisherLastUpdatedAtIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            this.updated_at = cursor.getLong(updatedAtIndex);
        }

        int dataAttributesIndex = cursor.getColumnIndex("data_attributes");
        if (dataAttributesIndex != -1) {
            // Parses the stored JSON text back into a tree.
            this.data_attributes = new Gson().fromJson(cursor.getString(dataAttributesIndex), JsonElement.class);
        }

        int genericNameIndex = cursor.getColumnIndex("generic_name");
        if (genericNameIndex != -1) {
            this.generic_name = cursor.getString(genericNameIndex);
        }

        int tradeNamesIndex = cursor.getColumnIndex("trade_names");
        if (tradeNamesIndex != -1) {
            this.trade_names = cursor.getString(tradeNamesIndex);
        }

        int lrcRatingIndex = cursor.getColumnIndex("lrc_rating");
        if (lrcRatingIndex != -1) {
            this.lrc_rating = cursor.getString(lrcRatingIndex);
        }
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; the data_attributes string is
     * parsed only when non-null.
     */
    protected MonographAsset(Parcel in) {
        super(in);
        this.publisher_id = in.readString();
        this.description = in.readString();
        this.publisher_last_updated_at = in.readLong();
        this.updated_at = in.readLong();
        final String dataAttributes = in.readString();
        this.data_attributes = dataAttributes == null ? null : new Gson().fromJson(dataAttributes, JsonElement.class);
        this.generic_name = in.readString();
        this.trade_names = in.readString();
        this.lrc_rating = in.readString();
        this.category_ids = in.createIntArray();
    }

    /**
     * Column subset for light list queries: id, generic name, trade names and rating,
     * table-qualified for use in joined queries.
     */
    public static final String[] PROJECTION_SIMPLE = new String[]{
            "monographs.id",
            "monographs.generic_name",
            "monographs.trade_names",
            "monographs.lrc_rating"
    };
}
