/*
 * Models one navigation item as an asset that moves between three forms: a database row (read from
 * a Cursor, written through getContentValues and the insert and delete operation builders), a
 * Parcel for passing between Android components, and Gson JSON through the @Expose fields. Each
 * mapping is written out by hand. A new persisted field therefore has to be added to the Cursor
 * constructor, getContentValues, the Parcel constructor and writeToParcel, keeping the same order
 * in the Parcel pair. The asset counts and extras travel through Parcel and the copy constructor
 * but never reach the database, and the assets list goes through neither.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Builds on BaseAsset for id, purchase state, the base columns, the base Parcel fields and base
 * equality, and adds the navigation columns on top.
 */
@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    private String active_name;

    @Expose
    private int navigation_icon_id;

    @Expose
    private int active_navigation_icon_id;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    @Expose
    private String theme_color_key;

    @Expose
    private int resource_id;

    /**
     * This default remains when the item comes from the no-argument constructor or from a Cursor
     * without a navigation_destination column; a Parcel or copy overwrites it with the source
     * value.
     */
    @Expose
    private String navigation_destination = "internal_undefined";

    @Expose
    private int navigation_group_id;

    /**
     * Stored in the sort_order column rather than a column named order, both in the Cursor
     * constructor and in getContentValues.
     */
    @Expose
    private int order;

    /**
     * Set through setAssetCounts or their own setters; they take part in equals but not in
     * hashCode, and no database column holds them.
     */
    private int purchasedAssetsCount;
    private int totalAssetsCount;

    @Deprecated
    private int extraInt;

    @Deprecated
    private String extraString;

    @Deprecated
    private boolean extraBoolean;

    @Deprecated
    private int[] extraInts = new int[] {};

    /**
     * Starts as an empty Bundle so an item from the no-argument constructor can be given extras in
     * place through getExtraBundle, as there is no setter.
     */
    private Bundle extraBundle = new Bundle();

    private Parcelable extraParcelable;

    private String extraSource;

    /**
     * Holds whatever setAssets last gave it and starts empty; it is not parceled, copied or
     * stored.
     */
    private ArrayList<? extends BaseAsset> assets = new ArrayList<>();

    public NavigationItemAsset() {
        super();
    }

    /**
     * Copy constructor.
     */
    public NavigationItemAsset(@NonNull NavigationItemAsset navigationItemAsset) {
        super();

        // From the BaseAsset side only the purchase flag, through its accessors, and the id,
        // directly, are taken from the source.
        setPurchased(navigationItemAsset.isPurchased());

        id = navigationItemAsset.id;
        name = navigationItemAsset.name;
        resource_id = navigationItemAsset.resource_id;
        navigation_destination = navigationItemAsset.navigation_destination;
        extraInt = navigationItemAsset.extraInt;
        // Arrays, the Parcelable and the Bundle further down are assigned by reference, so the
        // copy and the source share those objects and a change made through one is seen through
        // the other.
        extraInts = navigationItemAsset.extraInts;
        extraString = navigationItemAsset.extraString;
        extraBoolean = navigationItemAsset.extraBoolean;
        extraParcelable = navigationItemAsset.extraParcelable;
        extraSource = navigationItemAsset.extraSource;
        purchasedAssetsCount = navigationItemAsset.purchasedAssetsCount;
        totalAssetsCount = navigationItemAsset.totalAssetsCount;
        active_name = navigationItemAsset.active_name;
        navigation_icon_id = navigationItemAsset.navigation_icon_id;
        active_navigation_icon_id = navigationItemAsset.active_navigation_icon_id;
        navigation_group_id = navigationItemAsset.navigation_group_id;
        order = navigationItemAsset.order;
        theme_color_key = navigationItemAsset.theme_color_key;
        created_at = navigationItemAsset.created_at;
        updated_at = navigationItemAsset.updated_at;

        extraBundle = navigationItemAsset.extraBundle;
    }

    /**
     * Reads only the row the cursor is positioned on, after BaseAsset has read its own columns
     * from that row.
     */
    public NavigationItemAsset(Cursor cursor) {
        super(cursor);

        // Columns missing from the cursor are skipped and keep their defaults.

        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }

        int active_nameIndex = cursor.getColumnIndex("active_name");
        if (active_nameIndex != -1) {
            active_name = cursor.getString(active_nameIndex);
        }

        int navigation_icon_idIndex = cursor.getColumnIndex("navigation_icon_id");
        if (navigation_icon_idIndex != -1) {
            navigation_icon_id = cursor.getInt(navigation_icon_idIndex);
        }

        int active_navigation_icon_idIndex = cursor.getColumnIndex("active_navigation_icon_id");
        if (active_navigation_icon_idIndex != -1) {
            active_navigation_icon_id = cursor.getInt(active_navigation_icon_idIndex);
        }

        int resourceIdIndex = cursor.getColumnIndex("resource_id");
        if (resourceIdIndex != -1) {
            resource_id = cursor.getInt(resourceIdIndex);
        }

        // For example, a projection without navigation_destination leaves the field at
        // internal_undefined.
        int addressIndex = cursor.getColumnIndex("navigation_destination");
        if (addressIndex != -1) {
            navigation_destination = cursor.getString(addressIndex);
        }

        int groupIdIndex = cursor.getColumnIndex("navigation_group_id");
        if (groupIdIndex != -1) {
            navigation_group_id = cursor.getInt(groupIdIndex);
        }

        // The database column sort_order maps onto the order field.
        int orderIndex = cursor.getColumnIndex("sort_order");
        if (orderIndex != -1) {
            order = cursor.getInt(orderIndex);
        }

        int createdAtIndex = cursor.getColumnIndex("created_at");
        if (createdAtIndex != -1) {
            created_at = cursor.getLong(createdAtIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }
        int themeColorKeyIndex = cursor.getColumnIndex("theme_color_key");
        if (themeColorKeyIndex != -1) {
            theme_color_key = cursor.getString(themeColorKeyIndex);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, after BaseAsset's part; moving or adding a
     * read without the matching write shifts every later value.
     */
    public NavigationItemAsset(Parcel parcel) {
        super(parcel);

        name = parcel.readString();
        resource_id = parcel.readInt();
        navigation_destination = parcel.readString();
        extraInt = parcel.readInt();
        extraString = parcel.readString();
        // The boolean travels as an int, with 1 meaning true.
        extraBoolean = (parcel.readInt() == 1);
        extraInts = parcel.createIntArray();
        theme_color_key = parcel.readString();
        // This class's class loader is passed so the nested Parcelable and the Bundle contents can
        // be instantiated.
        extraParcelable = parcel.readParcelable(getClass().getClassLoader());
        extraSource = parcel.readString();
        purchasedAssetsCount = parcel.readInt();
        totalAssetsCount = parcel.readInt();
        extraBundle = parcel.readBundle(getClass().getClassLoader());
        active_name = parcel.readString();
        navigation_icon_id = parcel.readInt();
        active_navigation_icon_id = parcel.readInt();
        navigation_group_id = parcel.readInt();
        order = parcel.readInt();
        created_at = parcel.readLong();
        updated_at = parcel.readLong();
    }

    /**
     * Table used by the single insert and by the item-row delete built below.
     */
    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    @NonNull
    @Override
    public ContentValues getContentValues() {
        // Extends the base ContentValues with this item's columns; the keys match the names the
        // Cursor constructor reads, with order stored as sort_order.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("active_name", active_name);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("active_navigation_icon_id", active_navigation_icon_id);
        values.put("resource_id", resource_id);
        values.put("navigation_destination", navigation_destination);
        values.put("navigation_group_id", navigation_group_id);
        values.put("sort_order", order);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);
        values.put("theme_color_key", theme_color_key);

        return values;
    }

    @Override
    public @NonNull ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // A single insert whose URI is passed through setUriAsCalledFromSyncAdapter; its values
        // come from getContentValues, so the row also carries the base columns.
        operations.add(ContentProviderOperation.newInsert(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public @NonNull ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Two deletes matched on this.id, the item row and its rows in the
        // PurchaseOrdersNavigationItems table; when run together with applyBatch they apply in
        // list order.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete navigation item.
        operations.add(ContentProviderOperation.newDelete(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?",
                        new String[] { String.valueOf(this.id) })
                .build());

        // Delete related purchase order navigation items.
        operations.add(ContentProviderOperation.newDelete(
                DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                        DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI))
                .withSelection("navigation_item_id=?",
                        new String[] { String.valueOf(this.id) })
                .build());

        return operations;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActiveName() {
        return active_name;
    }

    public void setActiveName(final String active_name) {
        this.active_name = active_name;
    }

    public int getNavigationIconId() { return navigation_icon_id; }

    public void setNavigationIconId(int navigationIconId) { this.navigation_icon_id = navigationIconId; }

    public int getActiveNavigationIconId() { return active_navigation_icon_id; }

    public void setActiveNavigationIconId(int activeNavigationIconId) { this.active_navigation_icon_id = activeNavigationIconId; }

    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public void setNavigationDestination(String navigationDestination) {
        this.navigation_destination = navigationDestination;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public void setNavigationGroupId(int navigationGroupId) {
        this.navigation_group_id = navigationGroupId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getThemeColorKey() {
        return theme_color_key;
    }

    public void setThemeColorKey(String themeColorKey) {
        this.theme_color_key = themeColorKey;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    @Deprecated
    public void setExtraInts(int[] ints) {
        extraInts = ints;
    }

    @Deprecated
    public int[] getExtraInts() {
        return extraInts;
    }

    @Deprecated
    public int getExtraInt() {
        return extraInt;
    }

    @Deprecated
    public void setExtraInt(int extraInt) {
        this.extraInt = extraInt;
    }

    @Deprecated
    public String getExtraString() {
        return extraString;
    }

    @Deprecated
    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }

    @Deprecated
    public boolean getExtraBoolean() {
        return extraBoolean;
    }

    @Deprecated
    public void setExtraBoolean(boolean extraBoolean) {
        this.extraBoolean = extraBoolean;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public Parcelable getExtraParcelable() {

        return extraParcelable;
    }

    public void setExtraParcelable(Parcelable extraParcelable) {
        this.extraParcelable = extraParcelable;
    }

    public String getExtraSource() {
        return extraSource;
    }

    public void setExtraSource(String extraSource) {
        this.extraSource = extraSource;
    }

    /**
     * Sets both counts in one call; since equals compares both, changing them changes whether this
     * item equals another.
     */
    public void setAssetCounts(int purchasedAssets, int totalAssets) {
        purchasedAssetsCount = purchasedAssets;
        totalAssetsCount = totalAssets;
    }

    public void setPurchasedAssetsCount(int count) {
        purchasedAssetsCount = count;
    }

    public int getPurchasedAssetsCount() {
        return purchasedAssetsCount;
    }

    public void setTotalAssetsCount(int count) {
        totalAssetsCount = count;
    }

    public int getTotalAssetsCount() {
        return totalAssetsCount;
    }

    public ArrayList<? extends BaseAsset> getAssets() {
        return assets;
    }

    public void setAssets(ArrayList<? extends BaseAsset> assets) {
        this.assets = assets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NavigationItemAsset that = (NavigationItemAsset) o;

        // Compares resource_id, navigation_destination and the two asset counts, then defers to
        // BaseAsset; name, icons, group, order, theme key and timestamps do not affect equality.
        if (resource_id != that.resource_id) return false;
        if (!Objects.equals(navigation_destination, that.navigation_destination))
            return false;
        if (purchasedAssetsCount != that.purchasedAssetsCount) return false;
        if (totalAssetsCount != that.totalAssetsCount) return false;

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Built only from resource_id and navigation_destination, both checked by equals, so equal
        // items hash alike; for example resource_id 5 with a null destination gives 5*31 = 155,
        // then 155*31 + 0 = 4805.
        int result = resource_id;
        result = 31 * result;
        result = 31 * result + (navigation_destination != null ? navigation_destination.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then this class's fields in the order the Parcel constructor reads
        // them.
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeInt(resource_id);
        dest.writeString(navigation_destination);
        dest.writeInt(extraInt);
        dest.writeString(extraString);
        dest.writeInt(extraBoolean ? 1 : 0);
        dest.writeIntArray(extraInts);
        dest.writeString(theme_color_key);
        dest.writeParcelable(extraParcelable, flags);
        dest.writeString(extraSource);
        dest.writeInt(purchasedAssetsCount);
        dest.writeInt(totalAssetsCount);
        dest.writeBundle(extraBundle);
        dest.writeString(active_name);
        dest.writeInt(navigation_icon_id);
        dest.writeInt(active_navigation_icon_id);
        dest.writeInt(navigation_group_id);
        dest.writeInt(order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Lets Parcel recreate instances through the Parcel constructor.
     */
    public static final Creator<NavigationItemAsset> CREATOR = new Creator<NavigationItemAsset>() {
        public NavigationItemAsset createFromParcel(Parcel in) {
            return new NavigationItemAsset(in);
        }

        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };
}
