/*
 * Represents a deck of cards as a model that moves between three forms: rows read from a Cursor,
 * ContentValues and ContentProviderOperations written back to the Decks table, and a Parcel for
 * passing between components. Fields marked @Expose are the ones Gson includes when it is built
 * with excludeFieldsWithoutExposeAnnotation. The card list and large_content_url live only in
 * memory and are neither written to the table nor parcelled. After unparcelling they must be set
 * again, and large_content_url only comes back from the database when a query uses
 * PROJECTION_ATTACHMENTS.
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

@SuppressWarnings({"unused"})
@Api(path = "decks")
@AssetType(type = "Deck")
public class DeckAsset extends BaseAsset
{
    // Starts empty and the setter takes a @NonNull list, so callers can iterate without a null
    // check. getCards hands out this same list, so changes a caller makes to it show up in the
    // deck.
    @NonNull
    private ArrayList<CardAsset> cards = new ArrayList<>();

    @Expose
    private String title;

    @Expose
    private int icon_id;

    @Expose
    private String deck_type;

    // Filled only from a cursor that has a large_content_url column, as queries using
    // PROJECTION_ATTACHMENTS do. It takes no part in getContentValues, parcelling or equals.
    private String large_content_url;

    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("decks.id"),
            "decks.title",
            "decks.icon_id",
            "decks.deck_type"
    };

    // Same columns as PROJECTION plus the attachment URL. The Cursor constructor picks that URL up
    // because it looks columns up by name.
    public static final String[] PROJECTION_ATTACHMENTS = {
            DatabaseContractHelper.formatQueryDistinctParameter("decks.id"),
            "decks.title",
            "decks.icon_id",
            "decks.deck_type",
            "attachments.large_content_url"
    };

    public DeckAsset()
    {} // constructor to create object

    public DeckAsset(Cursor cursor)
    {
        // base properties
        super(cursor);

        // table properties
        int index;

        // Each column is looked up by name and read only when present, since getColumnIndex
        // returns -1 for a missing column. Fields whose column is absent keep their defaults of
        // null or 0, so a cursor built from PROJECTION leaves large_content_url null.
        index = cursor.getColumnIndex("title");
        if (index != -1)
        {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("icon_id");
        if (index != -1)
        {
            icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("deck_type");
        if (index != -1)
        {
            deck_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("large_content_url");
        if (index != -1)
        {
            large_content_url = cursor.getString(index);
        }
    } // constructor cursor from database

    // Reads fields in exactly the order writeToParcel writes them, after the base class has read
    // its own. Changing the order on one side without the other shifts every later value.
    public DeckAsset(Parcel in)
    {
        // base properties
        super(in);

        // table properties
        title = in.readString();
        icon_id = in.readInt();
        deck_type = in.readString();
    } // constructor parcel from memory

    public static final Parcelable.Creator<DeckAsset> CREATOR = new Parcelable.Creator<DeckAsset>()
    {
        @Override
        public DeckAsset createFromParcel(Parcel in)
        {
            return new DeckAsset(in);
        }

        @Override
        public DeckAsset[] newArray(int size)
        {
            return new DeckAsset[size];
        }
    };

    @Override
    public Uri getDatabaseUri()
    {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues contentValues = super.getContentValues(); // base properties
        // Adds the deck columns on top of the base class's values. large_content_url and cards are
        // left out, so an insert never stores them.
        contentValues.put("title", title);
        contentValues.put("icon_id", icon_id);
        contentValues.put("deck_type", deck_type);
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

        // Deletes the row whose id column matches this deck's id, with the id passed as a bound
        // selection argument.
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
        dest.writeString(title);
        dest.writeInt(icon_id);
        dest.writeString(deck_type);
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
        // Equality requires the base fields to match first, then compares icon_id, title and
        // deck_type. cards and large_content_url are ignored, as they are in hashCode.
        if (!super.equals(o))
        {
            return false;
        }
        DeckAsset deckAsset = (DeckAsset) o;
        return icon_id == deckAsset.icon_id &&
                Objects.equals(title, deckAsset.title) &&
                Objects.equals(deck_type, deckAsset.deck_type);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), title, icon_id, deck_type);
    }

    @NonNull
    public ArrayList<CardAsset> getCards()
    {
        return cards;
    }

    public void setCards(@NonNull ArrayList<CardAsset> cards)
    {
        this.cards = cards;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getIconId()
    {
        return icon_id;
    }

    public void setIconId(int icon_id)
    {
        this.icon_id = icon_id;
    }

    public String getDeckType()
    {
        return deck_type;
    }

    public void setDeckType(String deck_type)
    {
        this.deck_type = deck_type;
    }

    public String getLargeContentUrl()
    {
        return large_content_url;
    }

    public void setLargeContentUrl(String large_content_url)
    {
        this.large_content_url = large_content_url;
    }
}
