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

/**
 * An image used by flashcards, cases and mnemonics. The file is downloaded to the device and shown from
 * storage when {@link #isLoadFromStorage()}; images built on the fly (a URL opened full screen) load from the URL.
 * Synced from the {@code images} endpoint (with user headers) into the {@code images} table.
 */
@Api(path = "images")
@AssetType(type = "Image")
public class ImageAsset extends BaseAsset implements Imagery {

    public static final Parcelable.Creator<ImageAsset> CREATOR = new Parcelable.Creator<ImageAsset>() {
        @Override
        public ImageAsset createFromParcel(Parcel source) {
            return new ImageAsset(source);
        }

        @Override
        public ImageAsset[] newArray(int size) {
            return new ImageAsset[size];
        }
    };

    @Expose
    private String name;
    @Expose
    private int number;
    @Expose
    private String url;

    /**
     * (Not serialized) Whether the image is shown from its downloaded copy in storage.
     */
    private boolean loadFromStorage = true;

    /**
     * Creates an empty asset (used by Gson).
     */
    public ImageAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public ImageAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("number")) != -1) {
            number = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("url")) != -1) {
            url = cursor.getString(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public ImageAsset(@NonNull Parcel in) {
        super(in);
        name = in.readString();
        number = in.readInt();
        url = in.readString();
        loadFromStorage = in.readByte() != 0;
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
        values.put("number", number);
        values.put("url", url);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Images.CONTENT_URI;
    }

    /**
     * @return the image URL.
     */
    @Override
    public String getUrl() {
        return url;
    }

    /**
     * @param url the image URL.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return whether the image is shown from its downloaded copy in storage.
     */
    @Override
    public boolean isLoadFromStorage() {
        return loadFromStorage;
    }

    /**
     * @param loadFromStorage whether the image is shown from its downloaded copy in storage.
     */
    public void setLoadFromStorage(boolean loadFromStorage) {
        this.loadFromStorage = loadFromStorage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeString(url);
        dest.writeByte((byte) (loadFromStorage ? 1 : 0));
    }
}
