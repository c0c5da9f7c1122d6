package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.qualadex.android.AppHost.open;
import static com.qualadex.android.AppHost.start;
import static com.qualadex.android.AppHost.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zendesk.support.guide.HelpCenterActivity;

/**
 * The jobs that show the app's own content and support: help and support, about, cross-sells,
 * web pages, strategies, mnemonics, decks, and deep links into the app, started as the user starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void signUp() throws Exception {
        AppHost.backend();
        AppHost.signUp(mContext, "ann@example.com", "secret123");
    }

    @Test
    public void openTheHelpCenter() throws Exception {
        // from its item on the home screen
        Activity help = open(AssetHelper.loadNavigationItem(mContext.getContentResolver(), "90"));

        assertEquals(HelpCenterActivity.class, help.getClass());
        // requests sent from it are tagged with the platform and the app version
        assertTrue(texts(help).toString(), texts(help).get(0).contains("6.30.5598"));
    }

    @Test
    public void emailSupportWithAScreenshot() throws Exception {
        // Android keeps the battery state as a sticky broadcast; the email's device info reads it
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        Activity about = open(AppHost.item(mContext, 27));
        FragmentFactory.setFragment(about, AppHost.item(mContext, 57));

        Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@qualadex.example", email.getDataString());
        // the mail app reads the screenshot of the screen through the app's provider
        try (InputStream screenshot = mContext.getContentResolver().openInputStream(email.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertTrue(BitmapFactory.decodeStream(screenshot).getWidth() > 0);
        }
    }

    @Test
    public void aboutLinksToTheAppsFacebookPage() throws Exception {
        Activity about = open(AppHost.item(mContext, 27));
        about.findViewById(R.id.facebook).performClick();

        assertEquals("https://www.facebook.com/qualadex", shadowOf(about).getNextStartedActivity().getDataString());
        about.onBackPressed(); // its one fragment is on the back stack: Back closes the screen
        assertTrue(about.isFinishing());
    }

    @Test
    public void crossSellsOpenTheOtherAppsStorePage() throws Exception {
        Activity crossSells = open(AppHost.item(mContext, 29));
        AppHost.idleUntil(() -> true);
        crossSells.findViewById(R.id.cta_button).performClick();

        assertEquals("market://details?id=com.qualadex.nclex", shadowOf(crossSells).getNextStartedActivity().getDataString());
    }

    @Test
    public void readTheWebPages() throws Exception {
        String[] summaries = {"Summary of the current guidelines.", "COPD management summary.", "Study tips and news"};
        for (int id = 1; id <= summaries.length; id++) {
            WebView content = open(item("web_page", id)).findViewById(R.id.webview);

            AppHost.idleUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains(summaries[id - 1]));
        }
    }

    @Test
    public void pageThroughTheExamStrategies() throws Exception {
        ViewPagerActivity strategies = (ViewPagerActivity) open(AppHost.item(mContext, 23));

        AppHost.idleUntil(() -> strategies.findViewById(R.id.view_pager) != null);
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) strategies.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void browseTheMnemonicsOfTheOwnedCategories() throws Exception {
        Activity mnemonics = open(AppHost.item(mContext, 17));

        AppHost.idleUntil(() -> texts(mnemonics).contains("Cardiac Mnemonics"));
    }

    @Test
    public void listTheCardsOfADeck() throws Exception {
        Activity deck = open(item("internal_deck", 1));
        RecyclerView cards = deck.findViewById(R.id.recycler_view);

        AppHost.idleUntil(() -> cards.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(deck).contains("The cardiac cycle"));
    }

    @Test
    public void aDeepLinkOpensItsDestination() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/deeplinks/com.qualadex.crc/about"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent[] home = new Intent[1];
        AppHost.idleUntil(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity landing = start(home[0]);

        // the screens the home screen opens: the linked one (and the important message of the inbox)
        List<String> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(landing).getNextStartedActivity()) != null; ) {
            NavigationItemAsset item = next.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
            opened.add(item.getNavigationDestination());
        }
        assertTrue(opened.toString(), opened.contains("about"));
    }

    private static NavigationItemAsset item(String destination, int resourceId) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        return item;
    }
}
