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
 * Links a dashboard widget to one of its decks, in display order.
 * Synced from the {@code dashboard_widgets_decks} endpoint into the {@code dashboard_widgets_decks} table.
 */
@Api(path = "dashboard_widgets_decks")
public class DashboardWidgetsDeckAsset extends BaseAsset {

    public static final Parcelable.Creator<DashboardWidgetsDeckAsset> CREATOR = new Parcelable.Creator<DashboardWidgetsDeckAsset>() {
        @Override
        public DashboardWidgetsDeckAsset createFromParcel(Parcel source) {
            return new DashboardWidgetsDeckAsset(source);
        }

        @Override
        public DashboardWidgetsDeckAsset[] newArray(int size) {
            return new DashboardWidgetsDeckAsset[size];
        }
    };

    @Expose
    private int dashboard_widget_id;
    @Expose
    private int deck_id;
    @Expose
    private int order;

    /**
     * Creates an empty asset (used by Gson).
     */
    public DashboardWidgetsDeckAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public DashboardWidgetsDeckAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("dashboard_widget_id")) != -1) {
            dashboard_widget_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("deck_id")) != -1) {
            deck_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("sort_order")) != -1) {
            order = cursor.getInt(index);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public DashboardWidgetsDeckAsset(@NonNull Parcel in) {
        super(in);
        dashboard_widget_id = in.readInt();
        deck_id = in.readInt();
        order = in.readInt();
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
        values.put("dashboard_widget_id", dashboard_widget_id);
        values.put("deck_id", deck_id);
        values.put("sort_order", order);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(dashboard_widget_id);
        dest.writeInt(deck_id);
        dest.writeInt(order);
    }
}
