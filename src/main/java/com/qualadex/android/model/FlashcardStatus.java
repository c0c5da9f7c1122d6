package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Locale;

/**
 * Ids of the flashcard statuses (the {@code flashcard_statuses} table synced from the server), looked
 * up once by name: {@code Unanswered}, {@code Red}, {@code Yellow} and {@code Green} (case and
 * separators ignored). An id stays 0 while the table has no such status.
 */
public class FlashcardStatus {

    private static FlashcardStatus sInstance;

    public int unanswered;
    public int red;
    public int yellow;
    public int green;

    private final SparseArray<String> mNames = new SparseArray<>();

    private FlashcardStatus(@NonNull Context context) {
        Debug.v();

        Cursor cursor = context.getContentResolver().query(DatabaseContract.FlashcardStatuses.CONTENT_URI,
                new String[]{"id", "name"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                if (name == null) {
                    continue;
                }
                mNames.put(id, name);
                switch (normalize(name)) {
                    case "unanswered":
                        unanswered = id;
                        break;
                    case "red":
                        red = id;
                        break;
                    case "yellow":
                        yellow = id;
                        break;
                    case "green":
                        green = id;
                        break;
                    default:
                        break;
                }
            }
            cursor.close();
        }
        Debug.v("unanswered: %d, red: %d, yellow: %d, green: %d", unanswered, red, yellow, green);
    }

    /**
     * Lower-cases a status name and turns any run of non-letters into one underscore.
     */
    @NonNull
    static String normalize(@NonNull String name) {
        return name.trim().toLowerCase(Locale.US).replaceAll("[^a-z]+", "_");
    }

    /**
     * Forgets the loaded ids so that the next {@link #getInstance(Context)} reads the table again.
     */
    public static synchronized void destroy() {
        Debug.v();
        sInstance = null;
    }

    @NonNull
    public static synchronized FlashcardStatus getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new FlashcardStatus(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * @return the name of a status id, or an empty string when it is unknown.
     */
    @NonNull
    public String getStatusString(int flashcardStatusId) {
        return mNames.get(flashcardStatusId, "");
    }
}
