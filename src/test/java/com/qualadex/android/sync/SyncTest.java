package com.qualadex.android.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.AppHost;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Sync against the backend stand-in: content (SyncContentAdapter through the sync service, as the system runs it) and
 * a user-state download the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void contentSyncStoresTheServersContentAndDropsWhatItDeletes() throws Exception {
        Backend backend = Backend.start();
        assertFalse(AppHost.sync(mContext, true).hasError());
        App.destroy();
        AppAsset app = App.getInstance(mContext);
        assertEquals("Qualadex Critical Care Review", app.getProductName());
        assertEquals(1, app.getThemeId());
        assertEquals("Respiratory", AssetHelper.loadCategory(mResolver, 12, false, false).getName());
        assertArrayEquals(new int[] {101, 102, 103}, flashcardIds(14));

        backend.deleteContent("flashcards", 103);
        backend.deleteContent("categories", 12);
        assertFalse(AppHost.sync(mContext, true).hasError());
        assertArrayEquals(new int[] {101, 102}, flashcardIds(14));
        assertNull(AssetHelper.loadCategory(mResolver, 12, false, false));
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
