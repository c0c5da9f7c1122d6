/*
 * Shows one tab of search results in an index-scrolled list whose rows come entirely from a
 * SearchResultsFragmentAdapter built from the navigation item asset. The index bar and its
 * highlight are shown only when the adapter reports them visible, and the bar's text size is read
 * from resources again after each configuration change. Loader results and clicks are ignored.
 * onResume logs a tab-selected event and a screen event chosen by destination, and redraws the
 * adapter's rows for the topics and bookmarks tabs.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.SearchResultsFragmentAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.HashMap;

/**
 * Shows the search results of a single section in an indexed list.
 */
public class SearchResultsFragment extends BaseFragment {
    /**
     * Assigned in onCreateView; onConfigurationChanged uses it, so it relies on the view having
     * been created first.
     */
    private IndexFastScrollRecyclerView mIndexRecyclerView;
    private SearchResultsFragmentAdapter mAdapter;

    /**
     * Returns a new instance of this fragment using the provided parameters.
     *
     * @param navigationItemAsset Navigation item asset.
     * @return A new instance of fragment SearchResultsFragment.
     */
    public static SearchResultsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The integer resource is looked up again because its value may differ between
        // configurations, e.g. orientations, and the scroller doesn't pick up the change by
        // itself.
        int textSize = getResources().getInteger(R.integer.index_scroller_text_size);
        mIndexRecyclerView.setIndexTextSize(textSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance and reattached each time onCreateView runs, so
        // rebuilding the view keeps the same adapter.
        mAdapter = new SearchResultsFragmentAdapter(mContext, mNavigationItemAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_results, container, false);

        mIndexRecyclerView = mView.findViewById(R.id.recycler_view);
        mIndexRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mIndexRecyclerView.addItemDecoration(new
                RecyclerViewListDivider(mContext));

        // The bar and its highlight text share the adapter's single visibility flag.
        mIndexRecyclerView.setIndexBarVisibility(mAdapter.isIndexBarVisible());
        mIndexRecyclerView.setIndexBarHighLightTextVisibility(mAdapter.isIndexBarVisible());
        mIndexRecyclerView.setAdapter(mAdapter);
        mIndexRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));

        return mView;
    }

    @Override
    public void onClick(View view) {
        // No actions here.
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only the loader id is logged; results don't change what is shown.
        Debug.v("Loader id: %d", loader.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, including each return to this tab, with the tab's name as the
        // title property.
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put(getString(R.string.property_title), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_selected_search_tab, eventData);
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "topic_categories": {
                Analytics.getInstance().trackEvent(R.string.event_viewed_topic_category_screen);
                break;
            }
            case "topics": {
                // The topics tab redraws its rows from the adapter's current data on each resume;
                // most other tabs are not refreshed here.
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_topics_screen);
                break;
            }
            case "monograph_categories": {
                Analytics.getInstance().trackEvent(R.string.event_viewed_monograph_category_screen);
                break;
            }
            case "bookmarks": {
                // The bookmarks tab also redraws its rows on each resume, showing whatever data
                // the adapter holds at that point.
                mAdapter.notifyDataSetChanged();
                Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarks_screen);
                break;
            }
            // Both destinations report the same medications screen event; any destination not
            // listed sends only the tab event.
            case "monographs":
            case "monograph_category": {
                Analytics.getInstance().trackEvent(R.string.event_viewed_medications_screen);
                break;
            }
        }
    }

    /**
     * Left empty because all list content comes from the adapter.
     */
    @Override
    public void updateView(int updateFlags) {
    }
}
