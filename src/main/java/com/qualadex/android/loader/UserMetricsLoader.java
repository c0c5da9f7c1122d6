package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashMap;

/**
 * Loads the number of questions the active user answered per day, keyed by date ("yyyy-MM-dd").
 */
public class UserMetricsLoader extends AsyncTaskLoader<HashMap<String, Integer>> {

    public UserMetricsLoader(@NonNull Context context) {
        super(context);

        Debug.v();
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        Debug.v();

        forceLoad();
    }

    @Nullable
    @Override
    public HashMap<String, Integer> loadInBackground() {
        Debug.v();

        HashMap<String, Integer> questionCounts = new HashMap<>();

        Cursor cursor = getContext().getContentResolver().query(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI,
                new String[]{"date", "count"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String date = cursor.getString(0);
                if (date != null) {
                    Integer count = questionCounts.get(date);
                    questionCounts.put(date, ((count != null) ? count : 0) + cursor.getInt(1));
                }
            }
            cursor.close();
        }

        Debug.v("days: %d", questionCounts.size());
        return questionCounts;
    }
}
