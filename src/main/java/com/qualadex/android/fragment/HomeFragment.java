/*
 * Builds the home screen from a brand logo, a paged message marquee fed by Carnival messages, and
 * a stack of section fragments with one per navigation item. onCreate restores any saved
 * navigation items and starts HomeLoader with them. When the loader reports refreshViews,
 * refreshContent pops the old section fragments and adds new ones chosen by navigation
 * destination. Each onResume reloads the messages, shows important ones, and sets the marquee
 * visibility, header text, 'see more' control and logo padding from the message count plus an
 * optional trial header. The navigation items are saved in instance state so the loader can start
 * from them after the fragment is recreated.
 */
package com.qualadex.android.fragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.HomeMessagesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HomeLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.TrialTimer;
import com.sailthru.mobile.sdk.model.Message;

import java.util.ArrayList;

/**
 * Home screen fragment showing the message marquee and the home sections.
 */
public class HomeFragment extends BaseFragment
{
    /**
     * Bundle key that onSaveInstanceState and onCreate use to save and restore mNavigationItems.
     */
    private static final String KEY_NAVIGATION_ITEMS = "key_navigation_items";

    /**
     * Loader id matched in onCreateLoader and onLoadFinished; any other id goes to the superclass.
     */
    private static final int LOADER_HOME = 100;

    /**
     * Starts empty and is replaced by restored state or by loader results; it is the list
     * HomeLoader receives when created.
     */
    private ArrayList<NavigationItemAsset> mNavigationItems = new ArrayList<>();
    /**
     * Latest list stored by the reloadMessages callback; displayImportantMessages reads it, so
     * before the first reload it holds an empty list.
     */
    private ArrayList<Message>             mCarnivalMessages = new ArrayList<>();

    private ImageView         mBrandLogo;
    private HomeMessagesAdapter       mMarqueeAdapter;
    private View                      mMarqueeViewHolder;
    private ViewPager                 mMarqueeViewPager;
    private TabLayout                 mMarqueePageIndicator;
    private View                      mMessagesHeader;
    private View                      mMessageHeaderSeeMoreView;
    private TextView                  mMessageHeaderTitleTextView;


    /**
     * Display important messages
     */
    private void displayImportantMessages()
    {
        Debug.v();
        // Display important Carnival messages if available, one at a time
        CarnivalHelper.checkImportantMessages(mContext, mCarnivalMessages);
    }


    /**
     * Load a home section fragment based on any supported navigation item assets.
     *
     * @param navigationItemAsset navigation item asset
     *
     * @return new home section fragment based on any supported navigation item assets or null
     */
    @Nullable
    private Fragment getHomeItemFragment(@NonNull NavigationItemAsset navigationItemAsset)
    {
        // Chooses the section type from the destination string; any destination not listed falls
        // back to the default HomeSectionFragment.
        Fragment fragment;
        switch (navigationItemAsset.getNavigationDestination())
        {
            case "user_certifications":
                // A row of cards that show a users certifications
                fragment = HomeSectionUserCertificationsFragment.newInstance(navigationItemAsset);
                break;

            case "certifications":
                // A row of cards that show all certifications
                fragment = HomeSectionCertificationsFragment.newInstance(navigationItemAsset);
                break;

            case "custom_quiz":
                fragment = HomeSectionCustomQuizFragment.newInstance(navigationItemAsset);
                break;

            case "flashcards":
            case "flashcard_categories":
            case "mnemonics":
            case "mnemonic_categories":
            case "navigation_group":
            case "quiz_categories":
            case "quizzes":
            case "term_categories":
            case "topics":
            case "topic_categories":
            case "web_page_categories":
            case "attachment_categories":
            case "attachments":
                // All thirteen destinations above share the extended card row.
                fragment = HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                break;

            default:
                // default section type
                fragment = HomeSectionFragment.newInstance(navigationItemAsset);
                break;
        }
        return fragment;
    }


    /**
     * Reload Carnival messages.
     */
    private void reloadMessages()
    {
        Debug.v();
        // The list is stored before anything else so displayImportantMessages and later calls see
        // the new messages even when the views below are not updated.
        CarnivalHelper.loadSupportedMessages(mContext, true, (messages, max_messages) -> {
            Debug.v();
            mCarnivalMessages = messages;

            // Important messages are shown only while the fragment is resumed, because the
            // callback can arrive after the screen has been paused.
            if (isResumed())
            {
                // Display important Carnival messages if available, one at a time
                displayImportantMessages();
            }

            // Views are updated only when they exist and the fragment is visible; otherwise the
            // callback just caches the messages.
            if (mContext != null &&
                isVisible() &&
                mMarqueeAdapter != null &&
                mMarqueeViewPager != null)
            {
                boolean isTrialHeader = false;

                // get upgrade status
                UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);

                // The count used for layout is the number of messages plus one slot when a trial
                // header is shown, for example 3 messages with an active trial gives 4.
                int messageCount = messages.size();
                switch (upgradeStatus.status)
                {
                    // An active trial always adds the header slot.
                    case TRIAL_ACTIVE:
                        isTrialHeader = true;
                        messageCount++;
                        break;

                    case TRIAL_EXPIRED:
                        // Note: SharedPreferences value defaults to true, so the header shows until it is set to false
                        if (upgradeStatus.latestTrialExpiredPurchaseOrder != null &&
                            upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt() != null)
                        {
                            // The key includes the platform receipt, so each expired-trial
                            // purchase has its own flag.
                            String key = "prefs_show_trial_mode_expired_notification" +
                                         upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt().getPlatformReceipt();
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                            isTrialHeader = sharedPreferences.getBoolean(key, true);
                        }
                        else
                        {
                            // Without a purchase receipt there is no flag to check, so the
                            // expired-trial header is always shown.
                            isTrialHeader = true;
                        }
                        if (isTrialHeader)
                        {
                            messageCount++;
                        }
                        break;

                    default:
                        break;
                }

                // Update messaging header
                mMessageHeaderTitleTextView.setText(mContext.getString((messageCount == 1 ? R.string.message : R.string.messages)));

                // Update page index indicator and 'see more' button.
                switch (messageCount)
                {
                    // With nothing to show, the marquee is hidden and the logo gets top padding
                    // only.
                    case 0:
                        mMarqueeViewHolder.setVisibility(View.GONE);
                        int paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                        mBrandLogo.setPadding(0, paddingTop, 0, 0);
                        break;

                    case 1:
                        // A single page needs no page indicator; it then falls through to the
                        // layout shared with 2 to 4 messages.
                        mMarqueePageIndicator.setVisibility(View.GONE);
                        // FALL-THROUGH
                    case 2:
                    case 3:
                    case 4:
                        // Up to four items fit in the marquee without a 'see more' control; the
                        // logo gets equal top and bottom padding.
                        mMarqueeViewHolder.setVisibility(View.VISIBLE);
                        mMarqueeViewPager.setVisibility(View.VISIBLE);
                        mMessageHeaderSeeMoreView.setVisibility(View.GONE);
                        paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                        mBrandLogo.setPadding(0, paddingTop, 0, paddingTop);
                        break;

                    default:
                        // Five or more items show the page indicator and 'see more' control, and
                        // make the header open the full message list.
                        mMarqueeViewHolder.setVisibility(View.VISIBLE);
                        mMarqueeViewPager.setVisibility(View.VISIBLE);
                        mMarqueePageIndicator.setVisibility(View.VISIBLE);
                        mMessageHeaderSeeMoreView.setVisibility(View.VISIBLE);
                        // Only set the header click listener when there are more than four messages.
                        boolean finalIsTrialHeader = isTrialHeader;
                        mMessagesHeader.setOnClickListener(view -> {
                            Debug.v();
                            // When the trial header is in the marquee it takes one of the four
                            // slots, so 3 is passed instead of 4; the value is copied to a final
                            // local because the lambda needs an effectively final variable.
                            int defaultMax = finalIsTrialHeader ? 3 : 4;
                            CarnivalHelper.openMessages(mContext, defaultMax);
                        });
                        paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.margin_24);
                        mBrandLogo.setPadding(0, paddingTop, 0, paddingTop);
                        break;
                }

                // Update adapter
                mMarqueeAdapter.updateMessages(messages, upgradeStatus, isTrialHeader);
            }
        });
    }


    public static HomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();
        HomeFragment fragment = new HomeFragment();
        Bundle       args     = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reload all available navigation items as home sections in a cleared fragment backstack.
     */
    private void refreshContent()
    {
        Debug.v("Refreshing home item sections.");
        if (mChildFragmentManager != null &&
            mNavigationItems != null)
        {
            // Clear backstack of all visible home section fragments.
            final String backStackTag = HomeFragment.class.getSimpleName();
            // Popping inclusively to the first entry with this tag removes every section
            // transaction added under the same tag, so a repeated refresh does not stack duplicate
            // sections.
            mChildFragmentManager.popBackStackImmediate(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // Add a section fragment for each navigation item.
            for (NavigationItemAsset navigationItemAsset : mNavigationItems)
            {
                Fragment homeItemFragment = getHomeItemFragment(navigationItemAsset);
                if (homeItemFragment != null)
                {
                    // commitAllowingStateLoss lets this run from a loader callback after state has
                    // been saved, where commit would throw IllegalStateException.
                    mChildFragmentManager.beginTransaction()
                        .add(R.id.home_screen_items, homeItemFragment)
                        .addToBackStack(backStackTag)
                        .commitAllowingStateLoss();
                }
            }
        }
    }


    /**
     * Size the Carnival marquee from the screen width.
     */
    private void setupMarquee()
    {
        Debug.v();
        if (mMarqueeAdapter != null && mMarqueeViewPager != null && mContext != null)
        {
            // The marquee width is the screen width capped at marquee_max_width, minus global
            // padding on both sides, with height set to width divided by 1.20.
            int deviceWidth         = mContext.getResources().getDisplayMetrics().widthPixels;
            int maxMarqueeWidth     = mContext.getResources().getDimensionPixelSize(R.dimen.marquee_max_width);
            int marqueeWidth        = Math.min(deviceWidth, maxMarqueeWidth);
            int globalPadding       = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding);
            int marqueeWidthMinusPx = marqueeWidth - (globalPadding * 2);
            // For example 1080 px wide, a 1200 px cap and 48 px padding gives 1080 - 96 = 984 wide
            // and 984 / 1.2 = 820 high.
            int marqueeHeight       = (int) (marqueeWidthMinusPx / 1.20f);    // height is width / 1.20f
            Debug.v("marqueeWidth: %d, marqueeHeight: %d", marqueeWidthMinusPx, marqueeHeight);

            ViewGroup.LayoutParams params = mMarqueeViewPager.getLayoutParams();
            // Changes the pager's existing layout params in place rather than setting a new
            // object.
            params.width = marqueeWidthMinusPx;
            params.height = marqueeHeight;
        }
    }


    @Nullable
    @Override
    public String getToolbarTitle()
    {
        // The title comes from a product-specific value keyed by the home_screen_app_name string,
        // with the app's product name passed as the default argument.
        return AssetHelper.loadProductVar(mContext, getString(R.string.home_screen_app_name), App.getInstance(mContext).getProductName());
    }


    @Override
    public void onClick(View view)
    {
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Debug.v();

        // Resizes the marquee for the new screen width after a rotation or other configuration
        // change.
        setupMarquee();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Track the home screen view
        Analytics.getInstance().trackEvent(R.string.event_home_screen_view);

        // Restored items must be set before initLoader so that HomeLoader is created with them.
        if (savedInstanceState != null)
        {
            mNavigationItems = savedInstanceState.getParcelableArrayList(KEY_NAVIGATION_ITEMS);
            if (mNavigationItems == null)
            {
                // Fall back to an empty list
                mNavigationItems = new ArrayList<>();
            }
        }

        // Start the home loader
        mLoaderManager.initLoader(LOADER_HOME, null, this);
    }


    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args)
    {
        Debug.v();
        switch (id)
        {
            case LOADER_HOME:
                // The loader receives the current list, which is either empty or restored from
                // saved state.
                return new HomeLoader(mContext, mNavigationItems);

            default:
                return super.onCreateLoader(id, args);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_home, container, false);

        // Load a logo if available
        mBrandLogo = mView.findViewById(R.id.brand_logo);
        // The logo is made visible only when a drawable named brand_logo was found and set.
        if (Utils.setResourceDrawableFromString(mContext, mBrandLogo, "brand_logo"))
        {
            mBrandLogo.setVisibility(View.VISIBLE);
        }

        // Carnival marquee
        mMarqueeAdapter = new HomeMessagesAdapter(mContext, mNavigationItemAsset);
        mMarqueeViewHolder = mView.findViewById(R.id.message_view_holder);
        // Hidden until reloadMessages finds at least one item to show.
        mMarqueeViewHolder.setVisibility(View.GONE);

        mMarqueeViewPager = mView.findViewById(R.id.view_pager);
        mMarqueeViewPager.setAdapter(mMarqueeAdapter);
        mMarqueePageIndicator = mView.findViewById(R.id.page_indicator);
        // Links the tab indicator to the pager so it shows one tab per marquee page.
        mMarqueePageIndicator.setupWithViewPager(mMarqueeViewPager);

        mMessagesHeader = mView.findViewById(R.id.view_messages_header);
        mMessageHeaderTitleTextView = mView.findViewById(R.id.header_title);
        mMessageHeaderSeeMoreView = mView.findViewById(R.id.header_see_more);

        setupMarquee();

        return mView;
    }


    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        int loaderId = loader.getId();
        Debug.v(loaderId);
        switch (loaderId)
        {
            case LOADER_HOME:
                // Cache navigation items
                HomeLoader.Data loaderData = (HomeLoader.Data) data;
                // Replaces the cached list, which onSaveInstanceState then saves.
                mNavigationItems = loaderData.navigationItemAssets;

                // Sections are rebuilt only when the loader asks for it; otherwise the current
                // section fragments stay.
                if (loaderData.refreshViews)
                {
                    // Refresh content (in this case, per navigation item)
                    refreshContent();
                }
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // Pause TrialTimer if needed
        if (mMarqueeViewPager != null &&
            mMarqueeAdapter != null &&
            mMarqueeAdapter.hasTrialHeaderMessage())
        {
            // Only the first attached pager page is checked for a trial timer to stop.
            View    view    = mMarqueeViewPager.getChildAt(0);
            if (view != null)
            {
                TrialTimer trialTimer = view.findViewById(R.id.trial_timer);
                if (trialTimer != null)
                {
                    trialTimer.stopCountDownTimer();
                }
            }
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        Debug.v();

        // Messages reload on every resume, so the marquee and the trial header reflect the latest
        // state.
        reloadMessages();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        Debug.v();
        // Saves the navigation items so onCreate can restore them and pass them to HomeLoader.
        outState.putParcelableArrayList(KEY_NAVIGATION_ITEMS, mNavigationItems);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void updateView(int requestCode)
    {
    }
}
