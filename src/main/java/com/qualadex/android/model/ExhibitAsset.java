/*
 * Models one exhibit item together with fields of the exhibit it belongs to. It converts between
 * Cursor rows, ContentValues, ContentProviderOperations against the Exhibits table, and Parcels.
 * Identity is the exhibit item id: equals, hashCode and the delete operation all key on
 * exhibit_item_id alone. The two deleted flags are read from the cursor as an int where only 1
 * means true, and are parcelled as a single byte where any non-zero value means true.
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
@Api(path = "exhibits")
@AssetType(type = "Exhibit")
public class ExhibitAsset extends BaseAsset
{
    // Key for this item and the only field used by equals, hashCode and
    // createDeleteDatabaseOperations.
    @Expose
    private int exhibit_item_id;

    @Expose
    private String name;

    @Expose
    private boolean exhibit_deleted;

    @Expose
    private int exhibit_id;

    @Expose
    private String title;

    @Expose
    private String content;

    @Expose
    private String raw_content;

    @Expose
    private int number;

    @Expose
    private boolean exhibit_item_deleted;

    public ExhibitAsset()
    {} // constructor to create object

    public ExhibitAsset(Cursor cursor)
    {
        // base properties
        super(cursor);

        // table properties
        int index;

        // Columns are read only when the cursor has them. getColumnIndex returns -1 otherwise,
        // leaving the field at its default of 0, false or null.
        index = cursor.getColumnIndex("exhibit_item_id");
        if (index != -1)
        {
            exhibit_item_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("name");
        if (index != -1)
        {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("exhibit_deleted");
        if (index != -1)
        {
            // Only the value 1 counts as true; 0 or any other integer reads as false.
            exhibit_deleted = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("exhibit_id");
        if (index != -1)
        {
            exhibit_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("title");
        if (index != -1)
        {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("content");
        if (index != -1)
        {
            content = cursor.getString(index);
        }

        index = cursor.getColumnIndex("raw_content");
        if (index != -1)
        {
            raw_content = cursor.getString(index);
        }

        index = cursor.getColumnIndex("number");
        if (index != -1)
        {
            number = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("exhibit_item_deleted");
        if (index != -1)
        {
            exhibit_item_deleted = cursor.getInt(index) == 1;
        }
    } // constructor cursor from database

    // Field order here must mirror writeToParcel exactly, with base fields first.
    protected ExhibitAsset(Parcel in)
    {
        // base properties
        super(in);

        // table properties
        exhibit_item_id = in.readInt();
        name = in.readString();
        // Booleans travel as one byte each, matching the 1/0 bytes writeToParcel writes. Any
        // non-zero byte reads as true.
        exhibit_deleted = in.readByte() != 0;
        exhibit_id = in.readInt();
        title = in.readString();
        content = in.readString();
        raw_content = in.readString();
        number = in.readInt();
        exhibit_item_deleted = in.readByte() != 0;
    } // constructor parcel from memory

    public static final Parcelable.Creator<ExhibitAsset> CREATOR = new Parcelable.Creator<ExhibitAsset>()
    {
        @Override
        public ExhibitAsset createFromParcel(Parcel in)
        {
            return new ExhibitAsset(in);
        }

        @Override
        public ExhibitAsset[] newArray(int size)
        {
            return new ExhibitAsset[size];
        }
    };

    @Override
    public Uri getDatabaseUri()
    {
        return DatabaseContract.Exhibits.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues()
    {
        // Starts from an empty ContentValues rather than super.getContentValues(). Only these nine
        // columns reach the insert, and no base-class column is included.
        ContentValues values = new ContentValues();
        values.put("exhibit_item_id", exhibit_item_id);
        values.put("name", name);
        // Stored through ContentValues as a Boolean. The Cursor constructor expects it back as the
        // integer 1 for true.
        values.put("exhibit_deleted", exhibit_deleted);
        values.put("exhibit_id", exhibit_id);
        values.put("title", title);
        values.put("content", content);
        values.put("raw_content", raw_content);
        values.put("number", number);
        values.put("exhibit_item_deleted", exhibit_item_deleted);
        return values;
    }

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

        // Deletes by exhibit_item_id rather than id, so every row carrying this item id is
        // removed.
        operations.add(
                ContentProviderOperation
                        .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withSelection(
                                "exhibit_item_id=?",
                                new String[]{String.valueOf(exhibit_item_id)})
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
        dest.writeInt(exhibit_item_id);
        dest.writeString(name);
        // Encodes true as 1 and false as 0, which the Parcel constructor reverses with a non-zero
        // test.
        dest.writeByte((byte) (exhibit_deleted ? 1 : 0));
        dest.writeInt(exhibit_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(raw_content);
        dest.writeInt(number);
        dest.writeByte((byte) (exhibit_item_deleted ? 1 : 0));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof also admits subclasses, and base-class fields play no part in the comparison.
        // Two assets with the same exhibit_item_id are equal even if their title or content
        // differ.
        if (!(o instanceof ExhibitAsset))
        {
            return false;
        }
        ExhibitAsset that = (ExhibitAsset) o;
        return exhibit_item_id == that.exhibit_item_id;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same single field equals compares, so equal items always share a hash code.
        return Objects.hash(exhibit_item_id);
    }

    public int getExhibitItemId()
    {
        return exhibit_item_id;
    }

    public void setExhibitItemId(int exhibit_item_id)
    {
        this.exhibit_item_id = exhibit_item_id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String exhibit_name)
    {
        this.name = exhibit_name;
    }

    public boolean isExhibitDeleted()
    {
        return exhibit_deleted;
    }

    public void setExhibitDeleted(boolean exhibit_deleted)
    {
        this.exhibit_deleted = exhibit_deleted;
    }

    public int getExhibitId()
    {
        return exhibit_id;
    }

    public void setExhibitId(int exhibit_id)
    {
        this.exhibit_id = exhibit_id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String exhibit_item_title)
    {
        this.title = exhibit_item_title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String exhibit_item_content)
    {
        this.content = exhibit_item_content;
    }

    public String getRawContent()
    {
        return raw_content;
    }

    public void setRawContent(String exhibit_item_raw_content)
    {
        this.raw_content = exhibit_item_raw_content;
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int exhibit_item_number)
    {
        this.number = exhibit_item_number;
    }

    public boolean isExhibitItemDeleted()
    {
        return exhibit_item_deleted;
    }

    public void setExhibitItemDeleted(boolean exhibit_item_deleted)
    {
        this.exhibit_item_deleted = exhibit_item_deleted;
    }
}
