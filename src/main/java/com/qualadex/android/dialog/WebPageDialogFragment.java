package com.qualadex.android.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WebPageAssetLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

import java.util.HashMap;

/**
 * Shows a web page over the current screen (navigation destination {@code web_page_overlay}); the
 * page is the navigation item's resource id.
 */
public class WebPageDialogFragment extends SuperDialogFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<WebPageAsset> {

    private static final int LOADER_WEB_PAGE = 100;

    private TextView mTitleView;
    private ContentWebView mWebView;

    /**
     * @param navigationItemAsset the navigation item whose resource id is the web page to show.
     * @return a new WebPageDialogFragment.
     */
    @NonNull
    public static WebPageDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        WebPageDialogFragment dialogFragment = new WebPageDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();

        mLoaderManager.initLoader(LOADER_WEB_PAGE, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        if (view.getId() == R.id.btn_close) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item");
        }
    }

    @NonNull
    @Override
    public Loader<WebPageAsset> onCreateLoader(int id, @Nullable Bundle args) {
        Debug.v(id);
        return new WebPageAssetLoader(mContext, String.valueOf(mNavigationItemAsset.getResourceId()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mDialogLayout = inflater.inflate(R.layout.fragment_web_page_dialog, container, false);
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mTitleView = mDialogLayout.findViewById(R.id.title);
        mTitleView.setText(mNavigationItemAsset.getName());
        mWebView = mDialogLayout.findViewById(R.id.webview);

        return mDialogLayout;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<WebPageAsset> loader) {
        Debug.v("Loader reset: %d", loader.getId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<WebPageAsset> loader, @Nullable WebPageAsset webPageAsset) {
        Debug.v(webPageAsset);

        if (webPageAsset == null || mWebView == null) {
            return;
        }

        if (!TextUtils.isEmpty(webPageAsset.getTitle())) {
            mTitleView.setText(webPageAsset.getTitle());
        }

        // Pages with content are rendered locally, the others are loaded from their url.
        if (webPageAsset.getId() > 0) {
            mWebView.setContent(webPageAsset, webPageAsset.getContent());
        } else {
            mWebView.loadUrl(webPageAsset.getUrl());
        }

        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_web_page_id), String.valueOf(webPageAsset.getId()));
        properties.put(getString(R.string.property_web_page_title), webPageAsset.getTitle());
        properties.put(getString(R.string.property_web_page_category_id), String.valueOf(webPageAsset.getCategoryId()));
        Analytics.getInstance().trackEvent(R.string.event_viewed_web_page, properties);
    }
}
