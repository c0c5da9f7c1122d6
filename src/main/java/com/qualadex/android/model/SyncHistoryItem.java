package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * One content endpoint's sync bookkeeping ({@code sync_history} row): the asset class name synced
 * ({@code asset_uri}, resolved in the model package), the server time of the last sync
 * ({@code updated_at}, seconds) and whether it is synced before the others ({@code priority}).
 */
public class SyncHistoryItem {

    public int id;
    public String asset_uri;
    public long updated_at;
    public boolean priority;
    /** Number of assets inserted by the last sync of this item; not stored. */
    public int numOfInserts;

    public SyncHistoryItem() {
    }

    public SyncHistoryItem(@NonNull Cursor cursor) {
        int index;
        if ((index = cursor.getColumnIndex("id")) != -1) {
            id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("asset_uri")) != -1) {
            asset_uri = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("priority")) != -1) {
            priority = cursor.getInt(index) == 1;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "SyncHistoryItem{asset_uri=" + asset_uri + ", updated_at=" + updated_at + ", priority=" + priority
                + ", numOfInserts=" + numOfInserts + "}";
    }
}
