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
 * A web page: HTML content stored locally, or (for an asset without id) a URL loaded in a web view.
 * Synced from the {@code web_pages} endpoint into the {@code web_pages} table; {@code category_ids} fill
 * {@code categories_web_pages}.
 */
@Api(path = "web_pages")
@AssetType(type = "WebPage")
public class WebPageAsset extends BaseAsset {

    public static final Parcelable.Creator<WebPageAsset> CREATOR = new Parcelable.Creator<WebPageAsset>() {
        @Override
        public WebPageAsset createFromParcel(Parcel source) {
            return new WebPageAsset(source);
        }

        @Override
        public WebPageAsset[] newArray(int size) {
            return new WebPageAsset[size];
        }
    };

    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private String url;
    @Expose
    private int[] category_ids = new int[0];

    /**
     * (Not serialized) The category the page was loaded for ({@code category_id} column).
     */
    private int categoryId;

    /**
     * Creates an empty page (used by Gson, and as a placeholder holding only the id to load).
     */
    public WebPageAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public WebPageAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("content")) != -1) {
            content = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(DatabaseHelper.CategoriesWebPages.CATEGORY_ID)) != -1) {
            categoryId = cursor.getInt(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public WebPageAsset(@NonNull Parcel in) {
        super(in);
        title = in.readString();
        content = in.readString();
        url = in.readString();
        category_ids = in.createIntArray();
        categoryId = in.readInt();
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
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.CategoriesWebPages.CONTENT_URI,
                DatabaseHelper.CategoriesWebPages.WEB_PAGE_ID, id, DatabaseHelper.CategoriesWebPages.CATEGORY_ID, category_ids);
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("content", content);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.WebPages.CONTENT_URI;
    }

    /**
     * @return the page title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the page HTML.
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the page URL, loaded when the page has no stored content.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the category the page was loaded for.
     */
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeIntArray(category_ids);
        dest.writeInt(categoryId);
    }
}
