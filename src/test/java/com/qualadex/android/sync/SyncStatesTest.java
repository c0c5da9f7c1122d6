package com.qualadex.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void setUp() throws Exception {
        AppHost.backend();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void uploadedStatesComeBackOnAFreshInstall() throws Exception {
        UserAsset user = signIn(true);
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(mContext, 101, 14, false, false, false);
        int green = FlashcardStatus.getInstance(mContext).green;
        AssetHelper.updateFlashcardState(mContext, flashcard, green, true, null, null, null, 12);
        AssetHelper.updateCategoryState(mContext, AssetHelper.loadCategory(mResolver, 14, false, false),
                CategoryStatus.getInstance(mContext).inProgress, 1, 1);
        Boolean[] uploaded = new Boolean[1];
        SyncUtils.uploadStates(mContext, user, false, successful -> uploaded[0] = successful);
        AppHost.idleUntil(() -> uploaded[0] != null);
        assertEquals(Boolean.TRUE, uploaded[0]);

        // A fresh install: no states and no user (states were never downloaded: no sync history), then sign-in and
        // the splash's download.
        onWorker(() -> {
            SyncUtils.deleteStates(mContext, String.valueOf(user.getId()), 0L);
            return null;
        });
        mResolver.delete(DatabaseContract.User.CONTENT_URI, null, null);
        assertNull(AssetHelper.loadCategoryState(mResolver, 14));
        UserAsset again = signIn(false);
        onWorker(() -> {
            SyncUtils.downloadStates(mContext, again);
            return null;
        });

        FlashcardState state = AssetHelper.loadFlashcard(mContext, 101, 14, true, false, false).getFlashcardState();
        assertEquals(green, state.getFlashcardStatusId());
        assertEquals(Boolean.TRUE, state.getCorrect());
        CategoryState categoryState = AssetHelper.loadCategoryState(mResolver, 14);
        assertEquals(CategoryStatus.getInstance(mContext).inProgress, categoryState.getCategoryStatusId());
        assertEquals(1, categoryState.getNumber());
    }

    /** Signs up (or in) as UserAccountActivity does and returns the stored active user. */
    private UserAsset signIn(boolean signUp) throws InterruptedException {
        UserAsset userAsset = new UserAsset();
        userAsset.setFirstName("Dee");
        userAsset.setEmail("dee@qualadex.example");
        userAsset.setPassword("secret1");
        Response answer = AppHost.await(callback -> {
            if (signUp) {
                UserUtils.registerUser(mContext, userAsset, callback);
            } else {
                UserUtils.startSession(mContext, userAsset, callback);
            }
        });
        assertTrue(String.valueOf(answer), answer.successful);
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        assertNotNull(user);
        return user;
    }

    private static <T> T onWorker(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }
}
