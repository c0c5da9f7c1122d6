package com.qualadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.loader.BottomNavigationLoader;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Main Activity of the app. A bottom navigation bar with dynamic menu items will be shown at the
 * bottom of the screen and provide the navigation. The menu items will be obtained from
 * {@link NavigationItemAsset}s and will contain an icon and label. Depending on the menu item
 * selected, a new fragment will be picked up to be shown in the content area. For some special navigation
 * destinations we will traverse to a different activity to show its content outside of the tabs.
 */
public class HomeWidgetActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<LinkedHashMap<Integer, NavigationItemAsset>> {

    /**
     * Key in a navigation asset's extra bundle holding the tab's zero-based position in the bar.
     */
    public static final String KEY_DASHBOARD_INDEX = "key_dashboard_index";

    /* DatabaseObserver to listen for changes on the purchase receipts table */
    private DatabaseObserver mDatabaseObserver;

    /* Timer for updating Trial usage */
    private CountDownTimer mTrialCountDownTimer;

    /* Container for fragments */
    private View mContainer;

    /* Banner containing trial messaging */
    private View mTrialBannerContainer;

    /* Displays trial details message */
    private TextView mTrialDetails;

    /* Collapsible toolbar content showing logos and title */
    private View mCollapsibleToolbarContentView;

    /* Call to action text of the trial banner */
    private TextView mTrialMemberCta;

    /* Bottom Navigation View */
    private BottomNavigationView mBottomNavigationView;

    /* LinkedHashMap of different {@link NavigationItemAsset}s being used by the bottom navigation */
    private LinkedHashMap<Integer, NavigationItemAsset> mBottomNavigationItemsAssets = new LinkedHashMap<>();

    /**
     * The status read by the last checkTrialBannerStatus call; the trial banner analytics reads
     * it.
     */
    private UserHelper.UpgradeStatus mUpgradeStatus;

    // ================================================================================
    // Methods
    // ================================================================================

    /**
     * Returns the icon resource id to be used for the specified menu item.
     */
    @IdRes
    private int getMenuIconResourceId(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, boolean selected) {
        int result;
        if (selected) {
            result = navigationItemAsset.getActiveNavigationIconId();
        } else {
            result = navigationItemAsset.getNavigationIconId();
        }
        // An asset icon id of 0 returns 0 without a lookup, even for the unselected state.
        // Otherwise the id maps to a drawable named by prefix, for example 3 looks up
        // "nav_icon_3". Only the unselected lookup falls back to the default icon; a failed
        // selected lookup returns 0.
        if (result != 0) {
            // Try to get the resource from the drawables resources
            result = Utils.getResourceDrawableFromString(context, "nav_icon_" + result);
            if (result == 0 && !selected) {
                // try to load the default icon
                result = R.drawable.icon_btn_default;
            }
        }
        return result;
    }

    /**
     * Rebuilds the bottom navigation menu from the loaded navigation item assets.
     */
    private void updateBottomNavigation() {
        Debug.v();

        Menu menu = mBottomNavigationView.getMenu();
        // first, clear items from the menu; this allows us to dynamically add, remove, or update items
        menu.clear();

        int menuSize = mBottomNavigationItemsAssets.size();
        int maxMenuSize = mBottomNavigationView.getMaxItemCount();

        Debug.v("menuSize: %d, maxMenuSize: %d", menuSize, maxMenuSize);

        if (menuSize > 0 && maxMenuSize > 0) {
            int order = 0;
            for (Map.Entry<Integer, NavigationItemAsset> entry : mBottomNavigationItemsAssets.entrySet()) {
                // Stops once the bar's item limit is used up, so with a limit of 5 and 7 loaded
                // assets only the first 5 entries, in map order, become tabs; the rest stay in the
                // map but get no menu item.
                if (maxMenuSize <= 0) {
                    break;
                }

                NavigationItemAsset assets = entry.getValue();
                // Stores the tab's zero-based position in the asset's extra bundle, so the third
                // added entry gets 2; this runs on every rebuild and overwrites any earlier value.
                assets.getExtraBundle().putInt(KEY_DASHBOARD_INDEX, order);
                MenuItem menuItem = menu.add(Menu.NONE, entry.getKey(), order++, assets.getName());
                setupBottomNavigationMenuItem(mContext, menuItem, assets, false);
                --maxMenuSize;
            }

            // updates navigation to show the correct icons, current first item will be highlight and an initial view loaded
            selectFirstItem(true);

            // Runs after the menu is rebuilt and selected; it assumes the child views of the menu
            // view are in the same order as the menu items. Views whose item has no asset stay
            // untagged.
            createMenuTags();
        }
    }

    private void createMenuTags() {
        Debug.v();

        // bottom navigation view may contain no children if not loaded properly
        View firstChild = mBottomNavigationView.getChildAt(0);

        // if we were able to successfully grab the group, we can continue and tag each item view
        if (firstChild instanceof BottomNavigationMenuView) {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) firstChild;
            Menu menu =  mBottomNavigationView.getMenu();
            for (int i = 0; i < menu.size(); ++i) {
                // get next menu item from our menu
                MenuItem item = menu.getItem(i);
                // check to see if this item has a valid asset
                NavigationItemAsset asset = mBottomNavigationItemsAssets.get(item.getItemId());
                // Items without an asset in the current map get no tag.
                if (asset != null) {
                    // retrieve the view for the corresponding tag
                    View view = bottomNavigationMenuView.getChildAt(i);
                    if (null != view) {
                        // tag the view with its navigation destination
                        view.setTag(asset.getNavigationDestination());
                    }
                }
            }
        }
    }

    /**
     * Sets the icon for the menu item. Falls back to the unselected icon if the
     * selected one is not available.
     */
    private void setMenuIcon(@NonNull Context context, @NonNull MenuItem menuItem, @NonNull NavigationItemAsset navigationItemAsset, boolean selected) {
        int iconResourceId = getMenuIconResourceId(context, navigationItemAsset, selected);
        // A 0 here means the selected icon was missing, so the unselected one is used and may in
        // turn fall back to the default icon.
        if (iconResourceId == 0) {
            // If trying to load selected icon fails, try to load not selected, if again it fails, fall back to default
            iconResourceId = getMenuIconResourceId(context, navigationItemAsset, false);
        }
        menuItem.setIcon(iconResourceId);
    }

    /**
     * Load custom toolbar logo.

     * @param view Toolbar ImageView showing the logo.
     * @param property Name of the drawable resource.
     */
    private void setupToolbarLogo(@NonNull ImageView view, @NonNull String property) {
        Debug.v();
        int resourceId = Utils.getResourceDrawableFromString(mContext, property);
        if (resourceId != 0) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(resourceId);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the trial banner and reloads the navigation items.
     */
    private void updateUserContent() {
        Debug.v();
        checkTrialBannerStatus();
        reloadNavigation();
    }

    /**
     * Display proper messages depending Trial experience status.
     */
    private void checkTrialBannerStatus() {
        Debug.v();
        mUpgradeStatus = UserHelper.getUpgradeStatus(mContext);
        Debug.v("upgradeStatus: %s", mUpgradeStatus.status);
        switch (mUpgradeStatus.status) {
            case TRIAL_ACTIVE: {
                Debug.v("Trial Active");

                // Initialize message and countdown timer
                mTrialCountDownTimer = new TrialCountDownTimer(mUpgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis()) {
                    @Override
                    public void onFinish() {
                        Debug.v("Trial Time's Up");
                        // Re-reads the upgrade status, so the banner moves to its expired state,
                        // and reloads the navigation items.
                        updateUserContent();
                    }
                    @Override
                    public void updateTimerView(@NonNull TimeHolder timeHolder) {
                        Debug.v("Trial Time Remaining: %s", timeHolder.toString());
                        if (timeHolder.hours >= 24) {
                            // Rounds the day count up by one whole day, so 30 hours left shows 2
                            // days and exactly 48 hours shows 3 days; below 24 hours the text
                            // switches to hours, minutes and seconds.
                            long days = (timeHolder.hours / 24) + 1;
                            mTrialDetails.setText(getString(R.string.x_remain_of_full_free_access, getString(R.string.x_days, days)));
                        } else {
                            String timeRemaining = getString(R.string.x_hr_y_min_z_sec, timeHolder.hours, timeHolder.minutes, timeHolder.seconds);
                            mTrialDetails.setText(getString(R.string.x_remain_of_full_free_access, timeRemaining));
                        }
                    }
                }.start();

                // Setup trial banner style for an active trial
                mTrialMemberCta.setTextColor(ContextCompat.getColor(mContext, R.color.accent_three));
                mTrialBannerContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.nav_item_5));

                mTrialBannerContainer.setVisibility(View.VISIBLE);
            }
            break;
            case TRIAL_EXPIRED:
            case UPGRADE_AVAILABLE: {
                // In the UPGRADE_AVAILABLE case the expired banner is only considered when a trial
                // has expired before; otherwise the banner is hidden.
                if (mUpgradeStatus.status == UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED ||
                        mUpgradeStatus.latestTrialExpiredPurchaseOrder != null) {
                    Debug.v("Trial Expired and user can upgrade");

                    // check if we should display this banner
                    boolean showExpiredTrialBanner = AssetHelper.loadProductVar(mContext, getString(R.string.show_expired_trial_banner), false);
                    Debug.v("showExpiredTrialBanner: %b", showExpiredTrialBanner);
                    if (showExpiredTrialBanner) {
                        // Restyle banner for expired trial status
                        mTrialDetails.setText(getString(R.string.your_full_access_has_expired));
                        mTrialMemberCta.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        mTrialBannerContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_two));

                        mTrialBannerContainer.setVisibility(View.VISIBLE);
                    } else {
                        mTrialBannerContainer.setVisibility(View.GONE);
                    }
                } else {
                    Debug.v("Trial Not Available");
                    mTrialBannerContainer.setVisibility(View.GONE);
                }
            }
            break;
            default: {
                Debug.v("Trial Not Available");
                mTrialBannerContainer.setVisibility(View.GONE);
            }
        }
    }

    private void reloadNavigation() {
        Debug.v();
        if (mLoaderManager != null) {
            // Loader id 0 matches the one passed to initLoader in onCreate; forceLoad delivers its
            // result to onLoadFinished, which rebuilds the menu.
            Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader = mLoaderManager.getLoader(0);
            if (loader != null) {
                loader.forceLoad();
            }
        }
    }

    /**
     * Selects the first tab item.
     *
     * @param forceSelection Will force the selection even if already selected.
     * @return True if the first item was selected, false if it was not.
     */
    private boolean selectFirstItem(boolean forceSelection) {
        Debug.v("forceSelection: %b", forceSelection);
        boolean itemSelected = false;

        // the currently selected item
        int selectedItemId = mBottomNavigationView.getSelectedItemId();
        Debug.v("selectedItemId: %d", selectedItemId);

        // checking to see if we were able to get any tab data
        if (mBottomNavigationItemsAssets.size() > 0) {
            // default to the first item in our navigation list
            Map.Entry<Integer, NavigationItemAsset> landingItem = mBottomNavigationItemsAssets.entrySet().iterator().next();
            Debug.v("landingItem: %s", landingItem);
            if (landingItem != null) {
                // retrieving the landing item's id
                int landingItemKey = landingItem.getKey();
                Debug.v("landingItemKey: %d", landingItemKey);
                // Returns false only when the landing item is already selected and selection is
                // not forced; onBackPressed relies on that to let the Activity handle the back
                // press. setSelectedItemId goes through onNavigationItemSelected, so a selection
                // here also replaces the fragment.
                if (forceSelection || selectedItemId != landingItemKey) {
                    // force item selection
                    mBottomNavigationView.setSelectedItemId(landingItemKey);
                    itemSelected = true;
                }
            }
        }
        Debug.v("itemSelected: %b", itemSelected);

        return itemSelected;
    }

    /**
     * Setup customized menu item inside bottom navigation: resources, style.
     *
     * @param context Context.
     * @param menuItem Holder for item content (label, icon).
     * @param navigationItemAsset Model holding tab item resources.
     * @param isChecked Current state for item (checked true, false unchecked).
     */
    private void setupBottomNavigationMenuItem(@NonNull Context context, @NonNull MenuItem menuItem, @NonNull NavigationItemAsset navigationItemAsset, boolean isChecked) {
        Debug.v("menuItem: %s, selected: %b", menuItem, isChecked);

        // Resets every item to its unselected icon first, so only the checked item shows an active
        // icon.
        if (isChecked) {
            // when checked, we'll need to update the rest of the items and make sure they are unchecked
            Menu menu = mBottomNavigationView.getMenu();
            int size = menu.size();
            for (int i = 0; i < size; ++i) {
                // get next menu item from our menu
                MenuItem item = menu.getItem(i);
                // check to see if this item has a valid asset
                NavigationItemAsset asset = mBottomNavigationItemsAssets.get(item.getItemId());
                if (asset != null) {
                    // setup the icon for the navigation item as an unselected option
                    setMenuIcon(context, item, asset, false);
                }
            }
        }

        // setup the icon for the navigation item
        setMenuIcon(context, menuItem, navigationItemAsset, isChecked);
    }


    // ================================================================================
    // Overridden Methods
    // ================================================================================

    @Override
    public int getContentView() {
        return R.layout.activity_home_widget;
    }

    @Override
    boolean hasToolbarIcon() {
        // A toolbar icon is used only with the plain toolbar; the collapsible one shows its own
        // logos.
        return !mHasCollapsibleToolbar;
    }

    @Override
    public void onBackPressed() {
        Debug.v();
        // retrieve the current fragment
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        // check if the fragment is a TabbedFragment
        if (fragment instanceof TabbedFragment) {
            TabbedFragment tabbedFragment = (TabbedFragment) fragment;
            // check if we're able to go back, if not back, we'll move to the first item
            boolean canGoBack = tabbedFragment.navigateBack();
            Debug.v("canGoBack: %b", canGoBack);
            if (canGoBack) {
                return;
            }
        }

        // select the first item
        // this will check if the first item, aka the landing item, is selected and return false if
        // we are currently on the first item and a menu item was not selected
        boolean firstItemSelected = selectFirstItem(false);
        Debug.v("firstItemSelected: %b", firstItemSelected);
        if (!firstItemSelected) {
            // if we did not select the first item super.onBackPressed will handle the back press
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // setup the bottom navigation view
        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);

        mTrialBannerContainer = findViewById(R.id.trial_banner);
        // The banner click opens the upgrade screen and then records the click.
        mTrialBannerContainer.setOnClickListener(v -> {
            FragmentFactory.showUpgradeScreen(mContext, getString(R.string.property_upgrade_screen_source_home_trial_banner), null);
            sendTrialBannerAnalytics();
        });

        mTrialDetails = findViewById(R.id.details);
        mTrialMemberCta = findViewById(R.id.member_cta);

        mContainer = findViewById(R.id.container);

        View view = findViewById(R.id.home);
        int top = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        int bottom = getResources().getDimensionPixelSize(R.dimen.button_height_large);
        // With a collapsible toolbar, ScrollingViewBehavior places the content below the app bar,
        // so the top padding is dropped; the bottom padding always leaves room for the navigation
        // bar.
        if (mHasCollapsibleToolbar) {
            // Adjust view position to float without overlapping toolbar
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            top = 0;
        }
        // keep the content clear of the toolbar and the bottom navigation
        view.setPadding(0, top, 0, bottom);

        // Initializes bottom menu navigation dynamic options and icons
        mLoaderManager.initLoader(0, null, this);

        // We want to refresh the Activity if purchase receipts are updated.
        mDatabaseObserver = new DatabaseObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("Purchase receipts updated (selfChange: %b, uri: %s)", selfChange, uri);
                updateUserContent();
            }
        };
        // Registered without descendant notification; it must stay paired with the unregister call
        // in onDestroy.
        mContext.getContentResolver().registerContentObserver(DatabaseContract.PurchaseReceipts.CONTENT_URI, false, mDatabaseObserver);

        // Forces a fresh load right after initLoader.
        reloadNavigation();

        // fetch all supported messages
        CarnivalHelper.loadSupportedMessages(mContext, false, (messages, loaded) -> {
            Debug.v();
            // Check for important messages to show.
            CarnivalHelper.checkImportantMessages(mContext, messages);
        });
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader, LinkedHashMap<Integer, NavigationItemAsset> navigationItemAssets) {
        Debug.v();
        // notifying that we have tab data and will update our UI
        mBottomNavigationItemsAssets = navigationItemAssets;
        updateBottomNavigation();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader) {
        Debug.v();
    }

    @NonNull
    @Override
    public Loader<LinkedHashMap<Integer, NavigationItemAsset>> onCreateLoader(int id, @Nullable Bundle args) {
        Debug.v();
        return new BottomNavigationLoader(mContext, args);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The profile menu is only inflated for the plain toolbar; true is still returned in both
        // cases.
        if (!mHasCollapsibleToolbar) {
            // initialize the menu
            getMenuInflater().inflate(R.menu.menu_profile, menu);
            // fixes the color of the menu item
            MenuItem menuItemUserAccount = menu.findItem(R.id.user_account);
            if (menuItemUserAccount != null) {
                Drawable icon = menuItemUserAccount.getIcon();
                if (icon != null) {
                    // Mutates the icon before tinting, so the tint does not reach other users of
                    // the same drawable.
                    icon.mutate();
                    @ColorInt int tintColor = ContextCompat.getColor(mContext, R.color.text_tertiary);
                    icon.setTint(tintColor);
                }
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debug.v();

        // Matches the registration in onCreate.
        mContext.getContentResolver().unregisterContentObserver(mDatabaseObserver);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        Debug.v("menuItem: %s", menuItem);

        // navigate to the specified page in the tab container
        boolean itemSelected = false;
        NavigationItemAsset navigationItemAsset = mBottomNavigationItemsAssets.get(menuItem.getItemId());
        if (navigationItemAsset != null) {
            String destination = navigationItemAsset.getNavigationDestination();
            // check if the page can be a tab
            boolean supported = NavigationDestination.isNavigationItemSupportedInsideTab(destination);
            Debug.v("supported: %b", supported);
            if (supported) {
                // since the page is supported, we'll load up the tab
                setupBottomNavigationMenuItem(mContext, menuItem, navigationItemAsset, true);

                // create the tabbed fragment for the asset
                Fragment fragment = TabbedFragment.newInstance(navigationItemAsset);
                // retrieve the transaction from the fragment manager
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // replace the existing fragment
                transaction.replace(R.id.container, fragment);
                // commit the transaction to switch fragments
                transaction.commitAllowingStateLoss();

                // Uses the tab title as the container's content description for accessibility
                // services.
                mContainer.setContentDescription(menuItem.getTitle());

                // Have collapsible Toolbar hidden if we switched to a Tab instead of Home
                if (mCollapsibleToolbarContentView != null) {
                    // The collapsible logos and title show only on the home destination.
                    mCollapsibleToolbarContentView.setVisibility(NavigationDestination.isHome(destination) ? View.VISIBLE : View.GONE);
                }

                itemSelected = true;
            } else {
                // since the page is not supported inside a tab we'll open it outside of the tabs
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            }
        }

        // Stays false for unknown ids and for destinations opened outside the tabs, so the bar
        // does not mark those items as selected.
        return itemSelected;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        if (mTrialCountDownTimer != null) {
            mTrialCountDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();

        // Re-creates the trial timer that onPause cancelled and refreshes the banner.
        checkTrialBannerStatus();

        // Check and display topic_bookmarks tour trigger.
        TourHelper.checkForTour(mContext,
                "topic_bookmarks",
                mContext.getString(R.string.tour_topic_bookmarks_2_title),
                mContext.getString(R.string.tour_topic_bookmarks_2_text),
                null,
                "bookmarks",
                false,
                2);

        // check if we need to reload the navigation
        boolean reload = TransitionHelper.getInstance().checkForMessage(this);
        Debug.v("reload: %b", reload);
        // Reloads the navigation only when TransitionHelper reports a message for this Activity.
        if (reload) {
            // reload the bottom navigation bar
            reloadNavigation();
        }
    }

    protected void setupCollapsibleContentView() {
        if (mAppBarLayout != null && mHasCollapsibleToolbar) {
            // inflate the collapsible content
            ViewStub stub = findViewById(R.id.toolbar_collapsible_content);
            // A ViewStub can only be inflated once, so this method must not run twice.
            mCollapsibleToolbarContentView = stub.inflate();
            // setup the logo inside the collapsible toolbar
            ImageView partnerLogoImageView = mCollapsibleToolbarContentView.findViewById(R.id.partner_logo);
            String property = "partner_logo";
            setupToolbarLogo(partnerLogoImageView, property);
            ImageView logo = mCollapsibleToolbarContentView.findViewById(R.id.content_logo);
            property = "content_logo";
            setupToolbarLogo(logo, property);
            TextView contentTitleTextView = mCollapsibleToolbarContentView.findViewById(R.id.content_title);
            String contentTitle = AssetHelper.loadProductVar(this, getString(R.string.content_title), (String) null);
            if (contentTitle != null) {
                contentTitleTextView.setVisibility(View.VISIBLE);
                contentTitleTextView.setText(contentTitle);
            } else {
                contentTitleTextView.setVisibility(View.GONE);
            }
            CollapsingToolbarLayout layout = findViewById(R.id.toolbar_layout);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) layout.getLayoutParams();
            // The toolbar scrolls with the content, stays at its collapsed height once collapsed,
            // and snaps to fully expanded or fully collapsed.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            layout.setLayoutParams(params);
            // add a listener to the appbar layout to fade the collapsible view and turn into a header
            mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
                // Delta should range from [0,1] where 0 is fully expanded and 1 is fully collapsed
                float delta = appBarLayout.getTotalScrollRange() != 0 ? (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange() : 0F;
                // Have float go from 1 to 0 instead of 0 to 1
                float reverseDelta = 1F - delta;
                // Least factor by which the collapsing content view's size will be scaled
                float percentMin = 0.5F;
                // Percent the view is scaled based on the parent view's scroll offset
                float percent = (1F - percentMin) * (1F - delta) + percentMin;
                // Adjust the content view's alpha to reflect the parent view's scroll offset
                mCollapsibleToolbarContentView.setAlpha(reverseDelta);
                // Adjust the content view's size to reflect the parent view's scroll offset
                mCollapsibleToolbarContentView.setPivotX(0)                         ;
                // Pivot at the bottom-left corner, so the content shrinks toward that corner
                // rather than toward its centre.
                mCollapsibleToolbarContentView.setPivotY(mCollapsibleToolbarContentView.getHeight());
                // Scale runs from 1.0 fully expanded to 0.5 fully collapsed, so halfway (delta
                // 0.5) gives 0.75 while alpha is 0.5. A total scroll range of 0 is treated as
                // fully expanded instead of dividing by zero.
                mCollapsibleToolbarContentView.setScaleX(percent);
                mCollapsibleToolbarContentView.setScaleY(percent);
            });
        }
    }

    @Override
    protected void setupToolbar() {
        ViewStub stub = findViewById(mHasCollapsibleToolbar ? R.id.toolbar_stub : R.id.toolbar_light_stub);
        // The stub is inflated before super.setupToolbar() so the chosen toolbar layout is in
        // place when the base class sets it up.
        stub.inflate();
        super.setupToolbar();

        Debug.v();
        // hide the home button
        showHomeAsUp(false);

        // Runs after super.setupToolbar(); it does nothing while mAppBarLayout is null or the
        // toolbar is not collapsible.
        setupCollapsibleContentView();
    }

    /**
     * Sends tracking information for Trial Banner in HomeWidget Activity.
     */
    private void sendTrialBannerAnalytics() {
        String resourceId;
        String topicName = null;

        // Provides additional context around the destination of the tab bar as well as which topic the Trial Banner
        // originated from.
        int menuId = mBottomNavigationView.getSelectedItemId();
        // Destination and resource id stay null when nothing is selected or the selected id has no
        // asset; the resource id is also null when the asset's id is 0.
        if (menuId != 0) {
            NavigationItemAsset navigationItemAsset = mBottomNavigationItemsAssets.get(menuId);

            if (navigationItemAsset != null) {
                topicName = navigationItemAsset.getNavigationDestination();
                if (navigationItemAsset.getResourceId() != 0) {
                    resourceId = String.valueOf(navigationItemAsset.getResourceId());
                } else {
                    resourceId = null;
                }
            } else {
                resourceId = null;
            }
        } else {
            resourceId = null;
        }

        HashMap<String, String> props = new HashMap<>();
        props.put(getString(R.string.property_destination), topicName);
        props.put(getString(R.string.property_resource_id), resourceId);

        // Time left is in milliseconds and is 0 when there is no active trial purchase.
        // mUpgradeStatus is assigned in checkTrialBannerStatus, which onResume runs.
        long timeLeft = (mUpgradeStatus.highestTrialActivePurchaseOrder != null) ?
                (mUpgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis()) : 0;
        props.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeft));

        Analytics.getInstance().trackEvent(R.string.event_selected_trial_banner, props);
    }
}
