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
 * A mnemonic: a memory aid with HTML content, images and collapsible subtopics, linked to categories.
 * Synced from the {@code mnemonics} endpoint into the {@code mnemonics} table; {@code category_ids} fill
 * {@code categories_mnemonics} and {@code image_ids} fill {@code mnemonics_images}.
 */
@Api(path = "mnemonics")
@AssetType(type = "Mnemonic")
public class MnemonicAsset extends BaseAsset {

    /**
     * Columns for mnemonic lists and searches, with the category each row was found in.
     */
    public static final String[] PROJECTION_FTS = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter(DatabaseHelper.Tables.MNEMONICS + ".id"),
            DatabaseHelper.Tables.MNEMONICS + ".number",
            DatabaseHelper.Tables.MNEMONICS + ".title",
            DatabaseHelper.Tables.MNEMONICS + ".raw_content",
            DatabaseHelper.Tables.CATEGORIES_MNEMONICS + "." + DatabaseHelper.CategoriesMnemonics.CATEGORY_ID
    };

    public static final Parcelable.Creator<MnemonicAsset> CREATOR = new Parcelable.Creator<MnemonicAsset>() {
        @Override
        public MnemonicAsset createFromParcel(Parcel source) {
            return new MnemonicAsset(source);
        }

        @Override
        public MnemonicAsset[] newArray(int size) {
            return new MnemonicAsset[size];
        }
    };

    @Expose
    private int number;
    @Expose
    private int mnemonic_type_id;
    @Expose
    private String title;
    @Expose
    private String text;
    @Expose
    private String raw_content;
    @Expose
    private int[] category_ids = new int[0];
    @Expose
    private int[] image_ids = new int[0];

    /**
     * (Not serialized) The category the mnemonic was loaded for ({@code category_id} column).
     */
    private int categoryId;

    /**
     * (Not serialized) The mnemonic's images, loaded from {@code mnemonics_images}.
     */
    private ArrayList<ImageAsset> images = new ArrayList<>();

    /**
     * (Not serialized) The mnemonic's subtopics, loaded from {@code mnemonic_subtopics}.
     */
    private ArrayList<MnemonicSubtopicAsset> mnemonicSubtopics = new ArrayList<>();

    /**
     * Creates an empty asset (used by Gson).
     */
    public MnemonicAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public MnemonicAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("number")) != -1) {
            number = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("mnemonic_type_id")) != -1) {
            mnemonic_type_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("text")) != -1) {
            text = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("raw_content")) != -1) {
            raw_content = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(DatabaseHelper.CategoriesMnemonics.CATEGORY_ID)) != -1) {
            categoryId = cursor.getInt(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public MnemonicAsset(@NonNull Parcel in) {
        super(in);
        number = in.readInt();
        mnemonic_type_id = in.readInt();
        title = in.readString();
        text = in.readString();
        raw_content = in.readString();
        category_ids = in.createIntArray();
        image_ids = in.createIntArray();
        categoryId = in.readInt();
        in.readTypedList(images, ImageAsset.CREATOR);
        in.readTypedList(mnemonicSubtopics, MnemonicSubtopicAsset.CREATOR);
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
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.CategoriesMnemonics.CONTENT_URI,
                DatabaseHelper.CategoriesMnemonics.MNEMONIC_ID, id, DatabaseHelper.CategoriesMnemonics.CATEGORY_ID, category_ids);
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.MnemonicsImages.CONTENT_URI,
                DatabaseHelper.MnemonicsImages.MNEMONIC_ID, id, DatabaseHelper.MnemonicsImages.IMAGE_ID, image_ids);
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("number", number);
        values.put("mnemonic_type_id", mnemonic_type_id);
        values.put("title", title);
        values.put("text", text);
        values.put("raw_content", raw_content);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Mnemonics.CONTENT_URI;
    }

    /**
     * @return the mnemonic title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the mnemonic as plain text.
     */
    public String getText() {
        return text;
    }

    /**
     * @return the mnemonic as HTML.
     */
    public String getRawContent() {
        return raw_content;
    }

    /**
     * @return the category the mnemonic was loaded for.
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * @param categoryId the category the mnemonic was loaded for.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @return the mnemonic's images.
     */
    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    /**
     * @param images the mnemonic's images.
     */
    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    /**
     * @return the mnemonic's subtopics.
     */
    public ArrayList<MnemonicSubtopicAsset> getMnemonicSubtopics() {
        return mnemonicSubtopics;
    }

    /**
     * @param mnemonicSubtopics the mnemonic's subtopics.
     */
    public void setMnemonicSubtopics(ArrayList<MnemonicSubtopicAsset> mnemonicSubtopics) {
        this.mnemonicSubtopics = mnemonicSubtopics;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(number);
        dest.writeInt(mnemonic_type_id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(raw_content);
        dest.writeIntArray(category_ids);
        dest.writeIntArray(image_ids);
        dest.writeInt(categoryId);
        dest.writeTypedList(images);
        dest.writeTypedList(mnemonicSubtopics);
    }
}
