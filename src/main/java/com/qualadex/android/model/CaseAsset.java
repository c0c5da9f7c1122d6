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
import com.qualadex.android.provider.DatabaseHelper;

import java.util.ArrayList;

/**
 * A case scenario shared by several flashcards: HTML content with images, opened from a button on the
 * flashcard. Synced from the {@code cases} endpoint into the {@code cases} table; {@code image_ids} fill
 * {@code cases_images}.
 */
@Api(path = "cases")
@AssetType(type = "Case")
public class CaseAsset extends BaseAsset {

    public static final Parcelable.Creator<CaseAsset> CREATOR = new Parcelable.Creator<CaseAsset>() {
        @Override
        public CaseAsset createFromParcel(Parcel source) {
            return new CaseAsset(source);
        }

        @Override
        public CaseAsset[] newArray(int size) {
            return new CaseAsset[size];
        }
    };

    @Expose
    private String content;
    @Expose
    private String raw_content;
    @Expose
    private String button_text;
    @Expose
    private int[] image_ids = new int[0];

    /**
     * (Not serialized) The case's images, loaded from {@code cases_images}.
     */
    private ArrayList<ImageAsset> images = new ArrayList<>();

    /**
     * Creates an empty asset (used by Gson).
     */
    public CaseAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public CaseAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("content")) != -1) {
            content = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("raw_content")) != -1) {
            raw_content = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("button_text")) != -1) {
            button_text = cursor.getString(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public CaseAsset(@NonNull Parcel in) {
        super(in);
        content = in.readString();
        raw_content = in.readString();
        button_text = in.readString();
        image_ids = in.createIntArray();
        in.readTypedList(images, ImageAsset.CREATOR);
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
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.CasesImages.CONTENT_URI,
                DatabaseHelper.CasesImages.CASE_ID, id, DatabaseHelper.CasesImages.IMAGE_ID, image_ids);
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("content", content);
        values.put("raw_content", raw_content);
        values.put("button_text", button_text);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cases.CONTENT_URI;
    }

    /**
     * @return the scenario as HTML.
     */
    public String getRawContent() {
        return raw_content;
    }

    /**
     * @return the text of the button opening the case, or null for the default.
     */
    public String getButtonText() {
        return button_text;
    }

    /**
     * @return the case's images.
     */
    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    /**
     * @param images the case's images.
     */
    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(raw_content);
        dest.writeString(button_text);
        dest.writeIntArray(image_ids);
        dest.writeTypedList(images);
    }
}
