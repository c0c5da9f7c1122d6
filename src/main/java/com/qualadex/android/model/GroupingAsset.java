/*
 * Models a grouping that can appear both as its own Groupings row and as one side of an asset
 * association through AssetAssociable. The Cursor constructor reads whatever columns a query
 * returns. PROJECTION_CATEGORIES therefore fills category_id, and PROJECTION_ASSET_ASSOCIATION
 * fills the button text, both through column aliases. Only name, grouping_type and the two
 * timestamps are stored and parcelled on top of the base fields. category_id, the button text and
 * the association order exist only in memory: they are neither written to the table nor parcelled.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings({"unused"})
@Api(path = "groupings")
@AssetType(type = "Grouping")
public class GroupingAsset extends BaseAsset implements AssetAssociable
{
    @Expose
    private String name;

    @Expose
    private String grouping_type;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    // Same name as the alias in PROJECTION_CATEGORIES, so the cursor lookup and the query agree on
    // the column.
    private static final String CATEGORY_ID = "category_id";

    private String asset_association_button_text;
    private int category_id;
    // Never read from a cursor or a Parcel. It holds only what setAssetAssociationOrder last
    // stored, which is 0 by default.
    private int asset_association_order;

    public GroupingAsset()
    {} // constructor to create object

    public GroupingAsset(Cursor cursor)
    {
        // base properties
        super(cursor);

        // table properties
        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1)
        {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("grouping_type");
        if (index != -1)
        {
            grouping_type = cursor.getString(index);
        }

        // Timestamps are read as longs. A query that omits them, such as one using either
        // projection below, leaves them at 0.
        index = cursor.getColumnIndex("created_at");
        if (index != -1)
        {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1)
        {
            updated_at = cursor.getLong(index);
        }

        // Present only when the query aliases asset_associations.button_text to this name, as
        // PROJECTION_ASSET_ASSOCIATION does. Otherwise it stays null.
        index = cursor.getColumnIndex("asset_association_button_text");
        if (index != -1)
        {
            asset_association_button_text = cursor.getString(index);
        }

        // Filled from the categories.id AS category_id alias in PROJECTION_CATEGORIES. It stays 0
        // when the query has no such column.
        index = cursor.getColumnIndex(CATEGORY_ID);
        if (index != -1)
        {
            category_id = cursor.getInt(index);
        }
    } // constructor cursor from database

    // Reads the four fields in writeToParcel's order after the base class has read its own.
    // Category, button text and order are not in the Parcel, so they come back as null or 0.
    protected GroupingAsset(Parcel in)
    {
        // base properties
        super(in);

        // table properties
        name = in.readString();
        grouping_type = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    } // constructor parcel from memory

    public static final Parcelable.Creator<GroupingAsset> CREATOR = new Parcelable.Creator<GroupingAsset>()
    {
        @Override
        public GroupingAsset createFromParcel(Parcel in)
        {
            return new GroupingAsset(in);
        }

        @Override
        public GroupingAsset[] newArray(int size)
        {
            return new GroupingAsset[size];
        }
    };

    @Override
    public Uri getDatabaseUri()
    {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues()
    {
        // Adds only name, type and timestamps to the base values. The association and category
        // fields never reach the table.
        ContentValues contentValues = super.getContentValues(); // base properties
        contentValues.put("name", name);
        contentValues.put("grouping_type", grouping_type);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);
        return contentValues;
    } // getContentValues

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations()
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(
                ContentProviderOperation
                        .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withValues(getContentValues())
                        .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations()
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Removes the row whose id equals this grouping's id, passed as a bound selection
        // argument.
        operations.add(
                ContentProviderOperation
                        .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withSelection("id=?", new String[]{String.valueOf(id)})
                        .build());

        return operations;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // base properties
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(grouping_type);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        // Two groupings are equal only if their base fields, name, type and both timestamps all
        // match, so a changed updated_at alone makes them differ. category_id and the association
        // fields are ignored, as they are in hashCode.
        if (!super.equals(o))
        {
            return false;
        }
        GroupingAsset that = (GroupingAsset) o;
        return created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(name, that.name) &&
                Objects.equals(grouping_type, that.grouping_type);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), name, grouping_type, created_at, updated_at);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getGroupingType()
    {
        return grouping_type;
    }

    public void setGroupingType(String grouping_type)
    {
        this.grouping_type = grouping_type;
    }

    public long getCreatedAt()
    {
        return created_at;
    }

    public void setCreatedAt(long created_at)
    {
        this.created_at = created_at;
    }

    public long getUpdatedAt()
    {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at)
    {
        this.updated_at = updated_at;
    }

    public int getCategoryId()
    {
        return category_id;
    }

    public void setCategoryId(int categoryId)
    {
        this.category_id = categoryId;
    }

    @Override
    public String getAssetAssociationButtonText()
    {
        return asset_association_button_text;
    }

    @Override
    public void setAssetAssociationButtonText(String kidsBoxButtonText)
    {
        this.asset_association_button_text = kidsBoxButtonText;
    }

    @Override
    public String getAssetAssociationAssetAContext()
    {
        // Returns null for the A-side context in every case.
        return null;
    }

    @Override
    public int getAssetAssociationOrder()
    {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder)
    {
        this.asset_association_order = assetAssociationOrder;
    }

    @Override
    public int getAssetId()
    {
        // The association's asset id is the grouping's own id as returned by getId.
        return getId();
    }

    // Joins to categories. The alias makes the category id readable through the CATEGORY_ID lookup
    // in the Cursor constructor.
    public static final String[] PROJECTION_CATEGORIES = {
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "groupings.name",
            "groupings.grouping_type",
            "categories.id AS category_id"
    };

    // Returns only the grouping id and the aliased button text. A grouping read with this
    // projection has name, type and timestamps left unset.
    public static final String[] PROJECTION_ASSET_ASSOCIATION = {
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "asset_associations.button_text AS asset_association_button_text"
    };
}
