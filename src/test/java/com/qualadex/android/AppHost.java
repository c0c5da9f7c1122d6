package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentService;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.backend.Backend;
import com.sailthru.mobile.sdk.MessageStream;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test support: the host's part that Android plays for the app (running the content syncs it requests through its sync
 * service, letting its main looper run while it waits), the backend stand-in, and a user signed up and signed in
 * through the app's own code.
 */
public final class AppHost {

    private static final long TIMEOUT_MS = 60_000;

    /** Whether the content account's automatic sync was on when the host last looked. */
    private static boolean sSyncAutomatically;

    /** What the app's threads threw and nothing caught, in this JVM (on a device each would end the app's process). */
    public static final List<Throwable> UNCAUGHT = new CopyOnWriteArrayList<>();

    static {
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            UNCAUGHT.add(error);
            if (host != null) {
                host.uncaughtException(thread, error);
            } else {
                error.printStackTrace();
            }
        });
    }

    private AppHost() {
    }

    /** The sync manager's answer Robolectric leaves out: a sync is pending while a requested one has not run. */
    @Implements(ContentResolver.class)
    public static class SyncManagerShadow extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            ShadowContentResolver.Status status = getStatus(account, authority);
            return status != null && status.syncRequests > 0;
        }
    }

    /**
     * The backend stand-in, started and emptied of accounts and posts. Each test is a new install, so the app's
     * process-wide singletons, which outlive a test here, are dropped and the application started again, as Android
     * starts a new process.
     */
    public static Backend backend() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[] {App.class, FlashcardStatus.class, CategoryStatus.class, NetworkClient.class,
                TransitionHelper.class, HKHelper.class, Analytics.class}) {
            Field instance = singleton.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field fdbData = FdbData.class.getDeclaredField("instance");
        fdbData.setAccessible(true);
        fdbData.set(null, null);
        // the job scheduler that JobIntentService keeps for a service (SyncUserService) is the old process's
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        sSyncAutomatically = false;
        RuntimeEnvironment.getApplication().onCreate();
        // the user answered the notification permission's request, which the first screen makes (AccountJobsTest)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Android creates the manifest's providers as the process starts (Robolectric only on first use): Picasso takes
        // its context from its own
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the Sailthru stand-in's stream is static: it starts from its messages.json again
        Field loaded = MessageStream.class.getDeclaredField("sLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        Field messages = MessageStream.class.getDeclaredField("sMessages");
        messages.setAccessible(true);
        ((List<?>) messages.get(null)).clear();
        Backend backend = Backend.start();
        backend.reset();
        return backend;
    }

    /**
     * Lets the main looper run until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the app's loaders and its main looper finish what they have to do: returns once both have been idle for a
     * few turns in a row.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < deadline; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            boolean idle = loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()
                    && ShadowLooper.shadowMainLooper().isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /**
     * Signs up a user through UserUtils as the sign-up screen does, then syncs the content as the sync manager would;
     * returns the active user.
     */
    public static UserAsset signUp(Context context, String email, String password) throws Exception {
        UserAsset user = new UserAsset();
        user.setFirstName("Ann");
        user.setEmail(email);
        user.setPassword(password);
        Response response = await(callback -> UserUtils.registerUser(context, user, callback));
        if (!response.successful) {
            throw new AssertionError("sign-up refused: " + response.status + " " + response.message + " " + response.content);
        }
        sync(context);
        return AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
    }

    /**
     * Runs a network call of the app and returns the response its callback gets.
     */
    public static Response await(java.util.function.Consumer<NetworkClient.Callback> call) throws InterruptedException {
        AtomicReference<Response> result = new AtomicReference<>();
        call.accept(new NetworkClient.Callback() {
            @Override
            public void success(Response response) {
                result.set(response);
            }

            @Override
            public void failed(Response response) {
                result.set(response);
            }
        });
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Opens a navigation item from a started screen as a tap on it does (FragmentFactory), and starts the screen it starts.
     */
    public static Activity open(NavigationItemAsset item) throws Exception {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(from, item);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Starts the screen of an intent the app fired, as Android would.
     */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idleUntil(() -> true);
        return activity;
    }

    /**
     * The texts a screen shows.
     */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The texts a view shows: those of its views that are on screen.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (onScreen(view)) {
            if (view instanceof TextView) {
                texts.add(String.valueOf(((TextView) view).getText()));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * The shown view that shows the text (on screen, or in a list or scroll view to scroll to), or null.
     */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps a view, scrolled to as the user scrolls to it, and lets the app work; it must be on screen.
     */
    public static void click(View view) throws InterruptedException {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        if (!onScreen(view)) {
            throw new AssertionError("not on screen: " + view);
        }
        view.performClick();
        settle();
    }

    /**
     * Taps the view of a screen that shows the text, or the first of its parents that takes taps.
     */
    public static void click(Activity activity, String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError(text + " not shown in " + texts(activity));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /**
     * A navigation item of the content with the active user's ownership of it, as the screens showing its group load it.
     */
    public static NavigationItemAsset item(Context context, int id) {
        int group = AssetHelper.loadNavigationItem(context.getContentResolver(), String.valueOf(id)).getNavigationGroupId();
        for (NavigationItemAsset item : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, group, null)) {
            if (item.getId() == id) {
                return item;
            }
        }
        throw new AssertionError("no navigation item " + id);
    }

    /**
     * Whether a view is on screen: shown, with some of it inside the window.
     */
    public static boolean onScreen(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * Runs the content sync the app requested, if it did, or that Android runs when the app has just turned automatic
     * sync on.
     */
    public static void syncIfRequested(Context context) throws Exception {
        ShadowContentResolver.Status status =
                ShadowContentResolver.getStatus(SyncUtils.getContentAccount(), DatabaseContract.CONTENT_AUTHORITY);
        boolean turnedOn = status != null && status.syncAutomatically && !sSyncAutomatically;
        sSyncAutomatically = status != null && status.syncAutomatically;
        if (status != null && (status.syncRequests > 0 || turnedOn)) {
            status.syncRequests = 0;
            sync(context);
        }
    }

    /**
     * What the sync manager does for a content sync: binds the app's sync service and runs its adapter.
     */
    public static void sync(Context context) throws Exception {
        sync(context, false);
    }

    /**
     * A content sync as the sync manager runs it, requested by the user (manual) or not; returns its result.
     */
    public static SyncResult sync(Context context, boolean manual) throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, manual);
        Account account = SyncUtils.getContentAccount();
        SyncContentService service = Robolectric.buildService(SyncContentService.class).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        AtomicReference<SyncResult> finished = new AtomicReference<>();
        // the sync manager calls in as the system
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(result);
            }
        }, DatabaseContract.CONTENT_AUTHORITY, account, extras);
        ShadowBinder.reset();
        idleUntil(() -> finished.get() != null);
        return finished.get();
    }

    /**
     * A running receipt of the active user for a purchase order, saved as QuestionnaireHelper saves a free tier's (or
     * as the user sync downloads one).
     */
    public static void buy(Context context, int purchaseOrderId) {
        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setPurchaseOrderId(purchaseOrderId);
        receipt.setPlatformReceipt("receipt-" + purchaseOrderId);
        AssetHelper.saveState(context, receipt);
    }

    /**
     * A Play purchase of a product, signed as Google Play signs it, with a key pair of the test's own whose public half
     * becomes the app's key (the product var the server hands the app).
     */
    public static Purchase signedPurchase(Context context, String productId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        ContentValues key = new ContentValues();
        key.put("value", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        context.getContentResolver().update(DatabaseContract.ProductVars.CONTENT_URI, key,
                "product_var_type_id IN (SELECT id FROM product_var_types WHERE key='base_64_encoded_public_key')", null);
        String json = "{\"orderId\":\"GPA.3317-0001\",\"packageName\":\"com.qualadex.crc\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
    }
}
