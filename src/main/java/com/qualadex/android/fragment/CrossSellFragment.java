/*
 * Shows cross-sell app entries in a swipeable pager, with a strip of app-icon tabs and a
 * call-to-action button that opens the visible entry's link in a custom tab. The entries come from
 * a loader started in onActivityCreated. onLoadFinished hands the list to the adapter and calls
 * updateView, which gives each tab an icon view, loads its image with Picasso and dims unselected
 * icons. The tab listener keeps icon opacity in step and reports selections. Analytics events are
 * sent for icon selection, the button tap and fragment destruction, with the asset's CTA link and
 * icon file name attached when an asset is given.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CrossSellAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CrossSellsLoader;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CenteringTabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A {@link Fragment} subclass showing Cross-Sell apps.
 * This fragment uses a ViewPager to swipe through Cross-Sell items.
 */
public class CrossSellFragment extends BaseFragment {

    /**
     * Loader id used to route onCreateLoader and onLoadFinished; any other id is passed to the
     * base class.
     */
    private static final int LOADER_CROSS_SELLS = 125;

    private CrossSellAdapter mCrossSellAdapter;
    private Button mCtaButton;
    private CenteringTabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Sends the cancel event with no properties. It runs from onDestroy, so it fires every time
     * the fragment is destroyed.
     */
    private void canceledCrossSells() {
        Debug.v();

        trackEvent(R.string.event_tapped_cancel_from_cross_sells, null);
    }

    /**
     * Returns null when the tab has no custom view yet, for example before updateView has
     * installed one. Callers must handle that case.
     */
    private ImageView getTabIcon(@NonNull TabLayout.Tab tab) {
        Debug.v();

        View view = tab.getCustomView();
        ImageView imageView = view != null ? (ImageView) view.findViewById(R.id.cross_sell_icon) : null;
        return imageView;
    }

    /**
     *
     * Creates a new instance of a {@link CrossSellFragment}.
     * @param navigationItemAsset The selected navigation item.
     * @return {@link CrossSellFragment}
     */
    public static CrossSellFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CrossSellFragment crossSellFragment = new CrossSellFragment();
        Bundle bundle = new Bundle();
        // The asset goes into the arguments Bundle rather than a constructor parameter, so it
        // survives when the framework recreates the fragment.
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        crossSellFragment.setArguments(bundle);
        return crossSellFragment;
    }

    private void openCrossSell() {
        Debug.v();

        // The asset is looked up by the pager's current index, so the button always acts on the
        // page that is visible.
        CrossSellAsset crossSellAsset = mCrossSellAdapter.getCrossSellAssetAtPosition(mViewPager.getCurrentItem());
        Utils.openUrlInCustomTabs(mContext, crossSellAsset.getCtaLink());

        trackEvent(R.string.event_tapped_install_now_from_cross_sells, crossSellAsset);
    }

    private void selectedAppIcon(@NonNull CrossSellAsset crossSellAsset) {
        Debug.v();

        trackEvent(R.string.event_selected_app_icon_from_cross_sells, crossSellAsset);
    }

    private void trackEvent(int eventResId, @Nullable CrossSellAsset crossSellAsset) {
        Debug.v();

        // The map stays empty when no asset is given, as for the cancel event.
        HashMap<String, String> properties = new HashMap<>();
        if (crossSellAsset != null) {
            properties.put(mContext.getString(R.string.property_cta_link), crossSellAsset.getCtaLink());
            if (crossSellAsset.getAppIconUrl() != null) {
                // Only the file name is recorded. For example, an icon URL ending in
                // /icons/app.png is reported as app.png.
                properties.put(mContext.getString(R.string.property_app_icon), Uri.parse(crossSellAsset.getAppIconUrl()).getLastPathSegment());
            }
        }
        Analytics analytics = Analytics.getInstance();
        analytics.trackEvent(eventResId, properties);
    }

    private void updateTab(@NonNull TabLayout.Tab tab, boolean isSelected) {
        Debug.v();

        ImageView imageView = getTabIcon(tab);
        if (imageView != null) {
            // The selected tab's icon is fully opaque and every other tab's icon is at half
            // opacity.
            imageView.setAlpha(isSelected ? 1f : 0.5f);
        }
    }

    //region LIFECYCLE

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If a loader with this id already exists, initLoader reuses it instead of starting a new
        // load.
        mLoaderManager.initLoader(LOADER_CROSS_SELLS, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.cta_button:
                openCrossSell();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refreshes the pages and then rebuilds the tab icons, because the tabs follow the
        // adapter's contents. The mode argument is ignored by updateView.
        mCrossSellAdapter.notifyDataSetChanged();
        updateView(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate, before onCreateView attaches it to the pager, and it
        // outlives any recreation of the view.
        mCrossSellAdapter = new CrossSellAdapter(mContext);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);

        switch (id) {
            case LOADER_CROSS_SELLS:
                return new CrossSellsLoader(mContext);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_cross_sells, container, false);

        mViewPager = mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mCrossSellAdapter);

        mCtaButton = mView.findViewById(R.id.cta_button);
        mCtaButton.setOnClickListener(this);

        mTabLayout = mView.findViewById(R.id.tab_layout);
        // Tabs are built from the pager adapter and rebuilt when its data changes, so their custom
        // views are lost and updateView must install them again.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Intentionally blank
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swiping the linked pager also selects a tab, so this selection event fires on
                // swipes as well as taps. The tab position is used as the adapter index.
                updateTab(tab, true);
                selectedAppIcon(mCrossSellAdapter.getCrossSellAssetAtPosition(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTab(tab, false);
            }
        });

        // Before any data arrives there are no tabs, so this call does nothing.
        updateView(0);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();

        canceledCrossSells();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v(loader.getId());

        switch (loader.getId()) {
            case LOADER_CROSS_SELLS:
                // The loader is expected to deliver an ArrayList of CrossSellAsset; the cast is
                // unchecked.
                mCrossSellAdapter.updateCrossSells((ArrayList<CrossSellAsset>) data);
                updateView(0);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitle(getString(R.string.apps_for_you));
    }

    @Override
    public void updateView(int mode) {
        Debug.v();

        // The mode argument is not used. Every tab is refreshed on each call.
        int tabCount = mTabLayout.getTabCount();
        Debug.v("tabs: %d", tabCount);

        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);

            if (tab != null) {
                // A custom view is added only when it is missing, so repeated calls reuse the
                // existing icon view.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.cross_sell_tab_icon);
                }

                ImageView imageView = getTabIcon(tab);
                if (imageView != null) {
                    CrossSellAsset crossSellAsset = mCrossSellAdapter.getCrossSellAssetAtPosition(i);
                    String appIconUrl = crossSellAsset.getAppIconUrl();
                    // When the URL is null or empty, no image is loaded, but the tab's opacity is
                    // still updated below.
                    if (!TextUtils.isEmpty(appIconUrl)) {
                        String appIcon = Utils.getImagePathWithUrlAsDefault(mContext, appIconUrl);
                        Picasso.get()
                                .load(appIcon)
                                .resizeDimen(R.dimen.dimen_60, R.dimen.dimen_60)
                                .into(imageView);
                    }
                    // Uses the tab's current selection state so that opacity is correct after tabs
                    // are rebuilt.
                    updateTab(tab, tab.isSelected());
                }
            }
        }
    }

    //endregion
}
