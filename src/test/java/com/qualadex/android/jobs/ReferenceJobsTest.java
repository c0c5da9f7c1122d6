package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HKHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The reference jobs, each started from its navigation item by a signed-up user.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void signUp() throws Exception {
        AppHost.backend();
        online(true);
        UserAsset user = AppHost.signUp(mContext, "ann@example.com", "secret123");
        // the user sync that follows sign-in brings the free order's receipt
        Executors.newSingleThreadExecutor().submit(() -> SyncUtils.downloadStates(mContext, user)).get();
    }

    /** Puts the device on (or off) a Wi-Fi network with internet access. */
    private void online(boolean online) {
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @Test
    public void searchFindsTopicsOnline() throws Exception {
        Activity search = open(item("4"));
        type(search, androidx.appcompat.R.id.search_src_text, "cardiac");
        waitFor(search, "Topics (2)");
        assertTrue(texts(search).containsAll(List.of("Categories (1)", "The cardiac cycle")));
        type(search, androidx.appcompat.R.id.search_src_text, "cardiacx");
        waitFor(search, mContext.getString(R.string.search_did_not_match_any_results));
        assertFalse(texts(search).contains("The cardiac cycle"));
    }

    @Test
    public void searchWithATypoSuggestsTheWordOnline() throws Exception {
        Activity search = open(item("4"));
        type(search, androidx.appcompat.R.id.search_src_text, "cardiak");
        waitFor(search, "Did you mean cardiac?");
        assertTrue(texts(search).contains(mContext.getString(R.string.search_did_not_match_any_results)));

        AppHost.click(search, "Did you mean cardiac?");
        waitFor(search, "Topics (2)");
        assertEquals("cardiac", ((TextView) search.findViewById(androidx.appcompat.R.id.search_src_text)).getText().toString());
    }

    @Test
    public void searchOfflineSaysSoAndSearchesTheDevice() throws Exception {
        online(false);
        Activity search = open(item("4"));
        assertTrue(search.findViewById(R.id.offline_search).isShown());
        type(search, androidx.appcompat.R.id.search_src_text, "cardiac");
        // the device's own search: one topic (the online search also finds the module's welcome topic)
        waitFor(search, "Topics (1)");
        assertTrue(texts(search).contains("The cardiac cycle"));
    }

    @Test
    public void browseTheTopicsOfACategory() throws Exception {
        Activity categories = open(item("13"));
        waitFor(categories, "Cardiac Topics");
        AppHost.click(categories, "Cardiac Topics");
        Activity topics = started(categories);
        waitFor(topics, "The cardiac cycle");
    }

    @Test
    public void readATopic() throws Exception {
        Activity topic = open(item("topic", 1));
        waitFor(topic, "The cardiac cycle");
        // the topic counts as viewed (its category's progress, the resume point of its tree)
        assertEquals(1, AssetHelper.loadLastViewedTopicInTree(mContext, 1).getId());
        // below it, its associated question and topic
        waitFor(topic, "Practice question");
        waitFor(topic, "Gas exchange");
        // its tray lists the related topics by their labels, and shows the one tapped
        topic.findViewById(R.id.button_asset_tray).performClick();
        AppHost.click(topic, "Diastole");
        waitFor(topic, "Diastole\n\nDiastole explained step by step.");
    }

    @Test
    public void readADrugMonograph() throws Exception {
        Activity monograph = open(item("monograph", 1));
        WebView page = monograph.findViewById(R.id.webview);
        AppHost.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>metoprolol</h1><p><i>Lopressor,Toprol-XL</i></p><h2>Class</h2><p>Beta blocker</p>"));
        // updated on 2026-01-01 00:00 UTC (the day before west of UTC)
        assertTrue(html, html.matches("(?s).*<p class=\"updated\">Updated (Jan 1, 2026|Dec 31, 2025)</p>.*"));
    }

    @Test
    public void drugDatabaseFindsADrugAndShowsItToSubscribers() throws Exception {
        // the splash screen's loader opens the drug database as the app starts
        Executors.newSingleThreadExecutor().submit(() -> FdbData.getInstance().initialize(mContext)).get();
        Activity drugs = open(item("25"));
        type(drugs, androidx.appcompat.R.id.search_src_text, "motr");
        waitFor(drugs, "Motrin");
        assertTrue(texts(drugs).containsAll(List.of("Advil", "ibuprofen")));
        // a free account's tap on the drug opens the upgrade screen
        AppHost.click(drugs, "Motrin");
        waitFor(drugs, "Not available");

        // the user subscribes and looks again
        assertTrue(PurchaseHelper.processPurchase(mContext, null, AppHost.signedPurchase(mContext, "com.qualadex.crc.premium.monthly"),
                AssetHelper.loadPurchaseOrders(mContext.getContentResolver()), null, false));
        drugs = open(item("25"));
        type(drugs, androidx.appcompat.R.id.search_src_text, "motr");
        waitFor(drugs, "Motrin");
        AppHost.click(drugs, "Motrin");
        waitFor(drugs, "Ibuprofen Oral Tablet");
        assertTrue(texts(drugs).containsAll(List.of("NSAIDs", "eye-bue-PROE-fen")));
    }

    @Test
    public void learningModuleStepsThroughAllItsItems() throws Exception {
        Activity module = module("Start");
        // each section's intro and end, its topic, and the flashcards of its groupings
        next(module, "Introduction");
        next(module, "Welcome to cardiac essentials");
        answer(module);
        // the flashcard's back opens its discussion
        module.findViewById(R.id.btn_discussion).performClick();
        assertNotNull(started(module).findViewById(R.id.input_comment));
        AppHost.click(module, "Next");
        next(module, "Introduction");
        next(module, "Heart failure");
        answer(module);
        AppHost.click(module, "Next");
        next(module, "Systole");
        next(module, "Heart failure");
        waitFor(module, "Finish");
    }

    @Test
    public void learningModuleResumesAtTheLastItemViewed() throws Exception {
        Activity module = module("Start");
        next(module, "Introduction");
        next(module, "Welcome to cardiac essentials");
        AppHost.idleUntil(() -> module.findViewById(R.id.lbl_flip) != null);
        // opened again later: Resume goes back to the flashcard
        Activity again = module("Resume");
        AppHost.idleUntil(() -> again.findViewById(R.id.lbl_flip) != null);
    }

    /** Taps Next on the step that shows the text. */
    private static void next(Activity module, String text) throws InterruptedException {
        waitFor(module, text);
        AppHost.click(module, "Next");
    }

    /** Answers the flashcard shown (its second choice), which turns it to its back. */
    private static void answer(Activity module) throws InterruptedException {
        RecyclerView[] answers = new RecyclerView[1];
        AppHost.idleUntil(() -> (answers[0] = module.findViewById(R.id.recycler_view)) != null && answers[0].getAdapter().getItemCount() > 1);
        answers[0].scrollToPosition(1);
        texts(module);
        answers[0].findViewHolderForAdapterPosition(1).itemView.performClick();
        module.findViewById(R.id.lbl_flip).performClick();
        AppHost.idleUntil(() -> true);
    }

    /** Opens the first learning module from its category and taps its intro's button. */
    private Activity module(String button) throws Exception {
        Activity modules = open(item("16"));
        waitFor(modules, "Core Modules");
        AppHost.click(modules, "Core Modules");
        Activity module = started(modules);
        waitFor(module, "The heart from anatomy to failure.");
        AppHost.click(module, button);
        return module;
    }

    @Test
    public void interactiveCaseStudyIsPlayedToItsEnd() throws Exception {
        Activity cases = open(item("19"));
        waitFor(cases, "Chest pain");
        // back before the case study has loaded closes it
        AppHost.click(cases, "Chest pain");
        Activity loading = Robolectric.buildActivity(InteractiveCaseStudyActivity.class, shadowOf(cases).getNextStartedActivity()).create().get();
        loading.onBackPressed();
        assertTrue(loading.isFinishing());
        // from its first topic, through a choice and its outcome, to the follow-up, which completes it
        Activity study = caseStudy(cases, "Chest pain");
        AppHost.click(study, "Start case");
        AppHost.click(study, "You give aspirin");
        AppHost.click(study, "Chest pain: outcome");
        AppHost.click(study, "Follow-up");
        waitFor(study, "Chest pain: follow-up");
        assertTrue(texts(study).contains(mContext.getString(R.string.case_complete)));
        study.onBackPressed();
        assertTrue(study.isFinishing());
        waitFor(caseStudy(cases, "Chest pain"), mContext.getString(R.string.restart));

        // a case left before its end: leaving asks first, and it resumes at the choice left
        Activity breath = caseStudy(cases, "Shortness of breath");
        AppHost.click(breath, "Start case");
        AppHost.click(breath, "You give albuterol");
        breath.onBackPressed();
        AppHost.idleUntil(() -> true);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(mContext.getString(R.string.are_you_sure_you_want_to_close_this_case_study), title.getText().toString());
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.button1));
        assertTrue(breath.isFinishing());
        Activity again = caseStudy(cases, "Shortness of breath");
        AppHost.click(again, mContext.getString(R.string.resume));
        waitFor(again, "You give albuterol");
    }

    /** Opens a case study of the list at its first topic. */
    private static Activity caseStudy(Activity cases, String name) throws Exception {
        AppHost.click(cases, name);
        Activity study = started(cases);
        waitFor(study, name + ": the patient");
        return study;
    }

    @Test
    public void audioAttachmentPlaysInThePlayer() throws Exception {
        Activity player = open(item("attachment", 2));
        // the player starts on its own with the attachment's audio
        Player exo = ((StyledPlayerView) player.findViewById(R.id.player_view)).getPlayer();
        assertTrue(exo.getPlayWhenReady());
        assertEquals("2", exo.getCurrentMediaItem().mediaId);
        assertEquals("https://media.example/attachments/heart_sounds.wav", exo.getCurrentMediaItem().localConfiguration.uri.toString());
        // the file the server sends is one it reads and plays on
        AppHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // time passes while it loads and plays
            return exo.getCurrentPosition() > 0 || exo.getPlayerError() != null;
        });
        assertNull(exo.getPlayerError());
    }

    @Test
    public void upgradeWithoutBillingUnlocksNothing() throws Exception {
        Activity upgrade = open(item("5"));
        // billing answers no product: the option has no price and buying it goes nowhere
        waitFor(upgrade, "Not available");
        AppHost.click(upgrade, "Not available");
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(mContext).status);
    }

    @Test
    public void imageAttachmentOpensInTheImageViewer() throws Exception {
        // the device has a gallery app
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.ViewImage");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataType("image/*");
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(gallery, filter);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentFactory.setFragment(from, item("attachment", 1));
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://media.example/attachments/preview_large_1.png", view.getDataString());
        assertEquals("image/png", view.getType());
    }

    @Test
    public void imageAttachmentWithoutAViewerSaysItCannotOpenIt() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentFactory.setFragment(from, item("attachment", 1));
        AppHost.idleUntil(() -> true);
        assertNull(shadowOf(from).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(mContext.getString(R.string.unable_to_open_file), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void humanKitAttachmentWithoutALicenceSaysTheModelIsUnavailable() throws Exception {
        Activity human = open(item("attachment", 5));
        // HumanKit's licence check can't be passed here: the screen says so and loads no model
        AppHost.idleUntil(() -> human.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertTrue(texts(human).contains(mContext.getString(R.string.humankit_unavailable)));
        assertFalse(HKHelper.getInstance().isModuleDownloaded("production/maleAdult/heart_anatomy.json"));
    }

    /** The navigation item of the given id, as the app's menus load it. */
    private NavigationItemAsset item(String id) {
        return AssetHelper.loadNavigationItem(mContext.getContentResolver(), id);
    }

    private static NavigationItemAsset item(String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }

    /** Opens the navigation item from a started screen and returns the screen it starts. */
    private Activity open(NavigationItemAsset item) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentFactory.setFragment(from, item);
        return started(from);
    }

    /** Creates the screen the given one started last. */
    private static Activity started(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        AppHost.idleUntil(() -> true);
        return activity;
    }

    private static void type(Activity activity, int id, String text) throws InterruptedException {
        ((TextView) activity.findViewById(id)).setText(text);
        AppHost.idleUntil(() -> true);
    }

    /** Lets the screen work until it shows the text. */
    private static void waitFor(Activity activity, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!texts(activity).contains(text)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(text + " not shown in " + texts(activity));
            }
            AppHost.idleUntil(() -> true);
            Thread.sleep(20);
        }
    }

    /** The texts the screen shows, after laying it out in its window. */
    private static List<String> texts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics window = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(window.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, window.widthPixels, window.heightPixels);
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
