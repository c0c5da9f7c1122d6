package com.qualadex.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.HomeAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class HomeActivity extends BasePagerActivity {

    private NavigationGroupAsset mNavigationGroupAsset;

    @Override
    public int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected int getTabColorResourceId() {
        return R.color.text_tertiary;
    }

    @Override
    public void onBackPressed() {

        Debug.v("currentIndex: %d", mCurrentIndex);

        boolean isFragmentExecutedBackPressed = false;

        if (mAdapter.getCount() > mCurrentIndex) {
            Fragment fragment = mAdapter.getItem(mCurrentIndex);

            if (fragment != null && fragment instanceof TabbedFragment) {
                isFragmentExecutedBackPressed = ((TabbedFragment) fragment).navigateBack();
            }

            Debug.v("canGoBack: %b", isFragmentExecutedBackPressed);

            if (isFragmentExecutedBackPressed) {
                return;
            }
        }

        // Back button from fragment is not executed - perform the default action.
        if (mCurrentIndex > 0) {

            // If we're not on the first view, switch back to it so
            // subsequent back presses will exit the application.
            Debug.v("setCurrentItem(0)");

            mPager.setCurrentItem(0);

            // Change the icons of the tabs.
            setTabIcons();

        } else {

            // If we are on the first view, perform the default behavior.
            Debug.v("super.onBackPressed()");

            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        mShowTabbedbarTitles = !AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_tabbedbar_titles), false);

        // Hide the tab layout until we know that there are actually items to render.
        mTabLayout.setVisibility(View.GONE);
        mPager.setPagingEnabled(false);
        mPager.setOffscreenPageLimit(0);

        // Find the tabbed navigation.
        mNavigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext.getContentResolver(), "tabbed_nav");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Debug.v();

        invalidateOptionsMenu();

        // Initialize the tabs.
        setupTabLayout();

        // Check for Carnival messages with updated unanswered count.
        checkForUnreadCarnivalMessages();

        Analytics.getInstance().syncAnalyticsData();

        Analytics.getInstance().tagScreen(this, getString(R.string.screen_tag_home_screen));
    }

    @Override
    protected void setupTabLayout() {

        Debug.v();

        // Make sure we have an actual tab layout and navigation's been fetched.
        if (mTabLayout != null && mNavigationGroupAsset != null) {

            // Get the hidden navigation item ids from Apptimize and for tiered users.
            List<Integer> hiddenNavigationItemIds = ApptimizeHelper.getHiddenNavigationItemsIds(mContext);
            hiddenNavigationItemIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(mContext));

            final ArrayList<NavigationItemAsset> assets = new ArrayList<>();

            // Load navigation items.
            final ArrayList<NavigationItemAsset> navItems = AssetHelper.loadNavigationItemsByGroupId(mContext.getContentResolver(), mNavigationGroupAsset.getId(), hiddenNavigationItemIds);

            // Load the navigation item ids owned through purchase orders.
            final HashSet<Integer> list = AssetHelper.loadPurchaseOrderNavigationItemsOwned(mContext.getContentResolver(), null);

            Debug.v("list: %s", list);

            // Load all purchase orders owned so we can later determine which nav items are visible.
            final ArrayList<PurchaseOrderAsset> purchaseOrdersOwned = AssetHelper.loadPurchaseOrdersOwned(getContentResolver(), null, false, true, false, true, false);

            for (NavigationItemAsset navItem : navItems) {

                Debug.v("navItem: %s", navItem.getName());

                // Make sure this nav item is viewable based on owned purchases.
                if (list.contains(navItem.getId())) {

                    // Check to see if this is an upgrade nav item. If so, every non-trial purchase order
                    // must own it.
                    if (NavigationDestination.isUpgradeDestination(navItem.getNavigationDestination())) {

                        boolean found = true;

                        for (PurchaseOrderAsset purchaseOrder : purchaseOrdersOwned) {

                            if (purchaseOrder.getPurchaseReceipt() != null && !purchaseOrder.getPurchaseReceipt().isTrialMode()) {

                                // Check to see if this purchase order owns the nav item.
                                if (!ArrayUtils.contains(purchaseOrder.getNavigationItemIds(), navItem.getId())) {
                                    found = false;
                                    break;
                                }
                            }
                        }

                        if (!found) {
                            // A non-trial purchase order doesn't own the current nav item, continue with the next item.
                            continue;
                        }
                    }

                    // Add the current item to list and continue.
                    assets.add(navItem);
                }
            }

            // Set the assets to be used during fragment rendering.
            mAssets = assets;

            if (mAdapter != null) {

                // Compare the new assets with the last used. If they're different, we'll need to update the adapter.
                final boolean same = mAdapter.getAssets().equals(mAssets);

                Debug.v("same: %b", same);

                if (!same) {

                    // Since the set of relevant assets has changed, we need to reset the adapter to render fragments correctly.
                    mCurrentIndex = 0;
                    mAdapter = setupAdapter();
                    mAdapter.setAssets(mAssets);
                    mPager.setAdapter((PagerAdapter) mAdapter);

                    // Remove all tabs since they all need to be redrawn.
                    mTabLayout.removeAllTabs();

                    // Add tabs to the layout.
                    for (Asset asset : mAssets) {
                        Debug.v("Adding tab: %s", asset);

                        // Create the tab.
                        final TabLayout.Tab tab = mTabLayout.newTab();

                        // Track the asset (topics, resources, etc...).
                        tab.setTag(asset);

                        // Add the tab.
                        mTabLayout.addTab(tab);
                    }

                    mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {

                            Debug.v(tab.getTag());

                            if (tab.getTag() != null) {
                                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset((NavigationItemAsset) tab.getTag());

                                // Check to see if we should open the asset as a new fragment or change the existing tabs.
                                final boolean supported = NavigationDestination.isNavigationItemSupportedInsideTab(navigationItemAsset.getNavigationDestination());

                                Debug.v("supported: %b", supported);

                                switch (navigationItemAsset.getNavigationDestination()) {
                                    case "upgrade_subscription":
                                    case "upgrade": {

                                        final Bundle bundle = navigationItemAsset.getExtraBundle();

                                        bundle.putString(mContext.getString(R.string.property_source_type), mContext.getString(R.string.property_upgrade_screen_source_tab_bar));
                                        bundle.putString(mContext.getString(R.string.property_source_value), String.valueOf(navigationItemAsset.getResourceId()));

                                        Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);

                                        break;
                                    }
                                    case "cross_sells": {

                                        Analytics.getInstance().trackEvent(R.string.event_tapped_cross_sells);

                                        break;
                                    }
                                }

                                if (supported) {
                                    // Find the index that the current tab represents. This is the same index
                                    // in mAsset that the navigation item exists in.
                                    int index = mAssets.indexOf(navigationItemAsset);

                                    // Change the tab to the index of the currently selected item.
                                    mPager.setCurrentItem(index);

                                } else {
                                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                                }

                                updateTabView(tab, true);
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            Debug.v();
                            updateTabView(tab, false);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                            Debug.v();
                        }
                    });
                }

                // Set the initial view for tabs.
                setTabIcons();
            }

            // Show/hide the tab layout.
            boolean showTabbar = mAssets.size() > 1;

            int toolbarPadding = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            int tabbarPadding = showTabbar ? getResources().getDimensionPixelSize(R.dimen.tab_home_height) : 0;

            mPager.setPadding(0, toolbarPadding, 0, tabbarPadding);
            mTabLayout.setVisibility(showTabbar ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Gets executed after carnival messages are loaded and synced.
     */
    @Override
    protected void carnivalMessagesStatusUpdated() {
        super.carnivalMessagesStatusUpdated();

        Debug.v();

        checkForUnreadCarnivalMessages();
    }

    private void checkForUnreadCarnivalMessages() {

        Debug.v();

        // Request Carnival messages with updated unanswered count.
        CarnivalHelper.loadSupportedMessages(mContext, false, (arrayList, unreadMessages) -> {
            // Update messages badge in toolbar.
            updateToolbarMessages(unreadMessages);
        });
    }

    private void updateToolbarMessages(boolean unreadMessages) {

        Debug.v();

        if (mTabLayout != null) {
            TabLayout.Tab tab;
            NavigationItemAsset navigationItemAsset;

            int length = mTabLayout.getTabCount();

            for (int i = 0; i < length; i++) {
                tab = mTabLayout.getTabAt(i);

                if (tab != null) {
                    navigationItemAsset = (NavigationItemAsset) tab.getTag();

                    if ((navigationItemAsset != null) && "messages".equalsIgnoreCase(navigationItemAsset.getNavigationDestination())) {
                        Debug.v("Messages tab found");

                        View tabCustomView = tab.getCustomView();

                        if (tabCustomView != null) {
                            View badge = tabCustomView.findViewById(R.id.badge);

                            if (unreadMessages) {
                                // Show unread indicator.
                                badge.setVisibility(View.VISIBLE);

                            } else {
                                // Hide unread indicator.
                                badge.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public BasePagerAdapter setupAdapter() {

        Debug.v();

        return new HomeAdapter(mContext, mFragmentManager, mNavigationItemAsset);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        // Hide the home-as-up icon.
        showHomeAsUp(false);
    }
}
