package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Displays a dashboard widget as tiles: a grid of the navigation items of its group.
 */
public class WidgetTilesFragment extends WidgetBaseFragment
{
    /** Number of columns of the tiles grid. */
    private static final int SPAN_COUNT = 2;

    // ****** Constructor ****** //

    public WidgetTilesFragment()
    {
        // reflection
    }

    // ****** Overridden methods ****** //

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_widget_tiles, container, false);

        setup("tiles");

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, SPAN_COUNT));
        }

        return mView;
    }

    // ****** Static methods ****** //

    /**
     * Creates a new instance of {@link WidgetTilesFragment}.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} of the dashboard.
     * @param dashboardWidgetAsset the {@link DashboardWidgetAsset} to display.
     * @return {@link WidgetTilesFragment}
     */
    public static WidgetTilesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
            @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Debug.v("dashboard widget: %s; navigation group id: %s",
            dashboardWidgetAsset.getName(),
            dashboardWidgetAsset.getNavigationGroupId());

        WidgetTilesFragment fragment = new WidgetTilesFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }
}
