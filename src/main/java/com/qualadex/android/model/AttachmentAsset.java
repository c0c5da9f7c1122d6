/*
 * Models an attachment record that moves between a content-provider table, Android parcels and
 * in-memory UI state. The cursor constructor fills fields from whichever columns a query returned,
 * and the three projections are the column sets it knows how to read. getContentValues and the two
 * operation builders write the record back through the content provider. The Parcel constructor
 * must read fields in the exact order writeToParcel writes them. Custom name and image URL,
 * duration, source properties, association fields and attachment state are never put into
 * ContentValues, so they live only in memory and in parcels, yet equals and hashCode still compare
 * them.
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

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "attachments")
@AssetType(type = "Attachment")
public class AttachmentAsset extends BaseAsset implements Imagery, AssetAssociable {

    /**
     * Projection for getting attachments.
     */
    public static final String[] PROJECTION = {
        DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
        "attachments.id",
        "attachments.name",
        "attachments.content_file_name",
        "attachments.content_content_type",
        "attachments.content_file_size",
        "attachments.content_updated_at",
        "attachments.content_meta",
        "attachments.created_at",
        "attachments.updated_at",
        "attachments.url",
        "attachments.small_content_url",
        "attachments.large_content_url",
        "attachments.small_custom_preview_url",
        "attachments.large_custom_preview_url",
    };

    /**
     * Projection for getting attachments with their states.
     */
    public static final String[] PROJECTION_WITH_STATE = ArrayUtils.addAll(PROJECTION, new String[]{
        "attachment_states.attachment_id",
        "attachment_states.elapsed_seconds",
        "attachment_states.current_timestamp",
        "attachment_states.total_time",
    });

    /**
     * Projection for getting attachment asset associations.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = {
        DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
        "attachments.content_content_type",
        "attachments.content_meta",
        "attachments.url",
        "attachments.small_content_url",
        "attachments.large_content_url",
        "attachments.small_custom_preview_url",
        "attachments.large_custom_preview_url",
        "asset_associations.button_text AS asset_association_button_text",
        "asset_associations.sort_order AS asset_association_order",
        "asset_associations.asset_a_context AS asset_association_asset_a_context",
    };

    /**
     * Android rebuilds instances from a Parcel through this field; createFromParcel hands the
     * parcel to the Parcel constructor, which depends on writeToParcel's field order.
     */
    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel(Parcel source) {
            return new AttachmentAsset(source);
        }

        @Override
        public AttachmentAsset[] newArray(int size) {
            return new AttachmentAsset[size];
        }
    };

    @Expose
    private String url;
    @Expose
    private String name;
    @Expose
    private String content_file_name;
    @Expose
    private String content_content_type;
    @Expose
    private long content_file_size;
    @Expose
    private String content_updated_at;
    /**
     * Parsed JSON, or null when the cursor lacked the column or held SQL NULL; its text form is
     * what gets stored and parcelled.
     */
    @Expose
    private JsonElement content_meta;
    /**
     * created_at and updated_at are longs, unlike content_updated_at, which is kept as a string.
     */
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    @Expose
    private String small_content_url;
    @Expose
    private String large_content_url;
    @Expose
    private String small_custom_preview_url;
    @Expose
    private String large_custom_preview_url;

    /**
     * Whether {@link #getUrl()} should be checked and the content loaded from storage.
     */
    private boolean loadFromStorage = true;

    /** (Not serialized) The text for bridge asset associations. */
    private String asset_association_button_text;

    /** (Not serialized) The order for bridge asset associations. */
    private int asset_association_order;

    /** (Not serialized) The asset A context for bridge asset associations. */
    private String asset_association_asset_a_context;

    /** (Not serialized) The attachment's custom name. */
    private String customName;

    /** (Not serialized) The attachment's custom image URL. */
    private String customImageUrl;

    /** (Not serialized) The attachment's duration in milliseconds, read from the content meta. */
    private long duration;

    /** (Not serialized) Properties associated with the source of the attachment. */
    private HashMap<String, String> sourceProperties = new HashMap<>();

    /** (Not serialized) Attachment state for the attachment. */
    private AttachmentState attachmentState = new AttachmentState();

    public AttachmentAsset() {
    }

    /**
     * Each column is read only if the cursor has it, so the plain, with-state and association
     * projections all work; fields whose column is missing keep their defaults (null or 0).
     * super(cursor) reads the id the same way.
     */
    public AttachmentAsset(Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("content_file_name")) != -1) {
            content_file_name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("content_content_type")) != -1) {
            content_content_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("content_file_size")) != -1) {
            content_file_size = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("content_updated_at")) != -1) {
            content_updated_at = cursor.getString(index);
        }
        // The meta is parsed only when the column exists and is not SQL NULL, and duration is
        // derived from it only here, so a query without content_meta leaves duration at 0.
        if (((index = cursor.getColumnIndex("content_meta")) != -1) && !cursor.isNull(index)) {
            content_meta = JsonParser.parseString(cursor.getString(index));
            duration = Utils.getAttachmentDurationMillis(content_meta);
        }
        if ((index = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("url")) != -1) {
            url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("small_content_url")) != -1) {
            small_content_url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("large_content_url")) != -1) {
            large_content_url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("small_custom_preview_url")) != -1) {
            small_custom_preview_url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("large_custom_preview_url")) != -1) {
            large_custom_preview_url = cursor.getString(index);
        }

        // Bridge asset association support
        if ((index = cursor.getColumnIndex("asset_association_button_text")) != -1) {
            asset_association_button_text = cursor.getString(index);
        }
        // These columns appear only under the AS aliases in PROJECTION_ASSET_ASSOCIATION; with any
        // other projection the order stays 0 and the texts stay null.
        if ((index = cursor.getColumnIndex("asset_association_order")) != -1) {
            asset_association_order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_association_asset_a_context")) != -1) {
            asset_association_asset_a_context = cursor.getString(index);
        }

        // Attachment state support
        attachmentState = new AttachmentState(cursor);
    }

    /**
     * super(in) consumes id and purchased first, then fields follow writeToParcel's order one for
     * one. loadFromStorage and deleted are not in the parcel, so a copy gets loadFromStorage true
     * from its initializer and deleted false.
     */
    public AttachmentAsset(Parcel in) {
        super(in);
        url = in.readString();
        name = in.readString();
        small_content_url = in.readString();
        large_content_url = in.readString();
        small_custom_preview_url = in.readString();
        large_custom_preview_url = in.readString();
        content_file_name = in.readString();
        content_content_type = in.readString();
        content_file_size = in.readLong();
        content_updated_at = in.readString();
        // The meta travels as JSON text; a null meta is written as a null string and restored as a
        // null field, not as a JSON null element.
        String meta = in.readString();
        content_meta = meta == null ? null : JsonParser.parseString(meta);
        created_at = in.readLong();
        updated_at = in.readLong();
        asset_association_button_text = in.readString();
        asset_association_order = in.readInt();
        asset_association_asset_a_context = in.readString();
        customName = in.readString();
        customImageUrl = in.readString();
        duration = in.readLong();
        //noinspection unchecked
        sourceProperties = (HashMap<String, String>) in.readSerializable();
        // AttachmentState's class loader is passed so the nested parcelable can be located when
        // unparcelling.
        attachmentState = in.readParcelable(AttachmentState.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass writes id and purchased before anything here, matching super(in) in the
        // Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeString(url);
        out.writeString(name);
        out.writeString(small_content_url);
        out.writeString(large_content_url);
        out.writeString(small_custom_preview_url);
        out.writeString(large_custom_preview_url);
        out.writeString(content_file_name);
        out.writeString(content_content_type);
        out.writeLong(content_file_size);
        out.writeString(content_updated_at);
        // Mirrors the Parcel constructor: JSON text or null, reparsed with JsonParser on the other
        // side.
        out.writeString(content_meta == null ? null : content_meta.toString());
        out.writeLong(created_at);
        out.writeLong(updated_at);
        out.writeString(asset_association_button_text);
        out.writeInt(asset_association_order);
        out.writeString(asset_association_asset_a_context);
        out.writeString(customName);
        out.writeString(customImageUrl);
        out.writeLong(duration);
        out.writeSerializable(sourceProperties);
        out.writeParcelable(attachmentState, flags);
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Builds three deletes: the attachment row by id, then its link rows in the purchase-order
        // and flashcard join tables by attachment_id. Each URI goes through
        // setUriAsCalledFromSyncAdapter. For id 42 every selection argument is the string 42.
        ContentProviderOperation operation = ContentProviderOperation
            .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build();
        operations.add(operation);

        operation = ContentProviderOperation
            .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI))
            .withSelection("attachment_id=?", new String[]{String.valueOf(id)})
            .build();
        operations.add(operation);
        operation = ContentProviderOperation
            .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsAttachments.CONTENT_URI))
            .withSelection("attachment_id=?", new String[]{String.valueOf(id)})
            .build();
        operations.add(operation);

        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // A single insert of getContentValues; the in-memory-only fields are not part of the row.
        ContentProviderOperation operation = ContentProviderOperation
            .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withValues(getContentValues())
            .build();
        operations.add(operation);

        return operations;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals compares id and purchased. This method then compares every field in this
        // class, including loadFromStorage, sourceProperties and attachmentState, so two objects
        // read from the same row differ if any of those differ.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AttachmentAsset asset = (AttachmentAsset) o;

        if (loadFromStorage != asset.loadFromStorage) return false;
        if (content_file_size != asset.content_file_size) return false;
        if (created_at != asset.created_at) return false;
        if (updated_at != asset.updated_at) return false;
        if (asset_association_order != asset.asset_association_order) return false;
        if (!Objects.equals(name, asset.name)) return false;
        if (!Objects.equals(content_file_name, asset.content_file_name))
            return false;
        if (!Objects.equals(content_content_type, asset.content_content_type))
            return false;
        if (!Objects.equals(content_updated_at, asset.content_updated_at))
            return false;
        if (!Objects.equals(content_meta, asset.content_meta)) return false;
        if (!Objects.equals(url, asset.url)) return false;
        if (!Objects.equals(small_content_url, asset.small_content_url))
            return false;
        if (!Objects.equals(large_content_url, asset.large_content_url))
            return false;
        if (!Objects.equals(small_custom_preview_url, asset.small_custom_preview_url))
            return false;
        if (!Objects.equals(large_custom_preview_url, asset.large_custom_preview_url))
            return false;
        if (!Objects.equals(asset_association_button_text, asset.asset_association_button_text))
            return false;
        if (!Objects.equals(asset_association_asset_a_context, asset.asset_association_asset_a_context))
            return false;
        if (!Objects.equals(customName, asset.customName)) return false;
        if (!Objects.equals(customImageUrl, asset.customImageUrl)) return false;
        if (duration != asset.duration) return false;
        if (!Objects.equals(sourceProperties, asset.sourceProperties)) return false;
        return Objects.equals(attachmentState, asset.attachmentState);
    }

    @Override
    public int hashCode() {
        // Hashes every field that equals compares, except purchased (super.hashCode covers id
        // only), so equal objects always hash alike.
        return Objects.hash(super.hashCode(), loadFromStorage,
            name, content_file_name, content_content_type, content_file_size,
            content_updated_at, content_meta, created_at, updated_at, url,
            small_content_url, large_content_url, small_custom_preview_url,
            large_custom_preview_url, asset_association_button_text, asset_association_order,
            asset_association_asset_a_context, customName, customImageUrl, duration,
            sourceProperties, attachmentState);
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
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    @Override
    public int getAssetId() {
        // The association id is this asset's own id from BaseAsset.
        return getId();
    }

    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    public void setAttachmentState(AttachmentState attachmentState) {
        this.attachmentState = attachmentState;
    }

    @Nullable
    public String getContentContentType() {
        return content_content_type;
    }

    public void setContentContentType(String content_content_type) {
        this.content_content_type = content_content_type;
    }

    public String getContentFileName() {
        return content_file_name;
    }

    public void setContentFileName(String content_file_name) {
        this.content_file_name = content_file_name;
    }

    public long getContentFileSize() {
        return content_file_size;
    }

    public void setContentFileSize(long content_file_size) {
        this.content_file_size = content_file_size;
    }

    public JsonElement getContentMeta() {
        return content_meta;
    }

    /**
     * A new HKData is built on each call around content_meta, which may be null.
     */
    @NonNull
    public HKData getContentMetaAsHumankit() {
        return new HKData(content_meta);
    }

    /**
     * Leaves duration as it was; duration is derived from the meta only when the object is built
     * from a cursor.
     */
    public void setContentMeta(JsonElement content_meta) {
        this.content_meta = content_meta;
    }

    public String getContentUpdatedAt() {
        return content_updated_at;
    }

    public void setContentUpdatedAt(String content_updated_at) {
        this.content_updated_at = content_updated_at;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from BaseAsset's values, which hold id only when it is greater than 0, so an
        // unsaved asset with id 0 is written without an id column.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("content_file_name", content_file_name);
        values.put("content_content_type", content_content_type);
        values.put("content_file_size", content_file_size);
        values.put("content_updated_at", content_updated_at);
        // Gson turns a null content_meta into the text null rather than SQL NULL, so the cursor
        // constructor later parses it into a JSON null element instead of skipping it.
        values.put("content_meta", new Gson().toJson(content_meta));
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("url", url);
        values.put("small_content_url", small_content_url);
        values.put("large_content_url", large_content_url);
        values.put("small_custom_preview_url", small_custom_preview_url);
        values.put("large_custom_preview_url", large_custom_preview_url);

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public String getCustomImageUrl() {
        return customImageUrl;
    }

    public void setCustomImageUrl(String customImageUrl) {
        this.customImageUrl = customImageUrl;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * Milliseconds, filled by the cursor constructor from content_meta, by the Parcel constructor,
     * or by setDuration.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    public void setLargeContentUrl(String large_content_url) {
        this.large_content_url = large_content_url;
    }

    public String getLargeCustomPreviewUrl() {
        return large_custom_preview_url;
    }

    public void setLargeCustomPreviewUrl(String large_custom_preview_url) {
        this.large_custom_preview_url = large_custom_preview_url;
    }

    public String getSmallContentUrl() {
        return small_content_url;
    }

    public void setSmallContentUrl(String small_content_url) {
        this.small_content_url = small_content_url;
    }

    public String getSmallCustomPreviewUrl() {
        return small_custom_preview_url;
    }

    public void setSmallCustomPreviewUrl(String small_custom_preview_url) {
        this.small_custom_preview_url = small_custom_preview_url;
    }

    /**
     * Returns the live map rather than a copy, and there is no setter, so callers change it in
     * place; those changes then show in equals, hashCode and parcels.
     */
    public HashMap<String, String> getSourceProperties() {
        return sourceProperties;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Set the URL of this attachment.
     *
     * @param url of this attachment.
     */
    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean isLoadFromStorage() {
        return loadFromStorage;
    }

    public void setLoadFromStorage(boolean loadFromStorage) {
        this.loadFromStorage = loadFromStorage;
    }

    /**
     * Source-retention annotation that exists only to group the SMALL (0) and LARGE (1) int
     * constants; it is not present at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageSize {
        int SMALL = 0;
        int LARGE = 1;
    }

}
