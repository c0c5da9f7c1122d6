package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Displays a dashboard widget as reference cards: a horizontal row of the navigation items of its group.
 */
public class WidgetReferenceFragment extends WidgetBaseFragment
{
    // ****** Constructor ****** //

    public WidgetReferenceFragment()
    {
        // reflection
    }

    // ****** Overridden methods ****** //

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_widget_reference, container, false);

        setup("reference");

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            new GravitySnapHelper(Gravity.START).attachToRecyclerView(mRecyclerView);
        }

        return mView;
    }

    // ****** Static methods ****** //

    /**
     * Creates a new instance of {@link WidgetReferenceFragment}.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} of the dashboard.
     * @param dashboardWidgetAsset the {@link DashboardWidgetAsset} to display.
     * @return {@link WidgetReferenceFragment}
     */
    public static WidgetReferenceFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
            @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Debug.v("dashboard widget: %s; navigation group id: %s",
            dashboardWidgetAsset.getName(),
            dashboardWidgetAsset.getNavigationGroupId());

        WidgetReferenceFragment fragment = new WidgetReferenceFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }
}
