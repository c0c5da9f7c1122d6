/*
 * Holds one module section record and converts it between a database cursor, ContentValues, an
 * Android Parcel and single-row insert and delete operations for the content provider. The Cursor
 * constructor reads only the columns present in the result and leaves absent ones at their
 * defaults. Its sectionAssets list holds the asset associations that
 * LearningModuleAsset.CurrentAsset indexes at the second level, and expands into when an entry is
 * a GroupingAssetAssociation. That list is filled separately and takes no part in any conversion
 * or comparison.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Wrapper for a module_section record.
 */
@Api(path = "module_sections")
public class ModuleSectionAsset extends BaseAsset {

    // List of the asset associations in this section.
    private ArrayList<AssetAssociation> sectionAssets = new ArrayList<>();

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String completion_page_html;

    @Expose
    private int learning_module_id;

    /**
     * The JSON key is order while the database column is sort_order, which is the name written in
     * getContentValues and read in the Cursor constructor.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    public ModuleSectionAsset() {}

    /**
     * Each column is copied only when getColumnIndex finds it (not -1), so a partial projection
     * leaves the missing fields null or 0.
     */
    public ModuleSectionAsset(Cursor cursor) {
        super(cursor);

        // Map all values to member variables.
        int index;

        if ((index = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("description")) != -1) {
            description = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("completion_page_html")) != -1) {
            completion_page_html = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("learning_module_id")) != -1) {
            learning_module_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    /**
     * Compares all stored fields on top of BaseAsset's comparison but not sectionAssets, so two
     * sections with the same record and different asset lists are equal; hashCode hashes the same
     * fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ModuleSectionAsset that = (ModuleSectionAsset) o;
        return Objects.equals(title, that.title) &&
            Objects.equals(description, that.description) &&
            Objects.equals(completion_page_html, that.completion_page_html) &&
            learning_module_id == that.learning_module_id &&
            sort_order == that.sort_order &&
            created_at == that.created_at &&
            updated_at == that.updated_at;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    /**
     * Adds the section's columns to the base values; the ordering value is stored under
     * sort_order, not under the JSON key order.
     */
    @Override
    public ContentValues getContentValues() {
        // Load base content values.
        ContentValues values = super.getContentValues();

        // Add in additional values and return.
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_id", learning_module_id);
        values.put("sort_order", sort_order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ModuleSections.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public int getLearningModuleId() {
        return learning_module_id;
    }

    /**
     * Returns the live list; CurrentAsset reads it on every step, so changes take effect at once,
     * and an index equal to size() marks the end of the section.
     */
    public ArrayList<AssetAssociation> getSectionAssets() {
        return sectionAssets;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, description, completion_page_html,
            learning_module_id, sort_order, created_at, updated_at);
    }

    public void setCompletionPageHtml(String completionPageHtml) {
        completion_page_html = completionPageHtml;
    }

    public void setCreatedAt(long createdAt) {
        created_at = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLearningModuleId(int learningModuleId) {
        learning_module_id = learningModuleId;
    }

    /**
     * Replacing the list does not move any CurrentAsset path that points into this section.
     */
    public void setSectionAssets(ArrayList<AssetAssociation> sectionAssets) {
        this.sectionAssets = sectionAssets;
    }

    public void setSortOrder(int sortOrder) {
        sort_order = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(long updatedAt) {
        updated_at = updatedAt;
    }

    /**
     * The field order here must match the Parcel constructor; sectionAssets is not written, so a
     * rebuilt section has an empty list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write all values to inner Parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completion_page_html);
        dest.writeInt(learning_module_id);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Lets Parcelable rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ModuleSectionAsset> CREATOR =
        new Parcelable.Creator<ModuleSectionAsset>() {

            @Override
            public ModuleSectionAsset createFromParcel(Parcel source) {
                return new ModuleSectionAsset(source);
            }

            @Override
            public ModuleSectionAsset[] newArray(int size) {
                return new ModuleSectionAsset[size];
            }

        };

    /**
     * Reads fields in the writeToParcel order after the base class reads its own.
     */
    protected ModuleSectionAsset(Parcel source) {
        super(source);

        // Parse all values from inner Parcel (in order written).
        title = source.readString();
        description = source.readString();
        completion_page_html = source.readString();
        learning_module_id = source.readInt();
        sort_order = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds one delete for the row whose id matches this section's id, on the URI marked as
     * called from the sync adapter.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newDelete(
            DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withSelection(
                "id=?",
                new String[] { String.valueOf(id) })
            .build());

        return operations;
    }

    /**
     * Builds one insert of getContentValues on the same sync-adapter URI, in a new list on each
     * call.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newInsert(
            DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withValues(getContentValues())
            .build());

        return operations;
    }
}
