package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Screens built on BaseActivity start from the intent FragmentFactory gives them, with their layout and toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void viewActivityShowsTheItemsFragmentUnderItsToolbar() {
        NavigationItemAsset about = item("about", "About us");
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, startedIntent(about, ViewActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.findViewById(R.id.app_bar_layout));
        assertEquals("About us", toolbar.getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
    }

    @Test
    public void searchActivityPutsItsSearchViewInTheToolbar() {
        NavigationItemAsset search = item("search", "Search");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, startedIntent(search, SearchActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertSame(toolbar, activity.mSearchView.getParent());
        assertNotNull(activity.findViewById(R.id.recent_searches));
    }

    private static NavigationItemAsset item(String destination, String name) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setName(name);
        return item;
    }

    /**
     * The intent FragmentFactory starts for the item from another screen.
     */
    private static Intent startedIntent(NavigationItemAsset item, Class<?> expected) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentFactory.setFragment(from, item);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
