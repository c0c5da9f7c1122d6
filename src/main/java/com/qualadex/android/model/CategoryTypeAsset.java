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
 * A category type (e.g. the quizzes or the topics of a product) with its display names.
 * Synced from the {@code category_types} endpoint into the {@code category_types} table.
 */
@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    public static final Parcelable.Creator<CategoryTypeAsset> CREATOR = new Parcelable.Creator<CategoryTypeAsset>() {
        @Override
        public CategoryTypeAsset createFromParcel(Parcel source) {
            return new CategoryTypeAsset(source);
        }

        @Override
        public CategoryTypeAsset[] newArray(int size) {
            return new CategoryTypeAsset[size];
        }
    };

    @Expose
    private String name;
    @Expose
    private String display_name_singular;
    @Expose
    private String display_name_plural;

    /**
     * Creates an empty category type (used by Gson, and as a placeholder without display names).
     */
    public CategoryTypeAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public CategoryTypeAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("display_name_singular")) != -1) {
            display_name_singular = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("display_name_plural")) != -1) {
            display_name_plural = cursor.getString(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public CategoryTypeAsset(@NonNull Parcel in) {
        super(in);
        name = in.readString();
        display_name_singular = in.readString();
        display_name_plural = in.readString();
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
        values.put("name", name);
        values.put("display_name_singular", display_name_singular);
        values.put("display_name_plural", display_name_plural);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    /**
     * @return the name shown for one item of this type.
     */
    public String getDisplayNameSingular() {
        return display_name_singular;
    }

    /**
     * @return the name shown for several items of this type.
     */
    public String getDisplayNamePlural() {
        return display_name_plural;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name_singular);
        dest.writeString(display_name_plural);
    }
}
