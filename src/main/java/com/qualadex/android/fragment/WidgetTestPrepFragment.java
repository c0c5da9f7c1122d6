/*
 * Test-prep dashboard widget that lists navigation items in a horizontally snapping list provided
 * by the base class. It pulls out the item whose destination is "progress" so that item appears as
 * a separate button. onLoadFinished removes that item from a copy of the loaded list and reveals
 * the button before passing the data to the base class to display. The button builds its own
 * navigation item with the same "progress" destination, so it does not depend on the removed item.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetTestPrepFragment extends WidgetBaseFragment {

    private Button mPerformanceButton;

    public static WidgetTestPrepFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                     @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s",
                dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

        WidgetTestPrepFragment fragment = new WidgetTestPrepFragment();

        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_test_prep, container, false);

        // Uses a fixed widget type rather than the one in the dashboard widget asset.
        setup("test_prep");

        // Snaps the list so the start edge of an item settles against the start of the list after
        // a fling.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(mRecyclerView);

        mPerformanceButton = mView.findViewById(R.id.button);
        // Only the destination is set on this navigation item, with no name or resource ID.
        mPerformanceButton.setOnClickListener(view -> {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("progress");
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        });

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Separate out the "Performance Report" item, matched by the nav item asset destination
        // "progress", to show a button instead.
        if (data != null) {
            WidgetLoader.Data widgetData = (WidgetLoader.Data) data;

            Debug.v("navigation items: %s", widgetData.navigationItemAssets);

            // Working on a copy leaves the loader's own list unmodified.
            ArrayList<NavigationItemAsset> items = new ArrayList<>(widgetData.navigationItemAssets);

            for (NavigationItemAsset navigationItemAsset : items) {
                if ("progress".equals(navigationItemAsset.getNavigationDestination())) {
                    // This is the only place the button is made visible. If no "progress" item
                    // exists, the button keeps the visibility set by the layout.
                    mPerformanceButton.setVisibility(View.VISIBLE);
                    // Removing from the list being iterated is tolerated only because the loop
                    // breaks at once. Continuing the loop could throw
                    // ConcurrentModificationException.
                    items.remove(navigationItemAsset);

                    // The list is replaced only when a match is found. Otherwise the loaded list
                    // reaches the base class untouched.
                    widgetData.navigationItemAssets = items;

                    break;
                }
            }

            // Null data is never forwarded, so the base class is not told about an empty load.
            super.onLoadFinished(loader, widgetData);
        }
    }

}
