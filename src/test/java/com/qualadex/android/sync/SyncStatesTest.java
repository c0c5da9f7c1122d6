package com.qualadex.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * User-state sync (SyncUtils) against the backend stand-in: what one install uploads, a fresh install downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncStatesTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Backend.start().reset();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void uploadedStatesComeBackOnAFreshInstall() throws Exception {
        syncContent();
        UserAsset user = signIn(true);
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(mContext, 101, 11, false, false, false);
        int green = FlashcardStatus.getInstance(mContext).green;
        AssetHelper.updateFlashcardState(mContext, flashcard, green, true, null, null, null, 12);
        AssetHelper.updateCategoryState(mContext, AssetHelper.loadCategory(mResolver, 11, false, false),
                CategoryStatus.getInstance(mContext).inProgress, 1, 1);
        Boolean[] uploaded = new Boolean[1];
        SyncUtils.uploadStates(mContext, user, false, successful -> uploaded[0] = successful);
        for (long end = System.currentTimeMillis() + 60000; uploaded[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, uploaded[0]);

        // A fresh install: no states and no user (states were never downloaded: no sync history), then sign-in and
        // the splash's download.
        onWorker(() -> {
            SyncUtils.deleteStates(mContext, String.valueOf(user.getId()), 0L);
            return null;
        });
        mResolver.delete(DatabaseContract.User.CONTENT_URI, null, null);
        assertNull(AssetHelper.loadCategoryState(mResolver, 11));
        UserAsset again = signIn(false);
        onWorker(() -> {
            SyncUtils.downloadStates(mContext, again);
            return null;
        });

        FlashcardState state = AssetHelper.loadFlashcard(mContext, 101, 11, true, false, false).getFlashcardState();
        assertEquals(green, state.getFlashcardStatusId());
        assertEquals(Boolean.TRUE, state.getCorrect());
        CategoryState categoryState = AssetHelper.loadCategoryState(mResolver, 11);
        assertEquals(CategoryStatus.getInstance(mContext).inProgress, categoryState.getCategoryStatusId());
        assertEquals(1, categoryState.getNumber());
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

    /** Signs up (or in) as UserAccountActivity does and returns the stored active user. */
    private UserAsset signIn(boolean signUp) throws InterruptedException {
        UserAsset userAsset = new UserAsset();
        userAsset.setFirstName("Dee");
        userAsset.setEmail("dee@qualadex.example");
        userAsset.setPassword("secret1");
        Response[] answer = new Response[1];
        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void success(Response response) {
                answer[0] = response;
            }

            @Override
            public void failed(Response response) {
                answer[0] = response;
            }
        };
        if (signUp) {
            UserUtils.registerUser(mContext, userAsset, callback);
        } else {
            UserUtils.startSession(mContext, userAsset, callback);
        }
        for (long end = System.currentTimeMillis() + 60000; answer[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(answer[0]), answer[0] != null && answer[0].successful);
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        assertNotNull(user);
        return user;
    }

    private static <T> T onWorker(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }
}
