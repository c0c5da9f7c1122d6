package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Ids of the category (quiz) statuses (the {@code category_statuses} table synced from the server),
 * looked up once by name: {@code Not Started}, {@code In Progress} and {@code Completed} (case and
 * separators ignored). An id stays 0 while the table has no such status.
 */
public class CategoryStatus {

    private static CategoryStatus sInstance;

    public int notStarted;
    public int inProgress;
    public int completed;

    private CategoryStatus(@NonNull Context context) {
        Debug.v();

        Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStatuses.CONTENT_URI,
                new String[]{"id", "name"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                if (name == null) {
                    continue;
                }
                switch (FlashcardStatus.normalize(name)) {
                    case "not_started":
                        notStarted = id;
                        break;
                    case "in_progress":
                        inProgress = id;
                        break;
                    case "completed":
                        completed = id;
                        break;
                    default:
                        break;
                }
            }
            cursor.close();
        }
        Debug.v("notStarted: %d, inProgress: %d, completed: %d", notStarted, inProgress, completed);
    }

    @NonNull
    public static synchronized CategoryStatus getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new CategoryStatus(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }
}
