/*
 * Shows a dashboard widget as a stack of HomeSectionCustomQuizFragment children, one per
 * navigation item returned by the base class's WidgetLoader with its counts flag off. On every
 * delivery flagged refreshViews the container is emptied and rebuilt, and each item's extra bundle
 * gets the widget's icon URL before its child is created; the widget name is not added here.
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
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Display a widget as rows containng a {@link HomeSectionCustomQuizFragment}.
 */
public class WidgetCustomQuizFragment extends WidgetBaseFragment
{
    // ****** Constructor ****** //

    public WidgetCustomQuizFragment()
    {
        // reflection
    }

    // ****** Overridden methods ****** //

    @Override
    boolean includeNavItemCounts() {
        // Read by the base onCreateLoader as the counts flag for WidgetLoader.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // No setup call, so no icon, title or adapter is bound at this level; the children carry
        // the content.
        mView = inflater.inflate(R.layout.fragment_widget_container, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data)
    {
        if (data != null) {
            WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data)data;
            Debug.v("navigation items: %s", widgetLoaderData.navigationItemAssets);
            if (widgetLoaderData.refreshViews) {
                // Removing old children first makes a second delivery replace the list rather than
                // duplicate it.
                removeChildFragments(R.id.widget_container);

                for (NavigationItemAsset navigationItemAsset : widgetLoaderData.navigationItemAssets) {
                    Bundle bundle = navigationItemAsset.getExtraBundle();
                    // Written into the item's own extra bundle under KEY_ICON_PATH before the item
                    // is handed to newInstance.
                    bundle.putString(KEY_ICON_PATH, mDashboardWidgetAsset.getIconAttachmentUrl());
                    HomeSectionCustomQuizFragment homeSectionCustomQuizFragment =
                        HomeSectionCustomQuizFragment.newInstance(navigationItemAsset);
                    // One transaction per child keeps them in list order; commitAllowingStateLoss
                    // avoids failing when the load finishes after state has been saved.
                    mChildFragmentManager
                        .beginTransaction()
                        .add(R.id.widget_container, homeSectionCustomQuizFragment, null)
                        .commitAllowingStateLoss();
                }
            }
        }
    }

    // ****** Static methods ****** //

    /**
     * Creates a new instance of {@link WidgetCustomQuizFragment}.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} from the Navigation drawer.
     * @param dashboardWidgetAsset the {@link DashboardWidgetAsset} to display.
     * @return {@link WidgetCustomQuizFragment}
     */
    public static WidgetCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                       @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s",
            dashboardWidgetAsset.getName(),
            dashboardWidgetAsset.getNavigationGroupId());
        WidgetCustomQuizFragment widgetCustomQuizFragment = new WidgetCustomQuizFragment();
        setArguments(widgetCustomQuizFragment, navigationItemAsset, dashboardWidgetAsset);

        return widgetCustomQuizFragment;
    }
}
