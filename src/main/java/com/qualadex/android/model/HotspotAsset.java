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
 * The correct area of a hotspot question: a rectangle on an image of a flashcard, in the
 * coordinates of an image {@code width} pixels wide.
 * Synced from the {@code hotspots} endpoint into the {@code hotspots} table.
 */
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {

    public static final Parcelable.Creator<HotspotAsset> CREATOR = new Parcelable.Creator<HotspotAsset>() {
        @Override
        public HotspotAsset createFromParcel(Parcel source) {
            return new HotspotAsset(source);
        }

        @Override
        public HotspotAsset[] newArray(int size) {
            return new HotspotAsset[size];
        }
    };

    @Expose
    private int v3_flashcard_id;
    @Expose
    private int image_id;
    @Expose
    private int x1;
    @Expose
    private int y1;
    @Expose
    private int x2;
    @Expose
    private int y2;
    @Expose
    private int width;

    /**
     * Creates an empty asset (used by Gson).
     */
    public HotspotAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public HotspotAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("v3_flashcard_id")) != -1) {
            v3_flashcard_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("image_id")) != -1) {
            image_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("x1")) != -1) {
            x1 = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("y1")) != -1) {
            y1 = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("x2")) != -1) {
            x2 = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("y2")) != -1) {
            y2 = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("width")) != -1) {
            width = cursor.getInt(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public HotspotAsset(@NonNull Parcel in) {
        super(in);
        v3_flashcard_id = in.readInt();
        image_id = in.readInt();
        x1 = in.readInt();
        y1 = in.readInt();
        x2 = in.readInt();
        y2 = in.readInt();
        width = in.readInt();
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
        values.put("v3_flashcard_id", v3_flashcard_id);
        values.put("image_id", image_id);
        values.put("x1", x1);
        values.put("y1", y1);
        values.put("x2", x2);
        values.put("y2", y2);
        values.put("width", width);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Hotspots.CONTENT_URI;
    }

    /**
     * @return the id of the image the answer is picked on.
     */
    public int getImageId() {
        return image_id;
    }

    /**
     * @return the left edge of the correct area.
     */
    public int getX1() {
        return x1;
    }

    /**
     * @return the top edge of the correct area.
     */
    public int getY1() {
        return y1;
    }

    /**
     * @return the right edge of the correct area.
     */
    public int getX2() {
        return x2;
    }

    /**
     * @return the bottom edge of the correct area.
     */
    public int getY2() {
        return y2;
    }

    /**
     * @return the image width the coordinates refer to.
     */
    public int getWidth() {
        return width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(v3_flashcard_id);
        dest.writeInt(image_id);
        dest.writeInt(x1);
        dest.writeInt(y1);
        dest.writeInt(x2);
        dest.writeInt(y2);
        dest.writeInt(width);
    }
}
