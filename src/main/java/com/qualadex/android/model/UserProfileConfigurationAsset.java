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
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Describes one entry of the user profile (a {@code user_profile} key) for a classification:
 * its display name, order and data type.
 * Synced from the {@code user_profile_configuration} endpoint into the {@code user_profile_configuration} table.
 */
@Api(path = "user_profile_configuration")
public class UserProfileConfigurationAsset extends BaseAsset {

    public static final Parcelable.Creator<UserProfileConfigurationAsset> CREATOR = new Parcelable.Creator<UserProfileConfigurationAsset>() {
        @Override
        public UserProfileConfigurationAsset createFromParcel(Parcel source) {
            return new UserProfileConfigurationAsset(source);
        }

        @Override
        public UserProfileConfigurationAsset[] newArray(int size) {
            return new UserProfileConfigurationAsset[size];
        }
    };

    @Expose
    private int classification_id;
    @Expose
    private String user_profile_column_name;
    @Expose
    private String display_name;
    @Expose
    private int order;
    @Expose
    private String data_type;

    /**
     * Creates an empty asset (used by Gson).
     */
    public UserProfileConfigurationAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public UserProfileConfigurationAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("classification_id")) != -1) {
            classification_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("user_profile_column_name")) != -1) {
            user_profile_column_name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("display_name")) != -1) {
            display_name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("sort_order")) != -1) {
            order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("data_type")) != -1) {
            data_type = cursor.getString(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public UserProfileConfigurationAsset(@NonNull Parcel in) {
        super(in);
        classification_id = in.readInt();
        user_profile_column_name = in.readString();
        display_name = in.readString();
        order = in.readInt();
        data_type = in.readString();
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("classification_id", classification_id);
        values.put("user_profile_column_name", user_profile_column_name);
        values.put("display_name", display_name);
        values.put("sort_order", order);
        values.put("data_type", data_type);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileConfigurations.CONTENT_URI;
    }

    /**
     * @return the name shown for the entry.
     */
    public String getDisplayName() {
        return display_name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(classification_id);
        dest.writeString(user_profile_column_name);
        dest.writeString(display_name);
        dest.writeInt(order);
        dest.writeString(data_type);
    }
}
