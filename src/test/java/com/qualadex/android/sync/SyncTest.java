package com.qualadex.android.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Sync against the backend stand-in: content (SyncContentAdapter as SyncUtils requests it, and as the sync service
 * hands it to the system) and a user-state download the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Backend.start().reset();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void contentSyncStoresTheServersContentAndDropsWhatItDeletes() throws Exception {
        assertFalse(syncContent().hasError());
        assertEquals("Respiratory", AssetHelper.loadCategory(mResolver, 12, false, false).getName());
        assertArrayEquals(new int[] {101, 102, 103}, flashcardIds(11));

        Backend.start().deleteContent("flashcards", 103);
        Backend.start().deleteContent("categories", 12);
        assertFalse(syncContent().hasError());
        assertArrayEquals(new int[] {101, 102}, flashcardIds(11));
        assertNull(AssetHelper.loadCategory(mResolver, 12, false, false));
    }

    @Test
    public void theSyncServiceStoresTheAppAsset() throws Exception {
        // The system's sync manager is the only caller an adapter accepts.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        IBinder binder = Robolectric.buildService(SyncContentService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        SyncResult[] finished = new SyncResult[1];
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
            }
        }, "com.qualadex.crc.provider.DatabaseProvider", SyncUtils.getContentAccount(), extras);
        for (long end = System.currentTimeMillis() + 60000; finished[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(String.valueOf(finished[0]), finished[0].hasError());

        App.destroy();
        AppAsset app = App.getInstance(mContext);
        assertEquals("Qualadex Critical Care Review", app.getProductName());
        assertEquals(1, app.getThemeId());
    }

    @Test
    public void aTokenTheServerRefusesIsDroppedAndSignInAsked() throws Exception {
        UserAsset user = new UserAsset();
        user.setId(5);
        user.setEmail("gus@qualadex.example");
        user.setAuthenticationToken("expired");
        AssetHelper.saveUser(mContext, user);
        UserHelper.setActiveUser(mContext, 5);
        int[] userAction = {0};
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userAction[0] = intent.getIntExtra("user_action", 0);
            }
        }, new IntentFilter(SyncUtils.SYNC_AUTHENTICATE));

        onWorker(() -> {
            SyncUtils.downloadStates(mContext, user);
            return null;
        });
        ShadowLooper.idleMainLooper();

        assertNull(AssetHelper.loadUser(mContext, 5).getAuthenticationToken());
        assertEquals(100, userAction[0]);
    }

    private SyncResult syncContent() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        SyncResult result = new SyncResult();
        SyncContentAdapter adapter = new SyncContentAdapter(mContext, true);
        onWorker(() -> {
            adapter.onPerformSync(SyncUtils.getContentAccount(), extras, "com.qualadex.crc.provider.DatabaseProvider", null, result);
            return null;
        });
        return result;
    }

    private int[] flashcardIds(int categoryId) {
        ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(mContext, categoryId, false);
        int[] ids = new int[flashcards.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = flashcards.get(i).getId();
        }
        return ids;
    }

    private static <T> T onWorker(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }
}
