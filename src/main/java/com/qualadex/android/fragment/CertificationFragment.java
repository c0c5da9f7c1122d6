/*
 * Shows details for one certification in a content web view. After the activity is created, a
 * CertificationLoader is started for the navigation item's resource id. When it finishes, the
 * loaded asset is kept, rendered through updateView, and an analytics event is recorded with it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CertificationLoader;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;

public class CertificationFragment extends BaseFragment {

    /**
     * Loader id; other ids are passed on to BaseFragment in both loader callbacks.
     */
    private static final int CERTIFICATION_LOADER = 300;

    private ContentWebView mContentWebView;
    private CertificationAsset mCertificationAsset;

    public static CertificationFragment newInstance(@NonNull NavigationItemAsset item) {

        Debug.v();

        CertificationFragment fragment = new CertificationFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", item);
        fragment.setArguments(args);

        return fragment;

    }

    // --------------------
    // Lifecycle
    // --------------------

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses a loader that already exists for this id instead of starting a new
        // load, unlike the restart used by the category list.
        mLoaderManager.initLoader(CERTIFICATION_LOADER, null, this);
    }

    @Override
    public void onResume() {

        super.onResume();

        setToolbarTitle(mNavigationItemAsset.getName());

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle bundle) {

        Debug.v("Loader id: %d", id);

        switch (id) {
            case CERTIFICATION_LOADER:
                return new CertificationLoader(mContext, mNavigationItemAsset.getResourceId());
            default:
                return super.onCreateLoader(id, bundle);
        }

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        Debug.v("Loader id: %d", loader.getId());

        switch (loader.getId()) {
            case CERTIFICATION_LOADER:
                // The result is cast directly; updateView and the analytics event both use this
                // asset right after it is stored.
                mCertificationAsset = (CertificationAsset) data;
                updateView(CERTIFICATION_LOADER);
                Analytics.getInstance().trackEvent(R.string.event_selected_next_certification, mCertificationAsset);
                break;
            default:
                super.onLoadFinished(loader, data);
        }

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_certification_details, container, false);

        mContentWebView = mView.findViewById(R.id.webview);

        return mView;

    }

    @Override
    public void updateView(int loaderId) {

        // Called from onLoadFinished once the asset has been stored, and renders the asset's
        // description HTML into the web view found in onCreateView.
        mContentWebView.setContent(mCertificationAsset, mCertificationAsset.getDescriptionHtml());

    }

}
