package com.qualadex.android.provider;

import android.database.ContentObserver;
import android.os.Handler;

import com.qualadex.android.Debug;

/**
 * Observer of {@link DatabaseContract} URIs; callers override {@code onChange(boolean, Uri)} and
 * register it with {@link android.content.ContentResolver#registerContentObserver}.
 */
public class DatabaseObserver extends ContentObserver {

    /**
     * @param handler handler {@code onChange} is run on
     */
    public DatabaseObserver(Handler handler) {
        super(handler);
        Debug.v();
    }
}
