package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualadex.android.Debug;

/**
 * Bound by the system's sync manager for the account type com.qualadex.crc.sync.content
 * (res/xml/syncadapter.xml): hands it the {@link SyncContentAdapter} that runs the content sync.
 */
public class SyncContentService extends Service {

    private static final Object sSyncAdapterLock = new Object();

    /**
     * One adapter for the process, as the sync manager expects.
     */
    private static SyncContentAdapter sSyncContentAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
        synchronized (sSyncAdapterLock) {
            if (sSyncContentAdapter == null) {
                sSyncContentAdapter = new SyncContentAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.v();
        return sSyncContentAdapter.getSyncAdapterBinder();
    }
}
