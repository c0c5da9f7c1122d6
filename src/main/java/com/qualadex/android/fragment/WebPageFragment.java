package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WebPageAssetLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

/**
 * This {@link BasePagerLoaderFragment} is used for viewing a single {@link WebPageAsset}.
 * <p>
 * <b>Note:</b> If this is instantiated by passing only the {@link NavigationItemAsset}, it will need
 * to pass the resource id (asset id) to load to the newInstance static initializer.
 */
public class WebPageFragment extends BasePagerLoaderFragment
{
    // edit these if more loaders are needed...
    private static final int LOADER_WEB_PAGE = 100;

    /**
     * Null until onCreateView runs. Every use below checks for null because lifecycle and loader
     * callbacks can arrive before the view exists.
     */
    private ContentWebView mWebView;

    // ****** Overridden methods ****** //

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Debug.v();

        // at this point the Fragment's view has been created and this Fragment's activity is
        // defined, safe to call initLoader()
        mLoaderManager.initLoader(LOADER_WEB_PAGE, null /*args*/, this);
    }

    /**
     * Only LOADER_WEB_PAGE is built here. mAsset must already carry the id to load, and the
     * finished load replaces it with the full asset. Other ids go to the base class.
     */
    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle bundle)
    {
        Debug.v();

        switch (id)
        {
            case LOADER_WEB_PAGE:
                return new WebPageAssetLoader(mContext, String.valueOf(mAsset.getId()));
            default:
                return super.onCreateLoader(id, bundle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This inflate code path is for when this Fragment is being used by the ViewPagerActivity.
        // If this detects that the navigation buttons are present then they will be initialized.
        mView = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = mView.findViewById(R.id.webview);

        setupNavigation();

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Debug.v();

        switch (loader.getId())
        {
            case LOADER_WEB_PAGE:
                // Any other result, including null, is ignored, so the view, mAsset and the
                // analytics properties stay as they were.
                if (data instanceof WebPageAsset)
                {
                    mAsset = (WebPageAsset)data;
                    // The page id property has to be added before sendAnalytics runs, because it
                    // sends nothing until that property exists.
                    addAnalyticsProperty(R.string.property_web_page_id, String.valueOf(mAsset.getId()));
                    addAnalyticsProperty(R.string.property_web_page_title, ((WebPageAsset)mAsset).getTitle());
                    addAnalyticsProperty(R.string.property_web_page_category_id, String.valueOf(((WebPageAsset)mAsset).getCategoryId()));
                    updateView(loader.getId());
                    // This only sends while the fragment is resumed. A load that finishes while
                    // paused is reported from onResume instead.
                    sendAnalytics();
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

        Debug.v();

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Debug.v();

        if (mWebView != null) {
            mWebView.onResume();
        }
        setToolbarTitle(mNavigationItemAsset.getExtraString());
        // This covers loads that finished before the fragment resumed. Once the properties are
        // set, every later resume sends the event again.
        sendAnalytics();
    }

    @Override
    public void updateView(int loaderId)
    {
        Debug.v(mAsset);

        // Returns without change when the view is not inflated yet or nothing has been loaded.
        if (mWebView == null || mAsset == null) {
            return;
        }

        // A positive id means the asset's content is rendered directly. An id of zero or below
        // falls back to loading its URL.
        if (mAsset.getId() > 0) {
            mWebView.setContent((WebPageAsset)mAsset, ((WebPageAsset)mAsset).getContent());
        }
        else {
            mWebView.loadUrl(((WebPageAsset)mAsset).getUrl());
        }
    }

    // ****** Instance methods ****** //

    private void sendAnalytics()
    {
        if (mContext != null && isResumed() &&
            mAnalyticsProperties.containsKey(mContext.getString(R.string.property_web_page_id))) {
            Analytics.getInstance().trackEvent(R.string.event_viewed_web_page, mAnalyticsProperties);
        }
    }

    /**
     * Setup the navigation buttons for this Fragment accordingly (if any).
     */
    private void setupNavigation()
    {
        Debug.v();

        // The layout may have no navigation container, and then nothing is set up.
        View layoutNavigationButtons = mView.findViewById(R.id.navigation_buttons);
        if (layoutNavigationButtons != null)
        {
            // The buttons are shown only when the host is ViewPagerActivity. Any other host hides
            // the whole container.
            if (mContext instanceof ViewPagerActivity)
            {
                // this Fragment is managed by the ViewPagerActivity
                Debug.v("Setting up navigation");

                layoutNavigationButtons.setVisibility(View.VISIBLE);

                ImageButton btnPrevious = mView.findViewById(R.id.btn_previous);
                // Both the previous button and the flip label report their clicks to this
                // fragment.
                btnPrevious.setOnClickListener(this);

                Button lblFlip = mView.findViewById(R.id.lbl_flip);
                lblFlip.setOnClickListener(this);
                lblFlip.setText(getString(R.string.next));

                ImageButton btnNext = mView.findViewById(R.id.btn_next); // not used
                btnNext.setVisibility(View.INVISIBLE);
                btnNext.setEnabled(false);

                if (!bHasPrevious) {
                    // no page to go to
                    btnPrevious.setVisibility(View.INVISIBLE);
                    btnPrevious.setEnabled(false);
                }

                // On the last page the flip label reads done instead of next.
                if (!bHasNext) {
                    lblFlip.setText(getString(R.string.done));
                }
            }
            else
            {
                // not supported
                Debug.v("Navigation not supported");
                layoutNavigationButtons.setVisibility(View.GONE);
            }
        }
    }

    // ****** Static methods ****** //

    /**
     * Creates a new instance of {@link WebPageFragment}.<br>
     * <b>Note:</b> This passes along the parcelable {@link NavigationItemAsset} to the fragment,
     * it must have the resourceId (asset id) set.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} to load.
     * @return {@link WebPageFragment}
     */
    public static WebPageFragment newInstance(NavigationItemAsset navigationItemAsset)
    {
        // Only the id is set here. The rest of the asset comes from WebPageAssetLoader.
        WebPageAsset webPageAsset = new WebPageAsset();
        webPageAsset.setId(navigationItemAsset.getResourceId());

        // For standalone use the index is 0 and there is no previous or next page. Inside
        // ViewPagerActivity that hides the previous button and the label shows done.
        return newInstance(
            navigationItemAsset,
            webPageAsset,
            0 /*index*/,
            false /*bNavPrevious*/,
            false /*bNavNext*/);
    }

    /**
     * Creates a new instance of {@link WebPageFragment}.<br>
     * <b>Note:</b> This passes along the parcelable {@link NavigationItemAsset} to the fragment,
     * it must have the resourceId (asset id) set.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} to load.
     * @param id                  the {@link WebPageAsset} (with its id set) to load.
     * @param index               the index of this {@link BaseFragment}.
     * @param bNavPrevious        the previous navigation option.
     * @param bNavNext            the next navigation option.
     * @return {@link WebPageFragment}
     */
    public static WebPageFragment newInstance(
        NavigationItemAsset navigationItemAsset,
        WebPageAsset id,
        int index,
        boolean bNavPrevious,
        boolean bNavNext)
    {
        WebPageFragment webPageFragment = new WebPageFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // The parameter named id is the whole placeholder asset, not a number.
        args.putParcelable("key_id", id);
        args.putInt("key_index", index);
        args.putBoolean("key_nav_previous", bNavPrevious);
        args.putBoolean("key_nav_next", bNavNext);
        webPageFragment.setArguments(args);

        return webPageFragment;
    }
}
