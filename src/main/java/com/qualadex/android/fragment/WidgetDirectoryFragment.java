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
 * Displays a dashboard widget as a directory: a grid of the navigation items of its group, each with its icon and name.
 */
public class WidgetDirectoryFragment extends WidgetBaseFragment
{
    /** Number of columns of the directory grid. */
    private static final int SPAN_COUNT = 3;

    // ****** Constructor ****** //

    public WidgetDirectoryFragment()
    {
        // reflection
    }

    // ****** Overridden methods ****** //

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_widget_directory, container, false);

        setup("directory");

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, SPAN_COUNT));
        }

        return mView;
    }

    // ****** Static methods ****** //

    /**
     * Creates a new instance of {@link WidgetDirectoryFragment}.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} of the dashboard.
     * @param dashboardWidgetAsset the {@link DashboardWidgetAsset} to display.
     * @return {@link WidgetDirectoryFragment}
     */
    public static WidgetDirectoryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
            @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Debug.v("dashboard widget: %s; navigation group id: %s",
            dashboardWidgetAsset.getName(),
            dashboardWidgetAsset.getNavigationGroupId());

        WidgetDirectoryFragment fragment = new WidgetDirectoryFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }
}
