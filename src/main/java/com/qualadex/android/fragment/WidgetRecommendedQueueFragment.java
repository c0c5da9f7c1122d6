package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetRecommendedQueueLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Displays a dashboard widget as a recommended queue: the navigation items linked to the answers
 * the user gave to the widget's questionnaire question, as pill buttons.
 */
public class WidgetRecommendedQueueFragment extends WidgetBaseFragment
{
    // ****** Constructor ****** //

    public WidgetRecommendedQueueFragment()
    {
        // reflection
    }

    // ****** Overridden methods ****** //

    @Override
    boolean includeNavItemCounts() {
        return false;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        Debug.v("question id: %d", mDashboardWidgetAsset.getQuestionId());

        return new WidgetRecommendedQueueLoader(mContext, mDashboardWidgetAsset.getQuestionId(), includeNavItemCounts());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_widget_recommended_queue, container, false);

        setup("recommended_queue");

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        }

        return mView;
    }

    // ****** Static methods ****** //

    /**
     * Creates a new instance of {@link WidgetRecommendedQueueFragment}.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} of the dashboard.
     * @param dashboardWidgetAsset the {@link DashboardWidgetAsset} to display.
     * @return {@link WidgetRecommendedQueueFragment}
     */
    public static WidgetRecommendedQueueFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
            @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Debug.v("dashboard widget: %s; question id: %s",
            dashboardWidgetAsset.getName(),
            dashboardWidgetAsset.getQuestionId());

        WidgetRecommendedQueueFragment fragment = new WidgetRecommendedQueueFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }
}
