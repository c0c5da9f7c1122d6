/*
 * Holds one learning module record and converts it between a database cursor, ContentValues, an
 * Android Parcel and content-provider insert and delete operations, each of which covers a
 * different subset of fields. The Cursor constructor reads only the columns present in the result,
 * so a row from the aggregate PROJECTION_SIMPLE query fills the title and item counts and leaves
 * most other fields at their defaults. The module's sections are held in a list that is attached
 * after construction. The inner CurrentAsset walks that list, and each section's asset list,
 * through a stack of up to three indices, moving forward or back one asset per call and opening
 * grouping assets into their children.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;

/**
 * Wrapper for a learning_module record.
 */
@Api(path = "learning_modules")
public class LearningModuleAsset extends BaseAsset {

    /**
     * Column aliases produced by PROJECTION_SIMPLE; the Cursor constructor looks up these names,
     * so they must stay equal to the aliases in the projection strings.
     */
    private static final String TOTAL_ITEMS = "total_items";
    private static final String VIEWED_ITEMS = "viewed_items";

    /**
     * total_items counts the joined asset_associations rows, and viewed_items adds one for each
     * joined state row whose state is 'viewed', because SQLite evaluates the comparison to 1 or 0;
     * for example, 5 associations with 2 viewed states give total_items 5 and viewed_items 2.
     */
    public static final String[] PROJECTION_SIMPLE = {
        DatabaseContractHelper.formatQueryDistinctParameter("learning_modules.id"),
        "learning_modules.title",
        "COUNT(asset_associations.id) total_items",
        "SUM(asset_association_states.state='viewed') viewed_items"
    };

    /**
     * Sections of this module, in the order CurrentAsset indexes them; the list is not read from a
     * cursor, parceled or written to the database, so it stays empty until a caller fills it or
     * calls setModuleSectionAssets.
     */
    private ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();
    /**
     * Navigation position over moduleSectionAssets; it starts with an empty index path, which is
     * the position before the first section.
     */
    private CurrentAsset currentAsset = new CurrentAsset();

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String additional_information_html;

    @Expose
    private String completion_page_html;

    @Expose
    private String learning_module_type;

    @Expose
    private int featured_attachment_id;

    /**
     * Resolved attachment for featured_attachment_id; it is not exposed to JSON, stored, parceled
     * or compared in equals.
     */
    private AttachmentAsset featuredImage;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    private boolean owned;

    private int total_items;

    private int viewed_items;

    /**
     * Parceled, but unlike owned it is left out of equals and hashCode, so two modules that differ
     * only here compare equal.
     */
    private boolean completed;

    public LearningModuleAsset() {}

    /**
     * Each column is read only when it is present, because getColumnIndex returns -1 for a column
     * missing from the projection; fields with no column keep null or 0, so a PROJECTION_SIMPLE
     * row fills title, total_items and viewed_items and leaves description null.
     */
    public LearningModuleAsset(Cursor cursor) {
        super(cursor);

        // Map all values to member variables.
        int index;

        if ((index = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("description")) != -1) {
            description = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("additional_information_html")) != -1) {
            additional_information_html = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("completion_page_html")) != -1) {
            completion_page_html = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("learning_module_type")) != -1) {
            learning_module_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("featured_attachment_id")) != -1) {
            featured_attachment_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex(TOTAL_ITEMS)) != -1) {
            total_items = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(VIEWED_ITEMS)) != -1) {
            viewed_items = cursor.getInt(index);
        }
    }

    /**
     * Compares the stored and parceled scalar fields plus owned, on top of the BaseAsset
     * comparison; completed, featuredImage, the section list and the navigation position are
     * ignored, and hashCode hashes the same set of fields so the two methods stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LearningModuleAsset that = (LearningModuleAsset) o;
        return Objects.equals(title, that.title) &&
            Objects.equals(description, that.description) &&
            Objects.equals(additional_information_html, that.additional_information_html) &&
            Objects.equals(completion_page_html, that.completion_page_html) &&
            Objects.equals(learning_module_type, that.learning_module_type) &&
            featured_attachment_id == that.featured_attachment_id &&
            total_items == that.total_items &&
            viewed_items == that.viewed_items &&
            created_at == that.created_at &&
            updated_at == that.updated_at &&
            owned == that.owned;
    }

    public String getAdditionalInformationHtml() {
        return additional_information_html;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    /**
     * Adds the module's persisted columns to the base values; total_items, viewed_items, owned and
     * completed are left out, so an insert built from these values stores no counts or flags.
     */
    @Override
    public ContentValues getContentValues() {
        // Load base content values.
        ContentValues values = super.getContentValues();

        // Add in additional values and return.
        values.put("title", title);
        values.put("description", description);
        values.put("additional_information_html",
            additional_information_html);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_type", learning_module_type);
        values.put("featured_attachment_id", featured_attachment_id);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    /**
     * Returns the single navigation object bound to this instance, so every holder sees and moves
     * the same position.
     */
    @NonNull
    public CurrentAsset getCurrentAsset() {
        return currentAsset;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public int getFeaturedAttachmentId() {
        return featured_attachment_id;
    }

    @Nullable
    public AttachmentAsset getFeaturedImage() {
        return featuredImage;
    }

    public String getLearningModuleType() {
        return learning_module_type;
    }

    /**
     * Returns the live list, not a copy, so adding or removing sections changes what CurrentAsset
     * walks without resetting its indices.
     */
    @NonNull
    public ArrayList<ModuleSectionAsset> getModuleSectionAssets() {
        return moduleSectionAssets;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalItems() {
        return total_items;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public int getViewedItems() {
        return viewed_items;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, description, additional_information_html,
            completion_page_html, learning_module_type, featured_attachment_id, total_items,
            viewed_items, created_at, updated_at, owned);
    }

    /**
     * Set only through setCompleted or a Parcel; nothing in this class derives it from
     * viewed_items and total_items.
     */
    public boolean isCompleted() {
        return completed;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setAdditionalInformationHtml(String additionalInformationHtml) {
        additional_information_html = additionalInformationHtml;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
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

    public void setFeaturedAttachmentId(int featuredAttachmentId) {
        featured_attachment_id = featuredAttachmentId;
    }

    public void setFeaturedImage(@Nullable AttachmentAsset featuredImage) {
        this.featuredImage = featuredImage;
    }

    public void setLearningModuleType(String learningModuleType) {
        learning_module_type = learningModuleType;
    }

    /**
     * Replaces the list that CurrentAsset walks; the index path is kept as it is, so any existing
     * position is read against the new list.
     */
    public void setModuleSectionAssets(@NonNull ArrayList<ModuleSectionAsset> moduleSectionAssets) {
        this.moduleSectionAssets = moduleSectionAssets;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalItems(int totalItems) {
        total_items = totalItems;
    }

    public void setUpdatedAt(long updatedAt) {
        updated_at = updatedAt;
    }

    public void setViewedItems(int viewedItems) {
        viewed_items = viewedItems;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor must read back identically, with
     * booleans written as ints 1 or 0; featuredImage, the section list and the navigation position
     * are not written, so a rebuilt module starts with no sections and an empty index path.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write all values to inner Parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(additional_information_html);
        dest.writeString(completion_page_html);
        dest.writeString(learning_module_type);
        dest.writeInt(featured_attachment_id);
        dest.writeInt(total_items);
        dest.writeInt(viewed_items);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(owned ? 1 : 0);
        dest.writeInt(completed ? 1 : 0);
    }

    /**
     * Required by Parcelable to rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<LearningModuleAsset> CREATOR =
        new Parcelable.Creator<LearningModuleAsset>() {

            @Override
            public LearningModuleAsset createFromParcel(Parcel source) {
                return new LearningModuleAsset(source);
            }

            @Override
            public LearningModuleAsset[] newArray(int size) {
                return new LearningModuleAsset[size];
            }

        };

    /**
     * Reads in exactly the writeToParcel order after the base class reads its own share; any
     * nonzero int is taken as true.
     */
    protected LearningModuleAsset(Parcel source) {
        super(source);

        // Parse all values from inner Parcel (in order written).
        title = source.readString();
        description = source.readString();
        additional_information_html = source.readString();
        completion_page_html = source.readString();
        learning_module_type = source.readString();
        featured_attachment_id = source.readInt();
        total_items = source.readInt();
        viewed_items = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
        owned = source.readInt() != 0;
        completed = source.readInt() != 0;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds one delete for the row whose id column matches this asset's id, on the URI that the
     * helper marks as called from the sync adapter.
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

    // CurrentAsset encapsulates logic for navigating between assets within a learning module.
    public class CurrentAsset {

        // Each index refers to an index into an array that is itself inner to another array.
        //
        // For example, the indices [0,0,0] refer to the 0th asset in the 0th grouping asset, which is
        // the 0th section asset of the 0th module section.
        @NonNull private Stack<Integer> indexPath = new Stack<>();

        /**
         * Moves one asset back. The path is [section], [section, asset] or [section, asset,
         * groupingChild]; [section, count] with count equal to that section's number of assets
         * marks the end of the section, and an empty path marks the start. With section 0 = [A, G]
         * and G holding 2 children, the steps run [1] -> [0,2] -> [0,1,1] -> [0,1,0] -> [0,0] ->
         * [0] -> []. An empty path is left unchanged.
         */
        public void decrementAssetIndex() {
            Debug.v("Current indices: %s", indexPath);

            int indicesSize = indexPath.size();
            switch (indicesSize) {
                case 3:

                    // At a grouping asset, if the grouping asset index is > 0, then the existing
                    // grouping asset index is decremented.
                    //
                    // If the grouping asset index is 0, then it is removed.
                    if (getGroupingAssetIndex() != 0) {
                        indexPath.push(indexPath.pop() - 1);
                        Debug.v("Updated indices: %s", indexPath);
                        return;
                    } else {
                        // There is no break here: after the grouping level is dropped, control
                        // falls into case 2 and moves to the previous section asset, so the first
                        // grouping child steps straight to the asset before the group, e.g.
                        // [0,1,0] -> [0,0].
                        indexPath.pop();
                    }

                case 2:

                    // At a module section asset, if the module asset index is > 0, then the existing
                    // module asset index is decremented.
                    int assetIndex = getSectionAssetIndex();
                    // Index 0 goes up to the section level, e.g. [2,0] -> [2].
                    if (assetIndex == 0) {

                        // No more assets to decrement into in this module section; stop indexing.
                        indexPath.pop();
                    } else {

                        // Decrement the asset index.
                        AssetAssociation assetAssociation =
                            moduleSectionAssets.get(getModuleSectionIndex()).getSectionAssets()
                                .get(assetIndex - 1);
                        indexPath.push(indexPath.pop() - 1);

                        // If asset association is a grouping asset, then push a new index onto indices at
                        // its end.
                        if (assetAssociation instanceof GroupingAssetAssociation) {
                            GroupingAssetAssociation groupingAssetAssociation =
                                (GroupingAssetAssociation) assetAssociation;
                            ArrayList<AssetAssociation> groupingAssets =
                                groupingAssetAssociation.getGroupingAssetAssociations();
                            // Enters the group at its last child, e.g. a group of 3 gives [m, i,
                            // 2]; an empty group would push -1.
                            indexPath.push(groupingAssets.size() - 1);
                        }
                    }
                    break;

                case 1:

                    // At a module section. If module section index is > 0, then the existing
                    // module section index is decremented and the number of section assets of the
                    // previous module section is pushed.
                    //
                    // If module section index is 0, then it is removed.
                    int moduleIndex = getModuleSectionIndex();
                    if (moduleIndex > 0) {
                        ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(moduleIndex - 1);
                        indexPath.push(indexPath.pop() - 1);
                        // Pushes the previous section's asset count, not count - 1, which is that
                        // section's end position; e.g. [1], with section 0 holding 2 assets,
                        // becomes [0,2], and the next decrement enters asset 1.
                        indexPath.push(moduleSectionAsset.getSectionAssets().size());
                    } else {
                        // Section 0 steps back to the empty path, which is the start position.
                        indexPath.pop();
                    }
                    break;
            }

            Debug.v("Updated indices: %s", indexPath);
        }

        /**
         * Each of these getters logs and returns -1 when the path is too short for its level, e.g.
         * getGroupingAssetIndex on [0,1] gives -1.
         */
        public int getGroupingAssetIndex() {
            if (indexPath.size() > 2) {
                return indexPath.get(2);
            } else {
                Debug.v("Missing index for grouping asset");
                return -1;
            }
        }

        public int getModuleSectionIndex() {
            if (indexPath.size() > 0) {
                return indexPath.get(0);
            } else {
                Debug.v("Missing index for module section");
                return -1;
            }
        }

        public int getSectionAssetIndex() {
            if (indexPath.size() > 1) {
                return indexPath.get(1);
            } else {
                Debug.v("Missing index for module asset");
                return -1;
            }
        }

        /**
         * Moves one asset forward, mirroring decrementAssetIndex: [] enters section 0, a
         * section-level path enters asset 0, and passing the last asset leaves the path at [m,
         * count] before it moves on to [m+1]. With section 0 = [A, G] and G holding 2 children,
         * the steps run [] -> [0] -> [0,0] -> [0,1,0] -> [0,1,1] -> [0,2] -> [1].
         */
        public void incrementAssetIndex() {
            Debug.v("Current indices: %s", indexPath);

            int indicesSize = indexPath.size();
            switch (indicesSize) {
                case 0:

                    // Push an index onto the indices stack.
                    indexPath.push(0);
                    break;

                case 1:

                    // At a module section asset. If module section index is valid, push a new index onto
                    // the indices.
                    //
                    // If module section index is no longer valid, then increment the index.
                    if (getModuleSectionIndex() < moduleSectionAssets.size()) {
                        indexPath.push(0);
                        ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(getModuleSectionIndex());
                        ArrayList<AssetAssociation> sectionAssets = moduleSectionAsset.getSectionAssets();
                        // Only asset 0 is checked here, because the new index is 0; an empty
                        // section stays at [m,0], which equals its count, so the next step leaves
                        // the section.
                        if (!sectionAssets.isEmpty() &&
                            (sectionAssets.get(getSectionAssetIndex()) instanceof GroupingAssetAssociation)) {
                            indexPath.push(0);
                        }
                    } else {
                        // Past the last section the index keeps growing, e.g. [3] with three
                        // sections becomes [4].
                        indexPath.push(indexPath.pop() + 1);
                    }
                    break;

                case 2:

                    // At a section asset within a module section asset.
                    ArrayList<AssetAssociation> assetAssociations =
                        moduleSectionAssets.get(getModuleSectionIndex()).getSectionAssets();
                    int moduleAssetIndex = getSectionAssetIndex();
                    // An index equal to the count is the end position reached by the previous
                    // step; it is left only by moving to the next section at the section level.
                    if (moduleAssetIndex == assetAssociations.size()) {

                        // No more asset associations to increment to in that module section.
                        indexPath.pop();
                        indexPath.push(indexPath.pop() + 1);
                    } else {

                        // Increment the section asset index.
                        indexPath.push(indexPath.pop() + 1);

                        // If the asset association is a GroupingAssetAssociation, expand it.
                        moduleAssetIndex = getSectionAssetIndex();
                        // The bound check skips the lookup when the increment has just reached the
                        // end position.
                        if ((moduleAssetIndex < assetAssociations.size()) &&
                            (assetAssociations.get(moduleAssetIndex) instanceof GroupingAssetAssociation)) {

                            // Add a new grouping asset subindex.
                            indexPath.push(0);
                        }
                    }
                    break;

                case 3:

                    // At a grouping asset, increment the grouping asset index.
                    GroupingAssetAssociation groupingAssetAssociation =
                        (GroupingAssetAssociation) moduleSectionAssets.get(getModuleSectionIndex())
                            .getSectionAssets().get(getSectionAssetIndex());
                    ArrayList<AssetAssociation> groupingAssets =
                        groupingAssetAssociation.getGroupingAssetAssociations();

                    // The cast above expects the section asset to be a grouping asset, which holds
                    // for paths built by these step methods; setIndices does not check it.
                    int groupingAssetIndex = getGroupingAssetIndex();
                    // On the last child the group is left and the next section asset is entered,
                    // opening it at child 0 if it is also a group, e.g. [0,1,1] -> [0,2] or
                    // [0,1,1] -> [0,2,0].
                    if (groupingAssetIndex == groupingAssets.size() - 1) {

                        // At the last grouping asset, pop the grouping asset index.
                        indexPath.pop();
                        indexPath.push(indexPath.pop() + 1);

                        // If the next section asset is a grouping asset, expand it.
                        ArrayList<AssetAssociation> sectionAssets =
                            moduleSectionAssets.get(getModuleSectionIndex()).getSectionAssets();
                        int nextIndex = getSectionAssetIndex();
                        if ((nextIndex < sectionAssets.size()) &&
                            (sectionAssets.get(nextIndex) instanceof GroupingAssetAssociation)) {
                            indexPath.push(0);
                        }
                    } else {
                        indexPath.push(indexPath.pop() + 1);
                    }
            }

            Debug.v("Updated indices: %s", indexPath);
        }

        /**
         * Rebuilds the path from the leading non-null arguments, and a null stops all deeper
         * levels, e.g. (2, null, 5) gives [2]; the values are not checked against the section
         * lists.
         */
        public void setIndices(@Nullable Integer moduleSectionIndex,
            @Nullable Integer sectionAssetIndex, @Nullable Integer groupingAssetIndex) {
            indexPath.clear();
            if (moduleSectionIndex != null) {
                indexPath.push(moduleSectionIndex);
                if (sectionAssetIndex != null) {
                    indexPath.push(sectionAssetIndex);
                    if (groupingAssetIndex != null) {
                        indexPath.push(groupingAssetIndex);
                    }
                }
            }
            Debug.v("Set indices: %s", indexPath);
        }

        @NonNull
        @Override
        public String toString() {
            return indexPath.toString();
        }
    }
}
