package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A state the user reached on an asset association ({@code asset_association_states} row), e.g. a
 * completed step of a learning module section. Keyed by {@code timestamp} (ms) instead of
 * {@code mobile_created_at}.
 */
@Api(path = "asset_association_states")
public class AssetAssociationState extends BaseState {

    public static final Parcelable.Creator<AssetAssociationState> CREATOR = new Parcelable.Creator<AssetAssociationState>() {
        @Override
        public AssetAssociationState createFromParcel(Parcel in) {
            return new AssetAssociationState(in);
        }

        @Override
        public AssetAssociationState[] newArray(int size) {
            return new AssetAssociationState[size];
        }
    };

    @Expose
    private int asset_association_id;
    @Expose
    private String state;
    @Expose
    private long timestamp;

    public AssetAssociationState() {
    }

    public AssetAssociationState(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("asset_association_id")) != -1) {
            asset_association_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("state")) != -1) {
            state = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("timestamp")) != -1) {
            timestamp = cursor.getLong(index);
        }
    }

    public AssetAssociationState(@NonNull Parcel in) {
        super(in);
        asset_association_id = in.readInt();
        state = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_association_id);
        dest.writeString(state);
        dest.writeLong(timestamp);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("asset_association_id", asset_association_id);
        values.put("state", state);
        values.put("timestamp", timestamp);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociationStates.CONTENT_URI;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAssetAssociationId(int assetAssociationId) {
        this.asset_association_id = assetAssociationId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
