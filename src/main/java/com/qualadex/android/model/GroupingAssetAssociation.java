package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * An asset association whose asset B is a grouping (e.g. a module section item pointing to a group of
 * flashcards and topics). It carries the grouping's own asset associations, which are stepped through one by
 * one in a learning module.
 */
public class GroupingAssetAssociation extends AssetAssociation {

    /**
     * Creator interface required to create a GroupingAssetAssociation from a {@link Parcel}.
     */
    public static final Creator<GroupingAssetAssociation> CREATOR = new Creator<GroupingAssetAssociation>() {

        public GroupingAssetAssociation createFromParcel(Parcel in) {
            return new GroupingAssetAssociation(in);
        }

        public GroupingAssetAssociation[] newArray(int size) {
            return new GroupingAssetAssociation[size];
        }

    };

    /**
     * The asset associations of the grouping (asset A = the grouping), in order.
     */
    private ArrayList<AssetAssociation> groupingAssetAssociations = new ArrayList<>();

    /**
     * Creates an empty grouping association.
     */
    public GroupingAssetAssociation() {
        super();
    }

    /**
     * Reads the association to the grouping from the current row of a cursor.
     *
     * @param cursor positioned on the {@code asset_associations} row.
     */
    public GroupingAssetAssociation(@NonNull Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the association written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public GroupingAssetAssociation(@NonNull Parcel in) {
        super(in);
        in.readTypedList(groupingAssetAssociations, AssetAssociation.CREATOR);
    }

    /**
     * @return the asset associations of the grouping, in order.
     */
    @NonNull
    public ArrayList<AssetAssociation> getGroupingAssetAssociations() {
        return groupingAssetAssociations;
    }

    /**
     * @param groupingAssetAssociations the asset associations of the grouping, in order.
     */
    public void setGroupingAssetAssociations(@NonNull ArrayList<AssetAssociation> groupingAssetAssociations) {
        this.groupingAssetAssociations = groupingAssetAssociations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(groupingAssetAssociations);
    }
}
