/*
 * Represents a topic record that can be filled in four ways: from GSON through the no-argument
 * constructor and the @Expose fields, from a database Cursor, from a Parcel, or by copying another
 * topic. The Cursor constructor reads each column only when it is present. That lets one class
 * serve every projection declared here, from plain topic rows to the full-text, category-list and
 * asset-association joins, which alias their columns to the names the constructor looks for. For
 * writes, getContentValues supplies the row for the single insert operation and the id drives the
 * single delete operation. Both run on the topics URI marked as a sync-adapter call. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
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
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@AssetType(type = "Topic")
@Api(path = "topics")
public class TopicAsset extends BaseAsset implements AssetAssociable {

    public static final String ROOT_ID = "root_id";
    public static final String ROOT_TITLE = "root_title";
    public static final String CATEGORY_ID = "category_id";
    public static final String STATUS = "status";

    /**
     * Base topic columns; the first entry wraps topics.id through the helper's distinct
     * formatting, and sort_order is read back into the order field by the Cursor constructor.
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.id",
            "topics.parent_id",
            "topics.title",
            "topics.content",
            "topics.sort_order",
            "topics.path",
            "topics.topic_type",
            "topics.created_at",
            "topics.updated_at"
    };

    //STATE
    public static final String[] PROJECTION_STATE = ArrayUtils.add(PROJECTION
            , "topic_states.status");
    /**
     * Columns for full-text search results joined with root topics, product associations,
     * categories and topic states. For a child topic, root_id is the first path segment. With
     * parent_id 5 and path "12.45.7", INSTR finds the dot at 3 and SUBSTR(path, 0, 3) yields "12",
     * because SQLite counts from 1 and a start of 0 drops one character from the length. A
     * top-level topic uses its own id instead.
     */
    public static final String[] PROJECTION_FTS = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.parent_id",
            "topics.title",
            "topics.topic_type",
            "topics.path",
            "CASE WHEN topics.parent_id != 0 THEN SUBSTR(topics.path, 0, INSTR(topics.path, '.')) ELSE topics.id END AS " + ROOT_ID,
            "topics_root.title AS " + ROOT_TITLE,
            "product_associations.category_id",
            "product_associations.sort_order",
            "product_associations.visibility",
            "categories.category_type_id",
            "topic_states.status",
    };

    /**
     * Aliases the category id and state status so the Cursor constructor picks them up under the
     * CATEGORY_ID and STATUS names.
     */
    public static final String[] PROJECTION_CATEGORY_LIST = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id AS id"),
            "topics.title",
            "topics.topic_type",
            "categories.id"
                    + " AS " + CATEGORY_ID,
            "topic_states.status"
                    + " AS " + STATUS
    };

    /**
     * Aliases the asset_associations columns to the three asset_association_* names that the
     * Cursor constructor reads into the association fields.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.title",
            "topics.content",
            "topics.topic_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    @Expose
    private int parent_id;
    @Expose
    private String title;
    @Expose
    private String content;
    /**
     * These association fields are filled only from a Cursor carrying the aliased columns, or
     * through the setters for button text and order. They are not written to a Parcel.
     */
    private int asset_association_order;
    private String asset_association_button_text;
    private String asset_association_asset_a_context;
    @Expose
    private int order;
    @Expose
    private String path;
    @Expose
    private String topic_type;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    /**
     * Read from a mobile_created_at column when the cursor has one; not parceled.
     */
    private long topicStateMobileCreatedAt;

    /**
     * subTopicPath travels through a Parcel while subTopics does not, so an unparceled topic has
     * null subTopics.
     */
    private String subTopicPath;
    private ArrayList<TopicAsset> subTopics;

    /**
     * UI expansion flag; the copy constructor keeps it, but it is not parceled, so it is false
     * after unparceling.
     */
    private boolean expanded = false;
    private int categoryId;
    private String status;
    private int rootId;
    private String rootTitle;
    private String categoryName;
    private AssetAssociable assetAssociablePrimary;
    /**
     * Starts empty, but setAssetAssociables can replace it with any list, including null.
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

    /**
     * Splits a dotted path into its integer segments in order, so "3.17.42" gives [3, 17, 42]. A
     * null path yields an empty list.
     */
    public static ArrayList<Integer> getPathAsList(String path) {
        ArrayList<Integer> list = new ArrayList<>();

        if (path != null) {
            for (String tokenString : path.split("\\.")) {
                try {
                    Integer value = Integer.parseInt(tokenString);
                    list.add(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Returns one delete matching this topic's id on the topics URI, flagged as a sync-adapter
     * call.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {

        ArrayList<ContentProviderOperation> databaseOperations = new ArrayList<>();

        // Delete topic (with id).
        databaseOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return databaseOperations;
    }

    /**
     * Returns one insert built from getContentValues, on the same sync-adapter-flagged URI as the
     * delete.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {

        ArrayList<ContentProviderOperation> databaseOperations = new ArrayList<>();

        // Insert topic.
        databaseOperations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return databaseOperations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AssetAssociable getAssetAssociablePrimary() {
        return assetAssociablePrimary;
    }

    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public int getAssetId() {
        return getId();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Extends the base class's values with the topic columns, storing the order field as
     * sort_order, the name the Cursor constructor reads it back from. Joined values such as
     * status, categoryId and rootId are not written.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        contentValues.put("parent_id", parent_id);
        contentValues.put("title", title);
        contentValues.put("content", content);
        contentValues.put("sort_order", order);
        contentValues.put("path", path);
        contentValues.put("topic_type", topic_type);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);

        return contentValues;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Topics.CONTENT_URI;
    }

    public int getOrder() {
        return order;
    }

    public int getParentId() {
        return parent_id;
    }

    public String getPath() {
        return path;
    }

    public int getRootId() {
        return rootId;
    }

    public String getRootTitle() {
        return rootTitle;
    }

    public String getStatus() {
        return status;
    }

    public String getSubTopicPath() {
        return subTopicPath;
    }

    public ArrayList<TopicAsset> getSubTopics() {
        return subTopics;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicStateMobileCreatedAt() {
        return topicStateMobileCreatedAt;
    }

    public String getTopicType() {
        return topic_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        // Hashes only the base class's hash code, so topic fields such as title or path do not
        // change the result.
        return Objects.hash(super.hashCode());
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean isHighlightable() {
        return true;
    }

    public void setAssetAssociablePrimary(AssetAssociable assetAssociablePrimary) {
        this.assetAssociablePrimary = assetAssociablePrimary;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public void setRootTitle(String rootTitle) {
        this.rootTitle = rootTitle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubTopicPath(String subTopicPath) {
        this.subTopicPath = subTopicPath;
    }

    public void setSubTopics(ArrayList<TopicAsset> subTopics) {
        this.subTopics = subTopics;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicStateMobileCreatedAt(long topicStateMobileCreatedAt) {
        this.topicStateMobileCreatedAt = topicStateMobileCreatedAt;
    }

    public void setTopicType(String topic_type) {
        this.topic_type = topic_type;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * True only for a top-level topic (parent_id 0) whose type equals "Standard" ignoring case; a
     * null topic_type gives false.
     */
    public boolean supportsViewPager() {
        return "Standard".equalsIgnoreCase(topic_type) && parent_id == 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields after the base class's must be read back in exactly this order by the Parcel
        // constructor. expanded, subTopics, categoryName, the association fields and
        // topicStateMobileCreatedAt are not written.
        super.writeToParcel(dest, flags);

        dest.writeInt(parent_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(order);
        dest.writeString(path);
        dest.writeString(topic_type);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(categoryId);
        dest.writeString(status);
        dest.writeInt(rootId);
        dest.writeString(rootTitle);
        dest.writeString(subTopicPath);
    }

    public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {
        @Override
        public TopicAsset createFromParcel(Parcel in) {
            return new TopicAsset(in);
        }

        @Override
        public TopicAsset[] newArray(int size) {
            return new TopicAsset[size];
        }
    };

    public TopicAsset() {
        // Needed for GSON.
    }

    /**
     * Starts a topic with only its type set; every other field keeps its default.
     */
    public TopicAsset(@NonNull String topic_type) {
        super();

        this.topic_type = topic_type;
    }

    /**
     * Copies id, parent_id, title, content, order, path, topic_type, expanded, categoryId and
     * status. Timestamps, root fields, subtopics and association data keep their defaults.
     */
    public TopicAsset(@NonNull TopicAsset other) {
        super();

        this.id = other.id;
        this.parent_id = other.parent_id;
        this.title = other.title;
        this.content = other.content;
        this.order = other.order;
        this.path = other.path;
        this.topic_type = other.topic_type;
        this.expanded = other.expanded;
        this.categoryId = other.categoryId;
        this.status = other.status;
    }

    /**
     * The base class reads its columns first. Each column here is read only if the cursor has it,
     * since getColumnIndex returns -1 otherwise. Any of the projections above therefore works, and
     * absent columns leave fields at 0 or null.
     */
    public TopicAsset(Cursor cursor) {
        super(cursor);

        int index;

        if ((index = cursor.getColumnIndex("parent_id")) != -1) {
            parent_id = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("content")) != -1) {
            content = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("sort_order")) != -1) {
            order = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex("path")) != -1) {
            path = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("topic_type")) != -1) {
            topic_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex(CATEGORY_ID)) != -1) {
            categoryId = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(STATUS)) != -1) {
            status = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(ROOT_ID)) != -1) {
            rootId = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(ROOT_TITLE)) != -1) {
            rootTitle = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("asset_association_button_text")) != -1) {
            asset_association_button_text = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("asset_association_order")) != -1) {
            asset_association_order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_association_asset_a_context")) != -1) {
            asset_association_asset_a_context = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("mobile_created_at")) != -1) {
            topicStateMobileCreatedAt = cursor.getLong(index);
        }
    }

    /**
     * Reads in the same order writeToParcel writes, after the base class consumes its part.
     * Changing the order or count on either side shifts every later field.
     */
    public TopicAsset(Parcel parcel) {
        super(parcel);

        this.parent_id = parcel.readInt();
        this.title = parcel.readString();
        this.content = parcel.readString();
        this.order = parcel.readInt();
        this.path = parcel.readString();
        this.topic_type = parcel.readString();
        this.created_at = parcel.readLong();
        this.updated_at = parcel.readLong();
        this.categoryId = parcel.readInt();
        this.status = parcel.readString();
        this.rootId = parcel.readInt();
        this.rootTitle = parcel.readString();
        this.subTopicPath = parcel.readString();
    }

}
