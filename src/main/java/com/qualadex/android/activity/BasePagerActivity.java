/*
 * Abstract base activity that pairs a CustomViewPager with a NavigationAdapter supplied by the
 * subclass through setupAdapter(), and can optionally attach a TabLayout. The index of the
 * selected page is kept in mCurrentIndex. It is updated from the pager's page-change callback and
 * survives recreation through the saved-instance Bundle. onCreate must run in a fixed order: pager
 * first, then adapter, then tab layout. Tab selection callbacks restyle each tab's custom view
 * through updateTabView (title weight and alpha, tinted icon, content descriptions). Subclasses
 * call setTabIcons once the tabs exist to style every tab and select the one at mCurrentIndex.
 */
package com.qualadex.android.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationAdapter;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomViewPager;

public abstract class BasePagerActivity extends BaseActivity {

    /**
     * The default number of pages to remain loaded to each side
     * of the current page.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 1;

    /**
     * Alpha values for selected and unselected tabs; titles always follow selection, while icons
     * for the upgrade and cross-sell destinations are forced to the selected value.
     */
    public static final float TAB_SELECTED_ALPHA = 1.0f;
    public static final float TAB_UNSELECTED_ALPHA = 0.4f;

    /**
     * Bundle key under which mCurrentIndex is saved and restored.
     */
    private static final String KEY_CURRENT_INDEX = "key_current_index";

    protected CustomViewPager mPager;
    protected TabLayout mTabLayout;

    protected NavigationAdapter mAdapter;

    /**
     * Index of the selected page, starting at 0; setTabIcons uses it to decide which tab to
     * select.
     */
    protected int mCurrentIndex;

    /**
     * When false, updateTabView hides each title with GONE but still tints and shows the icon.
     */
    protected boolean mShowTabbedbarTitles = true;

    /**
     * @return Returns the current list item index.
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * @return Returns the number of the pages that are loaded to each side
     * of the current page.
     */
    protected int getOffscreenPageLimit() {
        return DEFAULT_OFFSCREEN_PAGES;
    }

    /**
     * @return Returns color resource for tab selected/unselected.
     */
    protected int getTabColorResourceId() {
        return R.color.text_primary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Restore previous state if we were destroyed.
        if (savedInstanceState != null) {
            // Only the field is restored here; the pager moves when a subclass calls setTabIcons,
            // whose tab.select() goes through the listener installed by setupWithViewPager.
            mCurrentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX);
        }

        // Setup the view pager.
        mPager = findViewById(R.id.view_pager);
        // Enabled here and disabled again in onDestroy, so the pager receives events only while
        // the activity lives.
        mPager.setReceiveEvents(true);
        // With the default of 1, one page on each side of the current page stays loaded.
        mPager.setOffscreenPageLimit(getOffscreenPageLimit());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                Debug.v(position);

                // Keeping the field in step with the pager means onSaveInstanceState stores the
                // page actually shown.
                mCurrentIndex = position;

                onPageSelectedBehavior(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Setup the view pager listener and adapter.
        mAdapter = setupAdapter();
        // The returned NavigationAdapter must also extend PagerAdapter, or this cast throws
        // ClassCastException.
        mPager.setAdapter((PagerAdapter) mAdapter);

        // Looked up after the adapter is set because setupWithViewPager builds its tabs from the
        // adapter's count and titles; it may be null if the layout has no tab layout.
        mTabLayout = findViewById(R.id.tab_layout);

        // Setup the tab layout.
        setupTabLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Debug.v();

        mPager.setReceiveEvents(false);
    }

    /**
     * Override this method if there's an implementation that needs to be performed on page selection.
     */
    protected void onPageSelectedBehavior(int position) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Debug.v();

        outState.putInt(KEY_CURRENT_INDEX, mCurrentIndex);

        super.onSaveInstanceState(outState);
    }

    /**
     * Set custom selected/unselected tab views.
     */
    protected void setTabIcons() {

        Debug.v();

        // Call only after the tab layout exists, since mTabLayout is used here without a null
        // check.
        final int length = mTabLayout.getTabCount();

        Debug.v("tabs: %d", length);

        for (int i = 0; i < length; i++) {

            final TabLayout.Tab tab = mTabLayout.getTabAt(i);

            if (tab == null) {
                continue;
            }

            // Example: with mCurrentIndex 2 and four tabs, tab 2 is selected and styled active
            // while tabs 0, 1 and 3 are styled inactive.
            final boolean active = (mCurrentIndex == i);

            if (active) {

                // Select the new index.
                tab.select();
            }

            // Every tab is styled explicitly, because the selection listener fires only on changes
            // and would leave the initial tabs unstyled.
            updateTabView(tab, active);
        }
    }

    protected void setupTabLayout() {

        Debug.v();

        if (mTabLayout != null) {

            // Attach the tab layout to the view pager.
            mTabLayout.setupWithViewPager(mPager);

            // Add tab selection listener (for custom icons / titles).
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    Debug.v();

                    // Update the selected view.
                    updateTabView(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                    Debug.v();

                    // Update the un-selected view.
                    updateTabView(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                    Debug.v();
                }
            });
        }
    }

    /**
     * Builds the tab's custom view on first use, then applies colour, alpha, title and icon from
     * the adapter for the tab's position and state.
     */
    void updateTabView(@Nullable TabLayout.Tab tab, boolean active) {

        Debug.v();

        if (tab == null) {
            return;
        }

        final int position = tab.getPosition();

        // Prevent index out of bounds for tabs without a matching page.
        if (position >= mAdapter.getCount()) {
            return;
        }

        Debug.v("position: %d, active: %b", position, active);

        // The custom view is created once from the adapter and then reused on later restyles.
        if (tab.getCustomView() == null) {
            tab.setCustomView(mAdapter.getTabCustomView());
        }

        final View root = tab.getCustomView();

        if (root != null) {
            TextView title;
            ImageView icon;

            int tabColorResourceId = getTabColorResourceId();
            // This alpha applies only to the icon; the title alpha below is chosen directly from
            // the selection state.
            float alpha = active ? TAB_SELECTED_ALPHA : TAB_UNSELECTED_ALPHA;

            final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) tab.getTag();

            if (navigationItemAsset != null) {
                final String navigationDestination = navigationItemAsset.getNavigationDestination();

                // For these three destinations the icon and title take the accent colour, and the
                // icon stays fully opaque whether or not the tab is selected.
                switch (navigationDestination) {
                    case "cross_sells":
                    case "upgrade":
                    case "upgrade_subscription":
                        tabColorResourceId = R.color.accent_four;
                        alpha = BasePagerActivity.TAB_SELECTED_ALPHA;
                        break;
                }
            }

            final int color = ContextCompat.getColor(mContext, tabColorResourceId);
            // The adapter may return a different title for the active and inactive state.
            final CharSequence pageTitle = mAdapter.getPageTitle(position, active);

            title = root.findViewById(R.id.title);
            icon = root.findViewById(R.id.icon);

            if (title != null) {

                if (mShowTabbedbarTitles) {

                    // Style for selected/un-selected.
                    if (active) {
                        title.setTypeface(null, Typeface.BOLD);
                        // The title's content description carries the selection state as "1" or
                        // "0".
                        title.setContentDescription("1");
                        title.setAlpha(TAB_SELECTED_ALPHA);
                    }
                    else {
                        title.setTypeface(null, Typeface.NORMAL);
                        title.setContentDescription("0");
                        title.setAlpha(TAB_UNSELECTED_ALPHA);
                    }

                    title.setText(pageTitle);
                    title.setTextColor(color);
                    title.setVisibility(View.VISIBLE);

                } else {
                    title.setVisibility(View.GONE);
                }
            }

            if (icon != null) {
                Drawable drawable = mAdapter.getPageDrawable(position, active);

                if (drawable != null) {
                    // mutate() gives this drawable its own state, so the colour filter does not
                    // tint other drawables that share the same resource.
                    drawable.mutate();
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    icon.setBackground(drawable);
                    icon.setAlpha(alpha);
                }
            }

            // Set scanner text.
            root.setContentDescription("tab(" + pageTitle + ")");
        }
    }

    /**
     * Called from onCreate before the tab layout is set up; the result must also be a
     * PagerAdapter.
     */
    public abstract NavigationAdapter setupAdapter();
}
