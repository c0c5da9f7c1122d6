package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.localytics.androidx.Localytics;
import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseHelper;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * The app's background jobs started by what starts them: a purchase, uploads of purchase receipts and profile
 * states, the analytics tasks, the database upgrade, the launcher shortcuts of a content sync and the transition
 * message (its reminders: TransitionJobTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.SyncManagerShadow.class)
public class BackgroundJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private UserAsset mUser;

    @Before
    public void signUp() throws Exception {
        AppHost.backend();
        mUser = AppHost.signUp(mContext, "ann@example.com", "secret123");
    }

    @Test
    public void aSignedPurchaseUnlocksItsOrderAndOffersItsReceipt() throws Exception {
        // the account's receipts, as the sign-in downloads them: the free order's attachments only
        Executors.newSingleThreadExecutor().submit(() -> SyncUtils.downloadStates(mContext, mUser, PurchaseReceiptAsset.class)).get();
        assertEquals(Set.of(1, 2, 3, 5), PurchaseOrderHelper.getPurchaseAttachmentData(mContext).purchasedAttachmentsIds);
        ArrayList<PurchaseOrderAsset> orders = AssetHelper.loadPurchaseOrders(mContext.getContentResolver());
        // unsigned, or not signed with the key the server hands the app: refused
        String unsigned = "{\"orderId\":\"GPA.1\",\"productId\":\"com.qualadex.crc.premium.monthly\"}";
        for (String badSignature : new String[] {"", "A", Base64.getEncoder().encodeToString(new byte[256])}) {
            assertFalse(PurchaseHelper.processPurchase(mContext, null, new Purchase(unsigned, badSignature), orders, null, false));
        }
        assertTrue(PurchaseHelper.processPurchase(mContext, null,
                AppHost.signedPurchase(mContext, "com.qualadex.crc.premium.monthly"), orders, null, false));
        assertEquals(Set.of(1, 2, 3, 4, 5), PurchaseOrderHelper.getPurchaseAttachmentData(mContext).purchasedAttachmentsIds);

        // the stand-in can't ask the store about a paid receipt: it refuses it and keeps the free one
        Response upload = Executors.newSingleThreadExecutor().submit(() -> SyncUtils.uploadPurchaseReceipts(mContext, mUser)).get();
        assertEquals(422, upload.status);
        assertFalse(serverGet("purchase_receipts").contains("GPA.3317-0001"));
        assertTrue(serverGet("purchase_receipts").contains("\"purchase_order_id\":1"));
    }

    @Test
    public void aStudyGoalEditUploadsTheProfileStates() throws Exception {
        StudyGoalHelper.setUserStudyGoal(mContext, 25, "profile");

        AppHost.idleUntil(() -> serverGet("user_profile").contains("\"study_goal\":\"25\""));
    }

    @Test
    public void anEventReachesTheAnalyticsServices() throws Exception {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavigationItemAsset about = new NavigationItemAsset();
        about.setNavigationDestination("about");
        FragmentFactory.setFragment(from, about);
        Activity screen = Robolectric.buildActivity(ViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.facebook).performClick();

        String event = mContext.getString(R.string.event_tapped_on_like_us_on_facebook);
        AppHost.idleUntil(() -> localyticsEvents().stream().anyMatch(tagged -> tagged.startsWith(event + " ")));
        // the services after Localytics (Sailthru, AppsFlyer) get it too: the analytics thread runs on to its next task,
        // and no library misses a class on the way (here or in any event before)
        CountDownLatch done = new CountDownLatch(1);
        Analytics.getInstance().getExecutor().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(AppHost.UNCAUGHT.toString(), AppHost.UNCAUGHT.stream().noneMatch(LinkageError.class::isInstance));
    }

    @Test
    public void aDatabaseUpgradeSyncsTheChangedContentAgain() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(mContext);
        SQLiteDatabase database = helper.getWritableDatabase();
        assertTrue(widgetsSyncedAt(database) > 0);
        // the database of version 82 (before attachment states)
        database.execSQL("DROP TABLE attachment_states");
        database.setVersion(82);
        helper.close();

        // the next open of the database (the app's start after an update) upgrades it
        database = new DatabaseHelper(mContext).getWritableDatabase();
        assertEquals(0, widgetsSyncedAt(database));
        assertTrue(ShadowContentResolver.getStatus(SyncUtils.getContentAccount(), DatabaseContract.CONTENT_AUTHORITY).syncRequests > 0);
        AppHost.syncIfRequested(mContext);
        assertTrue(widgetsSyncedAt(database) > 0);
    }

    @Test
    public void aContentSyncPublishesTheLauncherShortcuts() {
        List<String> labels = new ArrayList<>();
        for (ShortcutInfo shortcut : mContext.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            labels.add(shortcut.getShortLabel() + " " + shortcut.getIntent().getDataString());
            // the launcher starts it in the app that published it
            Intent intent = new Intent(shortcut.getIntent()).setPackage(mContext.getPackageName());
            assertEquals(SplashActivity.class.getName(), mContext.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }

        assertEquals(List.of("Quick start https://app.example/deeplinks/965029848/flashcard_quickstart/1",
                "Search https://app.example/deeplinks/965029848/search",
                "Bookmarks https://app.example/deeplinks/965029848/bookmarks"), labels);
    }

    @Test
    public void theTransitionMessageLeadsToItsTopic() throws Exception {
        TransitionHelper.destroy();
        TransitionHelper.initialize(mContext);
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavigationItemAsset message = new NavigationItemAsset();
        message.setNavigationDestination("internal_transitions_message");
        message.setResourceId(1);
        FragmentFactory.setFragment(from, message);
        Activity screen = Robolectric.buildActivity(TransitionActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        AppHost.idleUntil(() -> true);
        screen.findViewById(R.id.button_primary).performClick();

        Intent topic = shadowOf(screen).getNextStartedActivity();
        NavigationItemAsset item = topic.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        assertEquals("topic", item.getNavigationDestination());
        assertEquals(4, item.getResourceId());
    }

    private static long widgetsSyncedAt(SQLiteDatabase database) {
        try (Cursor cursor = database.rawQuery("SELECT updated_at FROM sync_history WHERE asset_uri='DashboardWidgetAsset'", null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** What the server holds for the user at a path of its API. */
    private String serverGet(String path) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.backend.example/api/v3/" + path).openConnection();
            connection.setRequestProperty("X-User-Email", mUser.getEmail());
            connection.setRequestProperty("X-User-Token", mUser.getAuthenticationToken());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The events ("name {attributes}") the Localytics stand-in was given (it keeps them to itself). */
    private static List<String> localyticsEvents() {
        try {
            Field events = Localytics.class.getDeclaredField("sEvents");
            events.setAccessible(true);
            List<String> names = new ArrayList<>();
            synchronized (Localytics.class) {
                for (Object event : (List<?>) events.get(null)) {
                    names.add(String.valueOf(event));
                }
            }
            return names;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
